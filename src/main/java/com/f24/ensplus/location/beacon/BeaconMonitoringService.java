/*
 * Runs as a foreground service that keeps region monitoring active for beacon UUIDs from its start
 * intent, and turns region callbacks into a short discovery scan. Entering or leaving a UUID-only
 * region restarts a continuous discovery. Each scan result is filtered to the monitored UUIDs; the
 * strongest match is sent as a RegionDidEnter event, and discovery then ends. Results with no
 * match are counted, and the fifth one ends discovery. A wake lock is held from onCreate until
 * onDestroy.
 */
package com.f24.ensplus.location.beacon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.welnovan.sdk.common.WelnovanController;
import com.welnovan.sdk.discovery.WelnovanClient;
import com.welnovan.sdk.discovery.WelnovanDiscoveryError;
import com.welnovan.sdk.discovery.WelnovanDiscoveryInfo;
import com.welnovan.sdk.discovery.DiscoveryData;
import com.welnovan.sdk.discovery.DiscoveryProfile;
import com.welnovan.sdk.discovery.DiscoverySettings;
import com.welnovan.sdk.discovery.IBeaconData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.location.monitor.LocationEvent;
import app.location.monitor.LocationHelper;

import app.notification.MonitoringNotifier;

import beacons.BeaconDiscovery;

import platform.WakeLockFactory;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.Region;

/**
 * Foreground service that monitors iBeacon UUID regions and, on a region callback, runs a Welnovan
 * discovery to report the strongest matching beacon.
 */
public class BeaconMonitoringService extends Service {
    private final static String TAG = BeaconMonitoringService.class.getSimpleName();

    private BeaconManager beaconManager;
    /**
     * UUIDs from the latest accepted start intent, replaced as a whole each time; onDestroy stops
     * monitoring for exactly these.
     */
    private List<String> regionIds = new ArrayList<>();
    private BeaconMonitoringRegionListener monitoringRegionListener;
    private WelnovanClient discoveryClient;
    private BeaconMonitoringDiscoveryListener discoveryListener;
    /**
     * Counts the results with no match since the last region callback; it is reset when a new
     * discovery starts and compared with 5.
     */
    private int rangingCycles = 0;
    /**
     * Set only by a beacon_monitoring start command, so it stays null in onDestroy if no such
     * command arrived.
     */
    private MonitoringNotifier foregroundNotifier;

    private PowerManager.WakeLock wakeLock;

    // region matching only the first identifier (the beacon UUID)
    public static Region createRegion(String id) {
        // isAppRegion checks this prefix to tell this service's regions from other regions on the
        // shared BeaconManager; id X gives the unique id ens-monitoring-X.
        String monitoringPrefix = "ens-monitoring-";

        Identifier matcher = Identifier.parse(id);
        // id2 and id3 are null, so any major and minor within the UUID match.
        return new Region(String.format("%s%s", monitoringPrefix, id), matcher, null, null);
    }

    private List<String> listMonitoredRegionIds() {
        List<String> regionIds = new ArrayList<String>();
        // Includes every monitored region, not only this service's. onDiscoveryResult compares
        // scanned UUID strings against this list with exact, case-sensitive equality.
        for (Region region : this.beaconManager.getMonitoredRegions()) {
            regionIds.add(region.getId1().toString());
        }
        return regionIds;
    }

