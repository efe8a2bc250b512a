/*
 * Runs as a foreground service that scans for the beacon UUIDs received with a beacon_ranging
 * intent, storing them upper-cased. The first discovery result ends the scan. That result is
 * filtered to the requested UUIDs, leaving out one stored excluded beacon, and sent as a local
 * broadcast under beacon_range_result_action as an array of BeaconDiscovery. An empty scan result
 * ends the scan without a broadcast.
 */
package com.f24.ensplus.location.beacon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welnovan.sdk.common.WelnovanController;
import com.welnovan.sdk.common.UnverifiedApiKeyException;
import com.welnovan.sdk.discovery.WelnovanClient;
import com.welnovan.sdk.discovery.WelnovanDiscoveryError;
import com.welnovan.sdk.discovery.WelnovanDiscoveryInfo;
import com.welnovan.sdk.discovery.DiscoveryData;
import com.welnovan.sdk.discovery.DiscoveryProfile;
import com.welnovan.sdk.discovery.DiscoverySettings;
import com.welnovan.sdk.discovery.IBeaconData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.location.monitor.LocationHelper;

import app.notification.MonitoringNotifier;

import storage.BeaconIdentity;
import storage.BeaconMonitorState;

import beacons.BeaconDiscovery;

/**
 * Foreground service that runs a single Welnovan discovery for the given UUIDs and broadcasts the
 * matching beacons locally.
 */
public class BeaconRangingService extends Service {

    private static final String TAG = BeaconRangingService.class.getSimpleName();
    private WelnovanClient discoveryClient;
    private BeaconRangingDiscoveryListener discoveryListener;
    /**
     * Upper-cased UUIDs from the latest intent. The list is empty until one arrives, so a result
     * that comes earlier matches nothing.
     */
    private List<String> beaconUuids;

    private class BeaconRangingDiscoveryListener implements WelnovanClient.OnDiscoveryListener {

        private String describeBeacon(IBeaconData ib) {
            // Builds a log label of the form uuid:major:minor; a null UUID prints as null.
            return (ib.getUuid() != null ? ib.getUuid().toString() : null) + ":" + ib.getMajor() + ":" + ib.getMinor();
        }

        private boolean isExcludedBeacon(IBeaconData ibd, BeaconIdentity excludedBeacon) {
            // A beacon is not excluded when there is no excluded beacon or no iBeacon data.
            if (excludedBeacon == null || ibd == null) {
                return false;
            }

            String excludeUuid = null;
            // Both UUIDs are lower-cased, so case does not matter. If the stored UUID is null,
            // excludeUuid stays null, equals never matches, and nothing is excluded.
            if (excludedBeacon.getUuid() != null) {
                excludeUuid = excludedBeacon.getUuid().toLowerCase();
            }

            // Minor, major and UUID must all match, so a beacon with the same UUID but another
            // major is kept.
            return (ibd.getMinor() == excludedBeacon.getMinor() &&
                    ibd.getMajor() == excludedBeacon.getMajor() &&
                    ibd.getUuid().toString().toLowerCase().equals(excludeUuid));
        }

