package com.welnovan.sdk.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Environment;
import android.os.Looper;

import com.appspot.welnovan_info_app_dev.config.model.WelnovanConfiguration;

import com.welnovan.sdk.BehindKeyCheck;
import com.welnovan.sdk.cloud.WelnovanCloud;
import com.welnovan.sdk.cloud.WelnovanCloudError;
import com.welnovan.sdk.common.WelnovanController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import welnovancloud.WelnovanCloudServer;

/** Connect, read and write one setting on each config class, on a beacon played by {@link BeaconGatt}. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = BeaconGatt.class)
public class BeaconConfigTest {
    static final String KEY = "00112233445566778899AABBCCDDEEFF";
    static final String NAME = "blukii BXXXXX AABBCCDDEEFF";
    /** An OAD image: id "blukii40", version "020B" (002.011), security segment with the signer id. */
    static final byte[] IMAGE = new byte[200];
    static {
        System.arraycopy("blukii40".getBytes(), 0, IMAGE, 0, 8);
        IMAGE[24] = (byte) IMAGE.length;
        System.arraycopy("020B".getBytes(), 0, IMAGE, 32, 4);
        IMAGE[44] = 3;
        System.arraycopy(new byte[]{0x0F, 0x70, (byte) 0xFD, (byte) 0x9E, 0x00, 0x59}, 0, IMAGE, 57, 6);
        for (int i = 129; i < IMAGE.length; i++) IMAGE[i] = (byte) i;
    }
    WelnovanCloudServer server;
    final List<Object> events = new CopyOnWriteArrayList<>();
    Application app;
    BluetoothDevice device;

    final ConnectionListener connection = new ConnectionListener() {
        public void onConnected() { events.add("connected"); }
        public void onDisconnected(DisconnectReason reason) { events.add(reason); }
    };
    final ResponseListener response = new ResponseListener() {
        public void onError(ResponseError error) { events.add(error.getErrorStatus()); }
        public void onNotify(ResponseData data) { events.add(data.getData().getDeviceValue()); }
        public void onResponse(ResponseData data) { events.add(data.getAction() + "=" + data.getData().getDeviceValue()); }
    };

    /**
     * The SDK's objects sit behind WelnovanController's licence check, which no test passes: the
     * controller these objects look up is put in place as init would leave it, without its key check.
     */
    public static void controllerBehindKeyCheck(Application app) throws Exception {
        Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafe.setAccessible(true);
        Object u = unsafe.get(null);
        Object controller = u.getClass().getMethod("allocateInstance", Class.class).invoke(u, WelnovanController.class);
        ReflectionHelpers.setField(controller, "mContext", app);
        ReflectionHelpers.setStaticField(WelnovanController.class, "mInstance", controller);
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = BehindKeyCheck.start(app);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BeaconGatt.values.clear();
        BeaconGatt.settings.clear();
        BeaconGatt.accessKey = KEY;
        BeaconGatt.values.put(BeaconGatt.uuid("00002a27"), "1234-567".getBytes());
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:FF");
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            BeaconGatt beacon = Shadow.extract(gatt);
            beacon.addServices();
            beacon.notifyConnection(device.getAddress());
        });
    }

    @After
    public void tearDown() {
        BehindKeyCheck.stop(server);
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    <T extends Welnovan> T connect(T beacon, String firmware, String key) throws Exception {
        BeaconGatt.values.put(BeaconGatt.uuid("00002a26"), firmware.getBytes());
        beacon.connect(connection, new OfflineConnectionCallback() {
            public String onConnectionGetDeviceName() { return null; }
            public String onConnectionGetSecureKey() { return key; }
        });
        await(() -> !events.isEmpty());
        System.out.println(beacon.getClass().getSimpleName() + " " + beacon.getBluetoothDeviceName() + ": " + events);
        return beacon;
    }

    Object step(Runnable request) throws Exception {
        events.clear();
        request.run();
        await(() -> !events.isEmpty());
        System.out.println("  " + events);
        return events.get(0);
    }

    @Test
    public void welnovanSecureConnectReadWriteTxPower() throws Exception {
        Welnovan beacon = connect(new Welnovan(app, device), "002.010_150625144738", KEY);
        assertEquals("connected", events.get(0));
        assertEquals("blukii BXXXXX AABBCCDDEEFF", beacon.getBluetoothDeviceName());
        assertEquals("WriteTxPower=-6", step(() -> beacon.writeTxPower((short) -6, response)));
        assertEquals("ReadTxPower=-6", step(() -> beacon.readTxPower(response)));
        beacon.disconnect();
    }

    @Test
    public void smartBeaconReadWriteFrames() throws Exception {
        SmartBeacon beacon = connect(new SmartBeacon(app, device), "002.010_150625144738", KEY);
        assertEquals("connected", events.get(0));
        assertEquals("SmartBeaconWriteFrames=1", step(() -> beacon.writeFrames(1, response)));
        assertEquals("SmartBeaconReadFrames=1", step(() -> beacon.readFrames(response)));
    }

    @Test
    public void smartKeyReadWriteButton() throws Exception {
        SmartKey key = connect(new SmartKey(app, device), "001.010_150625144738", KEY);
        assertEquals("connected", events.get(0));
        assertEquals("SmartKeyWriteButton=1", step(() -> key.writeButton(1, response)));
        assertEquals("SmartKeyReadButton=true", step(() -> key.readButton(response)));
    }

    /**
     * The beacon's configuration as the cloud's editors entered it (tx power -6, firmware 002.011
     * available for hardware 1234-567, its image stored), then DataManager's sync of it.
     */
    WelnovanCloud login() throws Exception {
        WelnovanCloud cloud = WelnovanController.getInstance().getCloud();
        server.addUser("user@example.org", "secret", "USER");
        cloud.setCredentials("user@example.org", "secret");
        cloud.login(new WelnovanCloud.OnLoginListener() {
            public void onLogin() { events.add("login"); }
            public void onError(WelnovanCloudError error) { events.add(error); }
        });
        await(() -> !events.isEmpty());
        assertEquals("login", events.remove(0));
        return cloud;
    }

    Map<String, WelnovanDataSyncResult> sync() throws Exception {
        WelnovanCloud cloud = login();
        WelnovanConfiguration config = new WelnovanConfiguration().setId(NAME).setDeviceUpToDate(false)
                .setMetaData(Map.of("firmware", "002.010", "hardware", "1234-567"))
                .setConfigData(Map.of("tx_power", "-6"))
                .setAvailableFirmware(new com.appspot.welnovan_info_app_dev.config.model.FirmwareIdentifier()
                        .setHardwareId("1234-567").setFirmwareId("002.011"));
        ReflectionHelpers.callInstanceMethod(cloud, "syncUp", ClassParameter.from(List.class, List.of(config)));
        server.putFirmware("1234-567", "002.011", IMAGE);
        events.clear();
        WelnovanController.getInstance().getConfigDataManager().sync(new DataManager.OnSyncListener() {
            public void onSync(Map<String, WelnovanDataSyncResult> pushed, Map<String, WelnovanDataSyncResult> loaded) { events.add(loaded); }
            public void onError(WelnovanCloudError error) { events.add(error); }
        }, List.of(NAME));
        await(() -> !events.isEmpty());
        System.out.println("config sync: " + events);
        Object loaded = events.get(0);
        events.clear();
        return (Map<String, WelnovanDataSyncResult>) loaded;
    }

    @Test
    public void configSyncLoadsConfigurationAndFirmware() throws Exception {
        assertEquals(Map.of(NAME, WelnovanDataSyncResult.OK), sync());
        WelnovanData data = WelnovanController.getInstance().getConfigDataManager().getWelnovanData(NAME);
        assertEquals(Short.valueOf((short) -6), data.getWelnovanTxPower().getCloudValue());
        File dir = new File(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? app.getExternalFilesDir(null) : app.getFilesDir(), "firmwares");
        assertArrayEquals(IMAGE, Files.readAllBytes(new File(dir, "1234-567_002.011").toPath()));
    }

    @Test
    public void dataUpdateWritesCloudValue() throws Exception {
        BeaconGatt.values.put(BeaconGatt.uuid("00002a26"), "002.010_150625144738".getBytes());
        sync();
        BeaconGatt.accessKey = null;
        new Welnovan(app, device).updateData((status, success, failed) -> events.add(status + " " + success + " " + failed));
        await(() -> !events.isEmpty());
        System.out.println("data update: " + events);
        assertEquals("Success [WriteTxPower] []", events.get(0));
        assertArrayEquals(new byte[]{-6}, BeaconGatt.settings.get("0000b001-0a"));
    }

    @Test
    public void firmwareUpdateTransfersImage() throws Exception {
        BeaconGatt.values.put(BeaconGatt.uuid("00002a26"), "002.010_150625144738".getBytes());
        sync();
        BeaconGatt.accessKey = null;
        new Welnovan(app, device).updateFirmware(new FirmwareUpdateListener() {
            public boolean onProgress(FirmwareUpdateProgress progress, Object data) { return false; }
            public void onFirmwareUpdateDone(FirmwareUpdateStatus status) { events.add(status); }
        });
        await(() -> !events.isEmpty());
        System.out.println("firmware update: " + events);
        assertEquals(FirmwareUpdateStatus.Success, events.get(0));
        assertArrayEquals(IMAGE, BeaconGatt.image.toByteArray());
        assertTrue(BeaconGatt.activated);
    }

    /** An order's beacons are assigned to the account, a status load lists them (status only), reset forgets all. */
    @Test
    public void assignedBlukiisLoadAsStatusUntilReset() throws Exception {
        server.putOrder("ORDER-1", NAME);
        login();
        DataManager manager = WelnovanController.getInstance().getConfigDataManager();
        assertEquals("1 [" + NAME + "]", step(() -> manager.assignBlukiis("ORDER-1", new DataManager.OnAssignWelnovanListener() {
            public void onAssignBlukiis(int count, List<String> ids) { events.add(count + " " + ids); }
            public void onError(WelnovanCloudError error) { events.add(error); }
        })));
        assertEquals(List.of(NAME), step(() -> manager.loadStatus(new DataManager.OnLoadStatusListener() {
            public void onLoadStatus(List<String> ids) { events.add(ids); }
            public void onError(WelnovanCloudError error) { events.add(error); }
        })));
        assertTrue(manager.isStatusLoaded());
        assertEquals(WelnovanDataSyncStatus.STATUS, manager.getWelnovanData(NAME).getSyncState());
        manager.reset();
        assertFalse(manager.isStatusLoaded());
        assertEquals(List.of(), manager.getWelnovanDataList());
    }

    /** A SmartKey's encrypted "released" button frame (last byte 0) decrypts to its 16 bytes. */
    @Test
    public void encryptedReleasedButtonKeepsItsLastByte() throws Exception {
        byte[] key = new byte[16];
        key[0] = 0x42;
        KeyChain keyChain = WelnovanController.getInstance().getConfigDataManager().getKeyChain();
        keyChain.getPreferences().edit().putString("PREF_SMARTKEY_ENCRYPTIONKEY.AABBCCDDEEFF",
                BeaconGatt.hex(keyChain.encryptBytes(key))).commit();
        SecurityManager security = new SecurityManager("AA:BB:CC:DD:EE:FF");
        security.createMasterChallenge();
        byte[] kButton = new byte[16];
        System.arraycopy(ReflectionHelpers.getField(security, "mMasterRandomBytes"), 0, kButton, 0, 12);
        javax.crypto.Cipher aes = javax.crypto.Cipher.getInstance("AES/ECB/NoPadding");
        aes.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(key, "AES"));
        kButton = aes.doFinal(kButton);
        aes.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(kButton, "AES"));
        byte[] released = new byte[16];
        released[0] = 7;
        assertArrayEquals(released, security.getPlainButtonData(aes.doFinal(released)));
    }

    /** An image that divides into whole payloads ends with a full block of its own last bytes. */
    @Test
    public void lastBlockOfAnEvenlyDividedImageHoldsOnlyImageBytes() {
        OadImage image = new OadImage(Arrays.copyOf(IMAGE, 192));
        image.setBlockSize(20);
        assertEquals(12, image.getBlockCount());
        byte[] last = image.getBlockDataForTransfer(11);
        assertArrayEquals(Arrays.copyOfRange(IMAGE, 176, 192), Arrays.copyOfRange(last, 4, last.length));
    }

    @Test
    public void firmwareOutsideTheStrictFormatEndsWithNoWelnovan() throws Exception {
        connect(new Welnovan(app, device), "002.010", KEY);
        assertEquals(DisconnectReason.NoWelnovan, events.get(0));
    }

    @Test
    public void wrongAccessKeyFailsSecureConnect() throws Exception {
        connect(new Welnovan(app, device), "002.010_150625144738", "FFEEDDCCBBAA99887766554433221100");
        assertEquals(DisconnectReason.AuthenticationFailed, events.get(0));
    }
}
