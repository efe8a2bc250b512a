// Stand-in for AltBeacon's BeaconManager (android-beacon-library is not served here): region
// monitoring over Android's BluetoothLeScanner. While a region is monitored it scans in cycles
// (scan period, then a pause of the between-scan period; the background periods apply while no
// activity of the app is resumed), parses each advertisement with the beacon parsers and tells
// the monitor notifiers, on the main thread, when a region is entered and when no beacon of it was
// seen for 10 s (exit). With foreground-service scanning enabled, its notification is shown while
// monitoring runs. Ranging is not part of this stand-in (no caller ranges through it).
package org.altbeacon.beacon;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

public class BeaconManager {
    private static final String TAG = "BeaconManager";
    static final long REGION_EXIT_PERIOD = 10000;
    private static BeaconManager instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BeaconParser> beaconParsers = new CopyOnWriteArrayList<>();
    private final Set<MonitorNotifier> monitorNotifiers = new CopyOnWriteArraySet<>();
    /** Monitored regions and the time a beacon of each was last seen (0 = outside). */
    private final Map<Region, Long> regions = new LinkedHashMap<>();
    private boolean scheduledScanJobsEnabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    private Notification foregroundNotification;
    private int foregroundNotificationId;
    private long foregroundScanPeriod = 1100;
    private long foregroundBetweenScanPeriod = 0;
    private long backgroundScanPeriod = 10000;
    private long backgroundBetweenScanPeriod = 300000;
    private int resumedActivities;
    private boolean cycling;
    private BluetoothLeScanner scanner;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            onAdvertisement(result);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                onAdvertisement(result);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            Log.e(TAG, "Bluetooth LE scan failed: " + errorCode);
        }
    };

    private final Runnable startScan = this::startScanCycle;
    private final Runnable endScan = this::endScanCycle;

    private BeaconManager(Context context) {
        this.context = context;
        beaconParsers.add(new BeaconParser().setBeaconLayout("m:2-3=beac,i:4-19,i:20-21,i:22-23,p:24-24,d:25-25"));
        if (context instanceof Application) {
            ((Application) context).registerActivityLifecycleCallbacks(new ForegroundTracker());
        }
    }

    /**
     * A call from a different application context builds a new manager in this stub, unlike
     * AltBeacon, which keeps its first instance for the process.
     */
    public static synchronized BeaconManager getInstanceForApplication(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new BeaconManager(app);
        }
        return instance;
    }

    public List<BeaconParser> getBeaconParsers() {
        return beaconParsers;
    }

    public void addMonitorNotifier(MonitorNotifier notifier) {
        monitorNotifiers.add(notifier);
    }

    public void removeMonitorNotifier(MonitorNotifier notifier) {
        monitorNotifiers.remove(notifier);
    }

    public void removeAllMonitorNotifiers() {
        monitorNotifiers.clear();
    }

    public void removeAllRangeNotifiers() {
        // No range notifiers are kept: nothing ranges through this stand-in.
    }

    public synchronized Collection<Region> getMonitoredRegions() {
        return new ArrayList<>(regions.keySet());
    }

    /** Consumers are bound while any region is monitored. */
    public synchronized boolean isAnyConsumerBound() {
        return !regions.isEmpty();
    }

    /** A region monitored again with the same identifiers keeps its state; otherwise it starts outside. */
    public synchronized void startMonitoring(Region region) {
        Region monitored = regions.keySet().stream().filter(region::equals).findFirst().orElse(null);
        Long seen = monitored != null && monitored.hasSameIdentifiers(region) ? regions.get(monitored) : 0L;
        regions.remove(region);
        regions.put(region, seen);
        if (!cycling) {
            cycling = true;
            // The foreground notification is only posted through NotificationManager and cancelled
            // when monitoring stops; no foreground service is started, unlike AltBeacon, which
            // runs its scan service in the foreground with this notification.
            if (foregroundNotification != null) {
                notificationManager().notify(foregroundNotificationId, foregroundNotification);
            }
            handler.post(startScan);
        }
    }

    public synchronized void stopMonitoring(Region region) {
        regions.remove(region);
        if (regions.isEmpty() && cycling) {
            cycling = false;
            handler.removeCallbacks(startScan);
            handler.removeCallbacks(endScan);
            stopScan();
            if (foregroundNotification != null) {
                notificationManager().cancel(foregroundNotificationId);
            }
        }
    }

    public boolean getScheduledScanJobsEnabled() {
        return scheduledScanJobsEnabled;
    }

    /**
     * The flag is stored and read back but does not change how this stub scans, unlike AltBeacon,
     * where enabling it moves scanning into scheduled jobs.
     */
    public synchronized void setEnableScheduledScanJobs(boolean enabled) {
        checkNoConsumer();
        scheduledScanJobsEnabled = enabled;
    }

    /** Scans in a foreground service with this notification; only before any consumer is bound. */
    public synchronized void enableForegroundServiceScanning(Notification notification, int notificationId) {
        checkNoConsumer();
        foregroundNotification = notification;
        foregroundNotificationId = notificationId;
    }

    private void checkNoConsumer() {
        if (isAnyConsumerBound()) {
            throw new IllegalStateException("May not be called after consumers are already bound");
        }
    }

    public void setBackgroundScanPeriod(long millis) {
        backgroundScanPeriod = millis;
    }

    public void setBackgroundBetweenScanPeriod(long millis) {
        backgroundBetweenScanPeriod = millis;
    }

    /** Applies changed scan periods to a running scan at once. */
    public synchronized void updateScanPeriods() throws RemoteException {
        if (cycling) {
            handler.removeCallbacks(startScan);
            handler.removeCallbacks(endScan);
            handler.post(startScan);
        }
    }

    private boolean background() {
        return resumedActivities == 0;
    }

    private synchronized void startScanCycle() {
        if (!cycling) {
            return;
        }
        if (scanner == null) {
            BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
            scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
            try {
                if (scanner != null) {
                    scanner.startScan(null, new ScanSettings.Builder()
                            .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), scanCallback);
                } else {
                    Log.w(TAG, "Bluetooth is off, no beacon scan this cycle");
                }
            } catch (SecurityException e) {
                Log.e(TAG, "No permission to scan for beacons", e);
                scanner = null;
            }
        }
        handler.postDelayed(endScan, background() ? backgroundScanPeriod : foregroundScanPeriod);
    }

    private synchronized void endScanCycle() {
        long now = SystemClock.elapsedRealtime();
        for (Map.Entry<Region, Long> e : new ArrayList<>(regions.entrySet())) {
            if (e.getValue() != 0 && now - e.getValue() > REGION_EXIT_PERIOD) {
                e.setValue(0L);
                notifyState(e.getKey(), MonitorNotifier.OUTSIDE);
            }
        }
        long between = background() ? backgroundBetweenScanPeriod : foregroundBetweenScanPeriod;
        if (between > 0) {
            stopScan();
            handler.postDelayed(startScan, between);
        } else {
            startScanCycle();
        }
    }

    private void stopScan() {
        if (scanner != null) {
            try {
                scanner.stopScan(scanCallback);
            } catch (SecurityException | IllegalStateException e) {
                Log.w(TAG, "Could not stop the beacon scan", e);
            }
            scanner = null;
        }
    }

    private synchronized void onAdvertisement(ScanResult result) {
        byte[] bytes = result.getScanRecord() == null ? null : result.getScanRecord().getBytes();
        String address = result.getDevice() == null ? null : result.getDevice().getAddress();
        for (BeaconParser parser : beaconParsers) {
            Beacon beacon = parser.fromScanData(bytes, result.getRssi(), address);
            if (beacon == null) {
                continue;
            }
            for (Map.Entry<Region, Long> e : new ArrayList<>(regions.entrySet())) {
                if (e.getKey().matchesBeacon(beacon)) {
                    boolean entered = e.getValue() == 0;
                    regions.put(e.getKey(), Math.max(1, SystemClock.elapsedRealtime()));
                    if (entered) {
                        notifyState(e.getKey(), MonitorNotifier.INSIDE);
                    }
                }
            }
            return;
        }
    }

    private void notifyState(Region region, int state) {
        handler.post(() -> {
            for (MonitorNotifier notifier : monitorNotifiers) {
                if (state == MonitorNotifier.INSIDE) {
                    notifier.didEnterRegion(region);
                } else {
                    notifier.didExitRegion(region);
                }
                notifier.didDetermineStateForRegion(state, region);
            }
        });
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private final class ForegroundTracker implements Application.ActivityLifecycleCallbacks {
        @Override public void onActivityResumed(Activity activity) { resumedActivities++; }
        @Override public void onActivityPaused(Activity activity) { resumedActivities--; }
        @Override public void onActivityCreated(Activity activity, Bundle state) { }
        @Override public void onActivityStarted(Activity activity) { }
        @Override public void onActivityStopped(Activity activity) { }
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
        @Override public void onActivityDestroyed(Activity activity) { }
    }
}