        @Override
        public void onDiscoveryResult(List<DiscoveryData> list) {
            // Discovery ends on the first result, before any filtering.
            discoveryClient.terminateDiscovery();

            Log.d(TAG, "Ranging discovery result size:" + list.size());

            // An empty scan sends no broadcast at all, so receivers get nothing rather than an
            // empty array.
            if (list.size() == 0) {
                return;
            }

            // keep the iBeacons of the requested regions, except the excluded one

            List<DiscoveryData> foundBeacons = new ArrayList();
            List<String> beaconRegions = beaconUuids;
            // The excluded beacon is read from BeaconMonitorState on every result.
            BeaconIdentity excludedBeacon = BeaconMonitorState.getExcludedBeacon(BeaconRangingService.this);

            for (DiscoveryData data : list) {
                IBeaconData ib = data.getiBeaconData();
                if (ib != null) {
                    Log.d(TAG, "iBeacon data discovered: "  + describeBeacon(ib));
                }
                // Upper-cased to match setBeaconUuids, so a scanned lower-case UUID matches a
                // requested UUID given in any case.
                String uuid = ib != null ? ib.getUuid().toString().toUpperCase() : null;

                if (ib != null && beaconRegions.contains(uuid) && !isExcludedBeacon(ib, excludedBeacon)) {
                    foundBeacons.add(data);
                }
            }

            // Keeps scan order, with no RSSI sorting. The array is empty when nothing matched, and
            // the broadcast is still sent in that case.
            Intent intent = new Intent("beacon_range_result_action");
            BeaconDiscovery[] result = new BeaconDiscovery[foundBeacons.size()];
            for (int i = 0; i < foundBeacons.size(); i++) {
                IBeaconData iBeaconData = foundBeacons.get(i).getiBeaconData();
                // The reported UUID keeps its case from the scan, not the upper-cased form used
                // for matching.
                result[i] = new BeaconDiscovery(iBeaconData.getUuid().toString(), iBeaconData.getMajor(), iBeaconData.getMinor(), foundBeacons.get(i).getRssi());
            }
            // The array travels under the singular key beacon_region.
            intent.putExtra("beacon_region", result);
            // LocalBroadcastManager delivers only to receivers registered in this app's process.
            LocalBroadcastManager.getInstance(BeaconRangingService.this).sendBroadcast(intent);
        }

        @Override
        public void onInfo(WelnovanDiscoveryInfo info) {

        }

        @Override
        public void onError(WelnovanDiscoveryError error) {
            Log.e(TAG, "error in ranging:" + error.name());
        }
    }

    @Override
    public void onCreate() {
        // Starts empty so that contains works on a result that arrives before any intent.
        this.beaconUuids = new ArrayList<>();
        this.discoveryListener = new BeaconRangingDiscoveryListener();
        // Falls back to a client from LocationHelper when fetching the shared client throws.
        try {
            this.discoveryClient = WelnovanController.getInstance().getDiscoveryClient();
        } catch (Exception e) {
            // getInstance() throws a plain RuntimeException while the controller is not initialised.
            this.discoveryClient = LocationHelper.createWelnovanClient(getApplicationContext());
        }
    }


    @Override
    public void onDestroy() {
        if (discoveryClient != null) {
            discoveryClient.terminateDiscovery();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "beacon_ranging".equals(intent.getAction())) {
            MonitoringNotifier notifier = new MonitoringNotifier(this);
            // Foreground is entered before the checks below, so it happens even when the command
            // returns early.
            startForeground(4, notifier.refresh().getNotification());
            String[] newBeaconUuids = intent.getStringArrayExtra("beacon_regions");

            // stopSelf does not return, so the command ends here before the null client is used.
            if (this.discoveryClient == null) {
                // without a discoveryClient we're lost.
                stopSelf();
                return Service.START_NOT_STICKY;
            }

            // Without the UUID extra no scan starts, and START_STICKY asks for the service to be
            // restarted if it is killed.
            if (newBeaconUuids == null) {
                return Service.START_STICKY;
            }

            this.setBeaconUuids(newBeaconUuids);
            try {
                Log.i(TAG, "Scanning for beacons in region:" + Arrays.toString(newBeaconUuids));
                // A scan still running from an earlier command is ended, so only the latest UUID
                // list is scanned.
                if (discoveryClient.isDiscovering()) {
                    discoveryClient.terminateDiscovery();
                }
                discoveryClient.initDiscovery(discoveryListener);
                DiscoverySettings settings = discoveryClient.getDiscoverySettings();
                settings.setProfile(DiscoveryProfile.CONTINUOUS);
                settings.setScanNonBlukiis(true);
                settings.setScanIBeaconData(true);
                settings.setScanDuration(5000);
                discoveryClient.startDiscovery();
            } catch (SecurityException e) {
                Log.e(TAG, "Could not start ranging");
            }
        }
        // Other actions or a null intent change nothing and keep the service sticky.
        return Service.START_STICKY;
    }

    private void setBeaconUuids(String[] uuids) {
        // Null keeps the previous list. Otherwise the list is rebuilt, so {"ab", "Cd"} becomes
        // [AB, CD]; a null element would throw.
        if (uuids == null) {
            return;
        }

        beaconUuids = new ArrayList<>(uuids.length);
        for (String uuid : uuids) {
            beaconUuids.add(uuid.toUpperCase());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
