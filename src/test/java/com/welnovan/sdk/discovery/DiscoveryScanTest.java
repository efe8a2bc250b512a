/*
 * Runs the SDK's discovery path inside Robolectric. A WelnovanClient is configured and started,
 * the job it schedules is run by hand, and raw frames are fed to the shadow BLE scanner's
 * callbacks, so parsed DiscoveryData reaches the shared listener. Other tests decrypt a masked
 * beacon through a WelnovanCloudServer, restart persisted discovery from BootReceiver, report
 * Bluetooth off and link device types to their subtypes. setUp resets the singletons, await lets
 * asynchronous work finish, and advertisement builds the raw records.
 */
package com.welnovan.sdk.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.welnovan.sdk.BehindKeyCheck;
import com.welnovan.sdk.cloud.WelnovanCloud;
import com.welnovan.sdk.cloud.WelnovanCloudError;
import com.welnovan.sdk.common.WelnovanController;
import com.welnovan.sdk.common.WelnovanSubType;
import com.welnovan.sdk.common.WelnovanType;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import welnovancloud.WelnovanCloudServer;

/** A scan as the app runs it (WelnovanClient created as WelnovanController does, behind its key check). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DiscoveryScanTest {
    /**
     * Filled by the listener and polled by await and find; a copy-on-write list lets find iterate
     * while callbacks may still be adding entries.
     */
    private final List<DiscoveryData> results = new CopyOnWriteArrayList<>();
    private final List<WelnovanDiscoveryError> errors = new CopyOnWriteArrayList<>();
    /**
     * One listener is shared by every client in the class, so results and errors collect what any
     * client in the running test reports; info callbacks are ignored.
     */
    private final WelnovanClient.OnDiscoveryListener listener = new WelnovanClient.OnDiscoveryListener() {
        public void onInfo(WelnovanDiscoveryInfo info) {}
        public void onError(WelnovanDiscoveryError error) { errors.add(error); }
        public void onDiscoveryResult(List<DiscoveryData> list) { results.addAll(list); }
    };
    private Application app;
    private BluetoothAdapter adapter;

    /**
     * bootRestartsPersistedDiscovery calls this again mid-test to clear the singletons as a
     * restart would, so everything here must be safe to run twice in one test.
     */
    @Before
    public void setUp() {
        // the manager is a process singleton: each test starts with none, as a new process would
        ReflectionHelpers.setStaticField(DeviceDiscoveryManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(DeviceDiscoveryManager.class, "mDiscoveryEnabled", false);
        ReflectionHelpers.setStaticField(DeviceStateObserver.class, "mInstance", null);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * The settings object returned after initDiscovery is changed in place before startDiscovery,
     * so these values are the ones the scheduled job works with.
     */
    private WelnovanClient startScan(boolean bluetoothOn) {
        shadowOf(adapter).setEnabled(bluetoothOn);
        WelnovanClient client = new WelnovanClient(app);
        client.initDiscovery(listener);
        DiscoverySettings settings = client.getDiscoverySettings();
        settings.setProfile(2);
        settings.setScanNonBlukiis(true);
        settings.setScanIBeaconData(true);
        settings.setScanDuration(1000);
        client.startDiscovery();
        // the system runs the job the manager scheduled
        JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(1);
        JobParameters params = new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0,
                false, false, false, null, null, null);
        // onStartJob is called directly on a service created by Robolectric, because nothing in
        // the test environment would start it otherwise.
        Robolectric.setupService(DeviceDiscoveryJobService.class).onStartJob(params);
        return client;
    }

    /**
     * Each of up to 200 rounds advances the main looper by 50 ms of virtual time and sleeps 10 ms
     * of real time so other threads can progress. That is about 2 s of real waiting before the
     * final assertTrue fails the test.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Builds a 31-byte legacy advertising record, two hex characters per byte, so hex may hold at
     * most 62 characters. The unused tail stays zero, and a zero length byte ends ScanRecord's
     * parsing, so shorter frames need no padding of their own.
     */
    private static ScanResult advertisement(BluetoothDevice device, String hex) {
        byte[] bytes = new byte[31];
        for (int i = 0; i < hex.length() / 2; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return new ScanResult(device, ScanRecord.parseFromBytes(bytes), -60, 0);
    }

    @Test
    public void scanDeliversIBeaconAndWelnovanFrame() throws Exception {
        WelnovanClient client = startScan(true);
        assertTrue(client.isDiscovering());
        BluetoothDevice iBeacon = adapter.getRemoteDevice("11:22:33:44:55:66");
        BluetoothDevice welnovan = adapter.getRemoteDevice("AA:BB:CC:DD:EE:FF");
        // the SDK's own name coding: type B, advertising interval e = 500 ms
        shadowOf(welnovan).setName("blukii BAe0a0 AABBCCDDEEFF");
        // Flags, then manufacturer data with the iBeacon company id and prefix, a 16-byte uuid,
        // major bytes 01 02 (1 × 256 + 2 = 258), minor bytes 03 04 (772) and a final power byte.
        ScanResult iBeaconFrame = advertisement(iBeacon,
                "0201061aff4c000215" + "626c756b69692e636f6d626561636f6e" + "0102" + "0304" + "c5");
        // flags, 16-bit service uuid 0x024f, service data: product 3, hardware 1, firmware 002.010, battery 85
        ScanResult welnovanFrame = advertisement(welnovan,
                "02010603034f021716" + "4f02" + "02000000000000" + "01" + "020a" + "55" + "00" + "ff");
        // The job starts the scanner asynchronously, so frames are fed only once a scan callback
        // is registered; fed earlier, they would reach no one.
        await(() -> !shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        // Both frames go to every registered callback with callback type 1,
        // ScanSettings.CALLBACK_TYPE_ALL_MATCHES.
        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(1, iBeaconFrame);
            callback.onScanResult(1, welnovanFrame);
        }
        await(() -> results.size() >= 2);

        DiscoveryData beacon = find("112233445566");
        assertEquals("626c756b-6969-2e63-6f6d-626561636f6e", beacon.getiBeaconData().getUuid().toString());
        assertEquals(258, beacon.getiBeaconData().getMajor());
        assertEquals(772, beacon.getiBeaconData().getMinor());
        DiscoveryData own = find("AABBCCDDEEFF");
        assertEquals("002.010", own.getFirmware());
        assertEquals(85, own.getBattery());
        assertEquals(500, own.getAdvInterval());
        // The reported id keeps the type letter and the MAC but shows the five characters after
        // the letter as X, so the interval code in the name is not part of it.
        assertEquals("blukii BXXXXX AABBCCDDEEFF", own.getWelnovanId());
        // terminating stops the scan (its job cancelled) and drops the settings
        client.terminateDiscovery();
        assertFalse(client.isDiscovering());
        assertEquals(null, client.getDiscoverySettings());
        assertEquals(0, app.getSystemService(JobScheduler.class).getAllPendingJobs().size());
    }

    /**
     * Compares against getMacAddress, which is upper-case hex without colons, and fails the test
     * with the MAC in the message when no result has it.
     */
    private DiscoveryData find(String mac) {
        for (DiscoveryData data : results) {
            if (mac.equals(data.getMacAddress())) return data;
        }
        throw new AssertionError("no result for " + mac);
    }

    @Test
    public void encryptedBeaconIsDecryptedThroughTheCloud() throws Exception {
        WelnovanCloudServer server = BehindKeyCheck.start(app);
        try {
            server.addUser("user@example.org", "secret", "USER");
            // The key joins the upper-case uuid with major and minor, the same 258 and 772 the
            // frame below carries. The stored answer names another MAC and minor 7, which tells
            // decrypted values apart from scanned ones.
            server.putSecureBeacon("626C756B69692E636F6D626561636F6E-258-772", "{\"id\":\"blukii B12345 AABBCCDDEEFF\","
                    + "\"secureBeaconResult\":\"626C756B69692E636F6D626561636F6E-258-772\",\"iBeaconMajor\":\"1\",\"iBeaconMinor\":\"7\"}");
            WelnovanCloud cloud = WelnovanController.getInstance().getCloud();
            cloud.setCredentials("user@example.org", "secret");
            List<Object> events = new CopyOnWriteArrayList<>();
            cloud.login(new WelnovanCloud.OnLoginListener() {
                public void onLogin() { events.add("login"); }
                public void onError(WelnovanCloudError error) { events.add(error); }
            });
            // Waits only for the login outcome, success or error; that outcome sits at index 0 of
            // events.
            await(() -> !events.isEmpty());
            // an encrypted beacon's frame: the masked name and an iBeacon with encrypted major/minor
            BluetoothDevice device = adapter.getRemoteDevice("12:34:56:78:9A:BC");
            shadowOf(device).setName("blukii BXXXXX XXXXXXXXXXXX");
            DiscoverySettings settings = new DiscoverySettings();
            settings.setScanIBeaconData(true);
            // The frame is parsed directly with DiscoveryDataParser and no running scan, using the
            // record's raw bytes and fresh settings that include iBeacon data.
            DiscoveryData encrypted = new DiscoveryDataParser().parseData(device, -60, advertisement(device,
                    "0201061aff4c000215" + "626c756b69692e636f6d626561636f6e" + "0102" + "0304" + "c5").getScanRecord().getBytes(),
                    null, settings);
            assertEquals(SecureBeaconState.ENCRYPTED, encrypted.getSecureBeaconState());

            new WelnovanClient(app).decryptSecureBeacons(List.of(encrypted), new WelnovanClient.OnDecryptSecureBeaconsListener() {
                public void onDecryptSecureBeacons(List<DiscoveryData> list, int count) { events.addAll(list); }
                public void onError(WelnovanCloudError error) { events.add(error); }
            });
            await(() -> events.size() > 1);
            // Index 1 holds the first decrypted entry; a cloud error there would fail the cast
            // instead.
            DiscoveryData decrypted = (DiscoveryData) events.get(1);
            System.out.println("decrypted: " + decrypted.getWelnovanId() + " " + decrypted.getMacAddress() + " "
                    + decrypted.getiBeaconData().getMajor() + "/" + decrypted.getiBeaconData().getMinor());
            assertEquals(SecureBeaconState.DECRYPTED, decrypted.getSecureBeaconState());
            // The MAC comes from the id the server returned, not from the scanned device's own
            // address.
            assertEquals("AABBCCDDEEFF", decrypted.getMacAddress());
            assertEquals(7, decrypted.getiBeaconData().getMinor());
        } finally {
            BehindKeyCheck.stop(server);
        }
    }

    @Test
    public void bootRestartsPersistedDiscovery() {
        WelnovanClient client = new WelnovanClient(app);
        client.initDiscovery(listener);
        // With persisted settings, starting discovery leaves BootReceiver enabled, as asserted
        // next.
        client.getDiscoverySettings().setPersisted(true);
        client.startDiscovery();
        ComponentName boot = new ComponentName(app, BootReceiver.class);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(boot));
        // the phone restarts: no manager, no job
        setUp();
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        // With every job cancelled after the reset, only the boot broadcast can bring discovery
        // back.
        jobs.cancelAll();
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(DeviceDiscoveryManager.getInstance().isDiscoveryEnabled());
        assertEquals(1, jobs.getAllPendingJobs().size());
    }

    @Test
    public void scanWithBluetoothOffReportsError() throws Exception {
        // Even with Bluetooth off the job is scheduled and run, and the error then arrives through
        // the shared listener's onError.
        startScan(false);
        await(() -> errors.contains(WelnovanDiscoveryError.BLUETOOTH_OFF));
    }

    /** A frame's device kind and the kind's subtypes name each other, whichever of the two loads first. */
    @Test
    public void deviceKindsAndTheirSubtypesNameEachOther() {
        // Each subtype reached from a type must report that type back; calling values() here
        // initialises WelnovanType first, unless an earlier test in this JVM already loaded it.
        for (WelnovanType type : WelnovanType.values()) {
            for (WelnovanSubType subType : type.getSubTypes()) {
                assertEquals(type, subType.getType());
            }
        }
    }
}
