/*
 * Exercises the LocationUpdater React module through a test JS bridge. Each test calls module
 * methods as JS would. It then drives the services those calls start with Robolectric, feeding
 * them location fixes, Wi-Fi scans, connectivity changes and beacon discoveries. Finally it reads
 * what reached JS, the preferences and the started or stopped service intents. setUp resets
 * process-wide state before each test starts a new bridge. Helpers take started services from the
 * shadow application's queue in order, advance the main and native-module loopers, and build
 * discovery results by reflection.
 */
package com.f24.ensplus.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.f24.ensplus.location.beacon.BeaconMonitoringService;
import com.f24.ensplus.location.beacon.BeaconRangingService;
import com.f24.ensplus.location.gps.GpsTrackingService;
import com.f24.ensplus.network.NetworkEventTaskService;
import com.f24.ensplus.network.WifiMonitoringService;
import com.f24.ensplus.network.WifiRangingService;
import com.facebook.react.bridge.JsBridge;
import com.facebook.react.bridge.ReactApplicationContext;
import com.google.android.gms.common.wrappers.Wrappers;
import com.welnovan.sdk.discovery.DiscoveryData;
import com.welnovan.sdk.discovery.IBeaconData;
import com.welnovan.sdk.discovery.WelnovanClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowScanResult;
import org.altbeacon.beacon.BeaconManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import location.LocationPackage;
import platform.ValviRoPreferences;

@RunWith(RobolectricTestRunner.class)
public class LocationUpdaterModuleTest {
    /**
     * The one region UUID used throughout, in upper case. Several tests pass it lowercased and
     * expect it back lowercased.
     */
    private static final String UUID = "E2C56DB5-DFFB-48D2-B060-D0F5A71096E0";
    private final Application app = RuntimeEnvironment.getApplication();
    private JsBridge bridge;

    @Before
    public void setUp() throws Exception {
        // Play services keeps the first application's package manager and manifest values for the
        // process; each test here is a new application (GpsTrackerProvider asks Play services).
        ReflectionHelpers.setStaticField(Class.forName("com.google.android.gms.common.internal.zzah"), "zzb", false);
        ReflectionHelpers.setField(ReflectionHelpers.getStaticField(Wrappers.class, "zza"), "zzb", null);
        // Likewise the local broadcasts: earlier tests' modules would still receive the results.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        bridge = JsBridge.start(new ReactApplicationContext(app), new LocationPackage());
        JsBridge.record();
        // Drops what module setup already sent, so the first jsAfter of a test shows only what its
        // own calls produced.
        JsBridge.clear();
    }

    /** The next started service of this class (others are skipped), run as the system would. */
    private <T extends Service> ServiceController<T> run(Class<T> service) {
        // Flags 0 and start id 1 are what a first start of the service receives.
        return Robolectric.buildService(service, started(service)).create().startCommand(0, 1);
    }

    private String stopped() {
        // Each call consumes the next stop from the shadow queue, so successive calls return stops
        // in the order they happened.
        return shadowOf(app).getNextStoppedService().getComponent().getClassName();
    }

    private Intent started(Class<?> service) {
        Intent intent;
        do {
            // Earlier intents of other services are consumed and dropped, so calls to started must
            // follow the order of the starts. With nothing left, the queue gives null and the loop
            // throws.
            intent = shadowOf(app).getNextStartedService();
        } while (!intent.getComponent().getClassName().equals(service.getName()));
        return intent;
    }

    private String jsAfter(int seconds) {
        // Advances the main looper by the given simulated seconds so scheduled timeouts fire. It
        // then drains the bridge's native-modules looper so work posted there also runs. It
        // returns what JS received and takes it off the queue.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        shadowOf(bridge.getNativeModulesLooper()).idle();
        return JsBridge.take().toString();
    }