    private boolean isAppRegion(Region region) {
        return region.getUniqueId().startsWith("ens-monitoring-");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private class BeaconMonitoringRegionListener implements MonitorNotifier {

        private void startRangingForRegion(Region region) {
            try {
                // Only UUID-only regions, the shape createRegion builds, start a scan; any other
                // region is ignored.
                if (region.getId1() != null && region.getId2() == null && region.getId3() == null) {
                    // A running discovery is ended first, so the listener and the settings below
                    // apply to a fresh scan.
                    if (discoveryClient.isDiscovering()) {
                        discoveryClient.terminateDiscovery();
                    }

                    // Resetting here gives each region callback its own budget of five results
                    // with no match.
                    rangingCycles = 0;

                    discoveryClient.initDiscovery(discoveryListener);
                    DiscoverySettings settings = discoveryClient.getDiscoverySettings();
                    settings.setProfile(DiscoveryProfile.CONTINUOUS);
                    settings.setRssiThreshold(DiscoverySettings.RSSI_MIN);
                    settings.setCalculatingRssiAverage(false);
                    settings.setScanNonBlukiis(true);
                    settings.setScanIBeaconData(true);
                    settings.setScanDuration(5000);
                    discoveryClient.startDiscovery();
                }
            } catch (SecurityException e) {
                // On a SecurityException the callback logs and returns without scanning.
                Log.e(TAG, "Failed to start ranging");
            }
        }

        @Override
        public void didEnterRegion(Region region) {
            startRangingForRegion(region);
        }

        @Override
        public void didDetermineStateForRegion(int i, Region region) {

        }

        @Override
        public void didExitRegion(Region region) {
            // Leaving a region starts a scan, the same as entering one.
            startRangingForRegion(region);
        }
    }

    private class BeaconMonitoringDiscoveryListener implements WelnovanClient.OnDiscoveryListener {

        @Override
        public void onDiscoveryResult(List<DiscoveryData> list) {
            // sort list for rssi
            // filter in beacons we care about
            // collect the first one that we care about of them

            List<DiscoveryData> foundBeacons = new ArrayList();
            // Read on each result, so regions changed by a later start command apply to the next
            // result.
            List<String> monitoredRegionIds = listMonitoredRegionIds();

            for (DiscoveryData data : list) {
                IBeaconData ib = data.getiBeaconData();
                // Entries without iBeacon data get a null UUID and are skipped.
                String uuid = ib != null ? ib.getUuid().toString() : null;

                if (uuid != null && monitoredRegionIds.contains(uuid)) {
                    foundBeacons.add(data);
                }
            }

            Collections.sort(foundBeacons, new Comparator<DiscoveryData>() {
                @Override
                public int compare(final DiscoveryData object1, final DiscoveryData object2) {
                    // Sorts by descending RSSI. Example: for object1 at -60 and object2 at -75,
                    // the result is -75 - (-60) = -15, which is negative, so -60 (the stronger
                    // signal) comes first.
                    return object2.getRssi() - object1.getRssi();
                }
            });

            // The strongest matching beacon, or null when nothing matched.
            DiscoveryData beacon = foundBeacons.size() > 0 ? foundBeacons.get(0) : null;

            if (beacon != null) {
                // Discovery is ended before the event is sent, so a match closes the scan started
                // by the region callback.
                discoveryClient.terminateDiscovery();
                LocationHelper.sendLocationEvent(BeaconMonitoringService.this, LocationEvent.RegionDidEnter,
                        new BeaconDiscovery(beacon.getiBeaconData().getUuid().toString(), beacon.getiBeaconData().getMajor(), beacon.getiBeaconData().getMinor(), beacon.getRssi()), null);
            } else {
                rangingCycles++;
                Log.d(TAG, "incremented ranging cycles counter to " + rangingCycles);
                // Uses an exact comparison against the counter that was reset to 0, so the fifth
                // result without a match ends discovery.
                if (rangingCycles == 5) {
                    Log.w(TAG, "Detected no beacons after " + rangingCycles + " cycles, aborting ranging...");
                    discoveryClient.terminateDiscovery();
                }
            }
        }

        @Override
        public void onInfo(WelnovanDiscoveryInfo info) {

        }

        @Override
        public void onError(WelnovanDiscoveryError error) {
            Log.e(TAG, "Ranging discovery error:" + error.name());
        }
    }

    @Override
    public void onCreate() {

        this.discoveryListener = new BeaconMonitoringDiscoveryListener();

        // Prefers the shared controller's client. If fetching it throws, a client is built through
        // LocationHelper instead, and onStartCommand stops the service when the client is still
        // null.
        try {
            this.discoveryClient = WelnovanController.getInstance().getDiscoveryClient();
        } catch (Exception e) {
            this.discoveryClient = LocationHelper.createWelnovanClient(getApplicationContext());
        }

        this.beaconManager = BeaconManager.getInstanceForApplication(this);
        // Adds a parser layout to the application-wide BeaconManager so that advertisements in
        // that layout can match regions.
        this.beaconManager.getBeaconParsers().add(
                new BeaconParser().setBeaconLayout("m:0-3=4c000215,i:4-19,i:20-21,i:22-23,p:24-24"));
        this.monitoringRegionListener = new BeaconMonitoringRegionListener();

        // The listener is registered here, while regions are only started in onStartCommand.
        this.beaconManager.addMonitorNotifier(monitoringRegionListener);

        // The tag is the package name plus a fixed suffix. The lock is released in onDestroy.
        this.wakeLock = WakeLockFactory.acquireWakeLock(getApplicationContext(), getApplicationContext().getPackageName() + ":beacon_monitoring_wakelock");
    }

    @Override
    public void onDestroy() {
        // Removing the listener first means region callbacks no longer reach this service while it
        // stops its regions.
        this.beaconManager.removeMonitorNotifier(this.monitoringRegionListener);
        for (String regionId : this.regionIds) {
            this.beaconManager.stopMonitoring(createRegion(regionId));
        }
        if (foregroundNotifier != null) {
            foregroundNotifier.showNotification();
        }
        if (discoveryClient != null) {
            discoveryClient.terminateDiscovery();
        }
        // Released unconditionally, pairing with the acquire in onCreate.
        wakeLock.release();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or another action skips all setup and still returns
        // START_REDELIVER_INTENT.
        if (intent != null && "beacon_monitoring".equals(intent.getAction())) {
            foregroundNotifier = new MonitoringNotifier(this);
            // Foreground is entered before any early return, so it happens even when the command
            // then stops or has no regions.
            startForeground(4, foregroundNotifier.refresh().getNotification());

            // stopSelf does not return, so the command ends here before the null client is used.
            if (discoveryClient == null) {
                // without a discoveryClient we're lost.
                stopSelf();
                return Service.START_NOT_STICKY;
            }

            // Without the extra nothing is monitored, and the intent is asked to be redelivered if
            // the process is killed.
            if (!intent.hasExtra("beacon_regions")) {
                // without regions we don't know what to do
                return Service.START_REDELIVER_INTENT;
            }

            // Replaces the previous list entirely; a null extra leaves regionIds null and returns
            // at once.
            this.regionIds = intent.getStringArrayListExtra("beacon_regions");
            if (regionIds == null)
                return Service.START_REDELIVER_INTENT;

            // first let's stop listening to any regions that aren't in the new region list.
            for (Region region : this.beaconManager.getMonitoredRegions()) {
                String regionId = region.getId1().toString();
                // Stops only this service's regions, matched by unique-id prefix, whose UUID is
                // not in the new list. The check ignores case, so a region whose UUID differs from
                // a listed one only in letter case stays monitored.
                if (regionIds.stream().noneMatch(regionId::equalsIgnoreCase) && isAppRegion(region)) {
                    this.beaconManager.stopMonitoring(region);
                }
            }

            // then start monitoring the list of regions from the new scanner bluetooth list.
            for (String regionId : this.regionIds) {
                // A UUID that is already monitored is started again; createRegion gives the same
                // unique id for the same string.
                this.beaconManager.startMonitoring(createRegion(regionId));
            }
        }

        return Service.START_REDELIVER_INTENT;
    }
}