    private void fix(double lat, double lon) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        // simulateLocation hands the fix to the shadow LocationManager, which also makes it the
        // last known location.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
    }

    @Test
    public void currentLocationResolvesWithTheLastFixOrRejects() throws Exception {
        bridge.call("LocationUpdater", "getCurrentLocation");
        // Four simulated seconds let the call settle. With no fix yet, it rejects with a
        // LocationException as the message.
        assertEquals("[reject LocationUpdater.getCurrentLocation {\"code\":\"Could not get current location\","
                + "\"message\":\"com.f24.ensplus.location.LocationException\"}]", jsAfter(4));
        fix(52.5, 13.4);
        bridge.call("LocationUpdater", "getCurrentLocation");
        // After one simulated fix, the same call resolves with that fix's coordinates.
        assertEquals("[resolve LocationUpdater.getCurrentLocation {\"latitude\":52.5,\"longitude\":13.4}]", jsAfter(4));
    }

    @Test
    public void gpsTrackingSendsEachFixToTheTask() throws Exception {
        bridge.call("LocationUpdater", "startGpsTracking", "Site A");
        // The flag is stored by the module call itself, before the service runs.
        assertTrue(ValviRoPreferences.getPreferences(app).getBoolean("gps_tracking", false));
        run(GpsTrackingService.class);
        fix(48.1, 11.6);
        jsAfter(1);
        // The running service turns the fix into a start of the event task, with GpsDidUpdate and
        // the coordinates as extras.
        Intent task = started(LocationMonitoringEventTaskService.class);
        assertEquals("GpsDidUpdate", task.getStringExtra("location_monitoring_event"));
        assertEquals(48.1, task.getDoubleExtra("latitude", 0), 0);
    }

    @Test
    public void wifiRangingEmitsTheScanOnce() throws Exception {
        bridge.call("LocationUpdater", "startWifiRanging", 10);
        // Started twice on purpose: the single scan below must still produce exactly one
        // WifisDidRange event.
        bridge.call("LocationUpdater", "startWifiRanging", 10);
        run(WifiRangingService.class);
        shadowOf(app.getSystemService(WifiManager.class)).setScanResults(
                Collections.singletonList(ShadowScanResult.newInstance("office", "aa:aa", "", -60, 2412)));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION).putExtra(WifiManager.EXTRA_RESULTS_UPDATED, true));
        // Each result reaches JS with only its rssi and bssid.
        assertEquals("[event WifisDidRange [{\"rssi\":-60,\"bssid\":\"aa:aa\"}]]", jsAfter(1));
    }

    @Test
    public void beaconRangingWithoutLicenceReportsTheErrorAndEndsEmpty() throws Exception {
        bridge.call("LocationUpdater", "startBeaconRanging", Arrays.asList(UUID), 5);
        run(BeaconRangingService.class);
        // No licence key is configured, so starting the ranging service reports INIT_FAILED
        // through ErrorHandlingTaskService.
        assertEquals("INIT_FAILED", started(ErrorHandlingTaskService.class).getStringExtra("errorCode"));
        // After the 5-second ranging time, with 6 seconds simulated, JS still gets an empty
        // BeaconsDidRange.
        assertEquals("[event BeaconsDidRange []]", jsAfter(6));
    }

    @Test
    public void aRestartedRangingKeepsItsOwnTimeout() throws Exception {
        bridge.call("LocationUpdater", "startBeaconRanging", Arrays.asList(UUID), 5);
        bridge.call("LocationUpdater", "startBeaconRanging", Arrays.asList(UUID), 30);
        // The restart with 30 seconds replaces the first 5-second timeout. Nothing arrives after
        // 10 seconds, and the empty result arrives after 31 seconds in all.
        assertEquals("[]", jsAfter(10));
        assertEquals("[event BeaconsDidRange []]", jsAfter(21));
    }

    @Test
    public void monitoringKeepsTheRegionsAndTitle() throws Exception {
        bridge.call("LocationUpdater", "startMonitoring", Arrays.asList(UUID), "Site A");
        // The regions reach BeaconMonitoringService as the beacon_regions string list, and the
        // title is kept in the preferences.
        assertEquals("[" + UUID + "]", started(BeaconMonitoringService.class).getStringArrayListExtra("beacon_regions").toString());
        assertEquals("Site A", ValviRoPreferences.getPreferences(app).getString("notification_title", null));
        bridge.call("LocationUpdater", "stopMonitoring");
        // Stopping removes the saved beacons set, which is the set a later stop of GPS tracking
        // uses to restart monitoring.
        assertEquals(null, ValviRoPreferences.getPreferences(app).getStringSet("beacons", null));
    }

    /** Behind the licence check: the service gets the discovery client as WelnovanController creates it. */
    private <T extends Service> T withDiscoveryClient(Class<T> service) {
        ServiceController<T> controller = Robolectric.buildService(service, started(service)).create();
        // The client is placed in the field after create and before the start command, so
        // onStartCommand runs with it in place.
        ReflectionHelpers.setField(controller.get(), "discoveryClient",
                ReflectionHelpers.callConstructor(WelnovanClient.class, ClassParameter.from(Context.class, app)));
        return controller.startCommand(0, 1).get();
    }

    /** What the discovery reports: iBeacons of UUID with major 1, as the SDK's parser makes them. */
    private static void discovered(Service service, int... minorAndRssi) {
        List<DiscoveryData> list = new ArrayList<>();
        // Arguments come in pairs, minor then RSSI. For example, discovered(s, 7, -60, 8, -50)
        // gives minor 7 at -60 and minor 8 at -50, each with UUID and major 1.
        for (int i = 0; i < minorAndRssi.length; i += 2) {
            IBeaconData ib = ReflectionHelpers.callConstructor(IBeaconData.class);
            ReflectionHelpers.setField(ib, "uuid", java.util.UUID.fromString(UUID));
            ReflectionHelpers.setField(ib, "major", 1);
            ReflectionHelpers.setField(ib, "minor", minorAndRssi[i]);
            DiscoveryData data = ReflectionHelpers.callConstructor(DiscoveryData.class);
            ReflectionHelpers.setField(data, "iBeaconData", ib);
            // setRssi takes a short, so the int is narrowed and the method is looked up with the
            // short parameter type.
            ReflectionHelpers.callInstanceMethod(data, "setRssi", ClassParameter.from(short.class, (short) minorAndRssi[i + 1]));
            list.add(data);
        }
        // The list goes straight to the service's own listener, as the discovery client would
        // deliver it.
        WelnovanClient.OnDiscoveryListener listener = ReflectionHelpers.getField(service, "discoveryListener");
        listener.onDiscoveryResult(list);
    }

    @Test
    public void rangedBeaconsOfTheRequestedRegionReachJsOnceButTheExcludedOne() throws Exception {
        // The excluded beacon is stored as uuid,major,minor. UUID,1,8 therefore drops minor 8, and
        // only minor 7 at -60 should reach JS.
        ValviRoPreferences.getPreferencesEditor(app).putString("excluded_beacon", UUID + ",1,8").commit();
        bridge.call("LocationUpdater", "startBeaconRanging", Arrays.asList(UUID.toLowerCase()), 30);
        bridge.call("LocationUpdater", "startBeaconRanging", Arrays.asList(UUID.toLowerCase()), 30);
        discovered(withDiscoveryClient(BeaconRangingService.class), 7, -60, 8, -50);
        // Although ranging was started twice, one discovery gives one event, and the UUID comes
        // back in the lowercase form it was requested in.
        assertEquals("[event BeaconsDidRange [{\"rssi\":-60,\"major\":1,\"minor\":7,\"uuid\":\"" + UUID.toLowerCase() + "\"}]]", jsAfter(1));
    }

    @Test
    public void anEnteredRegionReachesTheTaskOnceWithItsStrongestBeacon() throws Exception {
        // Scan permission and an enabled adapter let the region monitor start its LE scan, which
        // advertise waits for.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        bridge.call("LocationUpdater", "startMonitoring", Arrays.asList(UUID), "Site A");
        BeaconMonitoringService service = withDiscoveryClient(BeaconMonitoringService.class);
        advertise(); // the region is entered: discovery starts
        WelnovanClient client = ReflectionHelpers.getField(service, "discoveryClient");
        // Entering the region starts a discovery. It is shut down again once the region's beacon
        // has been reported.
        assertTrue(client.isDiscoveryInitialized());
        discovered(service, 7, -70, 9, -55);
        Intent task = started(LocationMonitoringEventTaskService.class);
        // Of minor 7 at -70 and minor 9 at -55, the stronger one, minor 9 at -55, is sent with
        // RegionDidEnter.
        assertEquals("RegionDidEnter " + UUID.toLowerCase() + " 1 9 -55", task.getStringExtra("location_monitoring_event") + " "
                + task.getStringExtra("uuid") + " " + task.getIntExtra("major", 0) + " " + task.getIntExtra("minor", 0) + " " + task.getIntExtra("rssi", 0));
        assertFalse(client.isDiscoveryInitialized());

        // Monitored again while inside: no new enter starts a discovery.
        bridge.call("LocationUpdater", "startMonitoring", Arrays.asList(UUID), "Site A");
        // A second start command with id 2 is sent to the same running instance, as happens when
        // an already started service is started again.
        service.onStartCommand(started(BeaconMonitoringService.class), 0, 2);
        advertise();
        assertFalse(client.isDiscoveryInitialized());
    }

    /** An iBeacon of UUID advertises to the running Bluetooth LE scans (the region monitor's). */
    private void advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Waits in steps of 50 ms of simulated time, up to 10 seconds, for a scan callback to be
        // registered.
        for (int i = 0; i < 200 && shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        byte[] adv = new byte[31];
        String hex = "0201061aff4c000215" + UUID.replace("-", "") + "0001" + "0007" + "c5";
        // Each pair of hex digits becomes one byte of the 31-byte buffer, and bytes past the end
        // of the string stay zero.
        for (int i = 0; i < hex.length() / 2; i++) adv[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            // Every registered callback gets the same result at RSSI -60. Callback type 1 is
            // ScanSettings.CALLBACK_TYPE_ALL_MATCHES.
            callback.onScanResult(1, new ScanResult(adapter.getRemoteDevice("11:22:33:44:55:66"), ScanRecord.parseFromBytes(adv), -60, 0));
        }
        // Lets the work started by the scan result run before the caller checks.
        jsAfter(1);
    }

    @Test
    public void stoppedGpsTrackingStaysOffAndTheSavedMonitoringRestarts() throws Exception {
        // The saved beacons set is what makes stopping GPS tracking restart monitoring for that
        // UUID.
        ValviRoPreferences.getPreferencesEditor(app).putStringSet("beacons", Collections.singleton(UUID)).commit();
        bridge.call("LocationUpdater", "startGpsTracking", "Site A");
        started(GpsTrackingService.class);
        bridge.call("LocationUpdater", "stopGpsTracking");
        assertFalse(ValviRoPreferences.getPreferences(app).getBoolean("gps_tracking", true));
        assertEquals(GpsTrackingService.class.getName(), stopped());
        assertEquals("[" + UUID + "]", started(BeaconMonitoringService.class).getStringArrayListExtra("beacon_regions").toString());
        // After the monitoring start the queue is empty, so tracking, just switched off, is not
        // started again.
        assertEquals(null, shadowOf(app).getNextStartedService()); // tracking is not restored
    }

    @Test
    public void stoppedRangingsStopTheirServicesAndTheirResultsNoLongerReachJs() throws Exception {
        bridge.call("LocationUpdater", "startWifiRanging", 10);
        run(WifiRangingService.class);
        bridge.call("LocationUpdater", "startBeaconRanging", Arrays.asList(UUID), 30);
        BeaconRangingService beacons = withDiscoveryClient(BeaconRangingService.class);
        bridge.call("LocationUpdater", "stopWifiRanging");
        bridge.call("LocationUpdater", "stopBeaconRanging");
        // Stops are recorded in call order: Wi-Fi first, then beacons.
        assertEquals(WifiRangingService.class.getName() + " " + BeaconRangingService.class.getName(), stopped() + " " + stopped());
        shadowOf(app.getSystemService(WifiManager.class)).setScanResults(
                Collections.singletonList(ShadowScanResult.newInstance("office", "aa:aa", "", -60, 2412)));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION).putExtra(WifiManager.EXTRA_RESULTS_UPDATED, true));
        discovered(beacons, 7, -60);
        // Results that arrive after the stops are dropped, so neither the Wi-Fi broadcast nor the
        // late discovery produces an event.
        assertEquals("[]", jsAfter(1));
    }

    /** A change to a Wi-Fi connection; returns the next service it started. */
    private Intent connectionChange() {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // The active network is marked as Wi-Fi before the legacy CONNECTIVITY_ACTION broadcast is
        // sent. The method returns null if the change started no service.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void connectionChangesReachTheNetworkTaskOnlyWhileWifiMonitoringRuns() throws Exception {
        bridge.call("LocationUpdater", "startWifiMonitoring");
        ServiceController<WifiMonitoringService> service = run(WifiMonitoringService.class);
        assertTrue(ValviRoPreferences.getPreferences(app).getBoolean("network_monitoring", false));
        Intent task = connectionChange();
        assertEquals(NetworkEventTaskService.class.getName(), task.getComponent().getClassName());
        // A change to a Wi-Fi connection reaches NetworkEventTaskService with connected set to
        // true.
        assertTrue(task.getBooleanExtra("connected", false));
        // losing every connection leaves no active network, and is reported as disconnected
        shadowOf(app.getSystemService(ConnectivityManager.class)).setDefaultNetworkActive(false);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(app).getNextStartedService().getBooleanExtra("connected", true));
        shadowOf(app.getSystemService(ConnectivityManager.class)).setDefaultNetworkActive(true);
        bridge.call("LocationUpdater", "stopWifiMonitoring");
        assertEquals(WifiMonitoringService.class.getName(), stopped());
        // Only after the destroy does a connection change start nothing; the stop call alone only
        // records the stop.
        service.destroy(); // as the system does on the stop
        assertEquals(null, connectionChange());
    }

    @Test
    public void beaconMonitoringIntervalSetsTheBackgroundScanPeriodsAndANegativeOneIsIgnored() throws Exception {
        BeaconManager manager = BeaconManager.getInstanceForApplication(app);
        bridge.call("LocationUpdater", "setBeaconMonitoringInterval", 300);
        // The interval is in seconds. 300 gives a 10000 ms scan and 300000 ms between scans, while
        // 30 gives 1100 ms and 30000 ms.
        assertEquals("10000 300000", periods(manager));
        bridge.call("LocationUpdater", "setBeaconMonitoringInterval", 30);
        assertEquals("1100 30000", periods(manager));
        bridge.call("LocationUpdater", "setBeaconMonitoringInterval", -5);
        // A negative interval leaves the previous periods, 1100 and 30000, in place.
        assertEquals("1100 30000", periods(manager));
    }

    private static String periods(BeaconManager manager) {
        // Both periods are read from the manager's fields in milliseconds and joined by a space.
        return ReflectionHelpers.getField(manager, "backgroundScanPeriod") + " " + ReflectionHelpers.getField(manager, "backgroundBetweenScanPeriod");
    }

    @Test
    public void restartedInitWithoutAKeyDoesNothingAndOfflineFallsBackToTheClientWhichReportsInitFailed() throws Exception {
        // Drains every start made at application startup, so the next check sees only what
        // restartWelnovanInit starts.
        while (shadowOf(app).getNextStartedService() != null) { } // the application's own init
        bridge.call("LocationUpdater", "restartWelnovanInit");
        // Without an API key in the manifest metadata, the restart starts no service at all.
        assertEquals(null, shadowOf(app).getNextStartedService());
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_META_DATA);
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("com.welnovan.sdk.API_KEY", "test-key");
        // The key is added to the package's metadata and the package is reinstalled, so the
        // package manager returns it from then on.
        shadowOf(app.getPackageManager()).installPackage(info);
        // With no network left, init falls back to the discovery client, which reports INIT_FAILED
        // through ErrorHandlingTaskService.
        shadowOf(app.getSystemService(ConnectivityManager.class)).clearAllNetworks();
        bridge.call("LocationUpdater", "restartWelnovanInit");
        assertEquals("INIT_FAILED", started(ErrorHandlingTaskService.class).getStringExtra("errorCode"));
    }
}
