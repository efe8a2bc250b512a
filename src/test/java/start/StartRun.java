package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioDeviceInfo;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanSettings;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiManager;
import android.media.AudioManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;

import com.f24.ensplus.apiclient.GeoLocationApiClient;
import com.f24.ensplus.apiclient.dto.LocationDataDTO;
import com.f24.ensplus.apiclient.dto.LoneWorkingEventDTO;
import com.f24.ensplus.apiclient.dto.RefreshTokenRequestDTO;
import com.f24.ensplus.MainApplication;
import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.JsBridge;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.IOException;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import api.GeoLocationApi;
import deviceconnection.DeviceServiceProvider;
import loneworkerserver.LoneWorkerServer;
import platform.PreferencesStore;

/**
 * Starts the app as Android would (Application.onCreate, the launcher activity created and
 * resumed, its React host creating the native modules), prints the registered modules, then plays
 * the JS side and the device from a script (path in system property start.script), one line at a
 * time, printing what comes back. After each line the main looper runs and started services run.
 *
 * Script lines (# starts a comment; arguments are JSON values separated by spaces; bare words are
 * strings; numbers reach JS as doubles):
 *   Module.method arg...   a call from JS through the bridge (on its native-modules thread)
 *   wait ms                lets ms milliseconds pass (loopers, timers and alarms run)
 *   nfc ["text"]           an NFC tag with an NDEF text record is held to the phone (without
 *                          text, the record's payload is empty)
 *   nfc-launch "text"      the same, after the user left the app: the tag launches its activity
 *   location LAT LON       the GPS receiver gets a fix
 *   ble UUID MAJOR MINOR RSSI   an iBeacon advertisement reaches the running Bluetooth LE scans
 *   wifi [{"bssid":..,"ssid":..,"rssi":..},..]   a Wi-Fi scan completes with these access points
 *   network wifi|cellular|ethernet|none          the connection changes
 *   boot                   the phone restarts: services and notifications are gone, then BOOT_COMPLETED
 *   ringer MODE VOLUME     the user sets the ringer (normal|vibrate|silent) and notification volume
 *   dnd FILTER [granted]   the user sets do-not-disturb (all|priority|alarms|none) and, with
 *                          "granted", gives the app notification-policy access
 *   nfc-reader on|off      the user switches the NFC reader on or off (it starts on)
 *   screen on|off          the screen turns on or off
 *   notify ID "text"       a notification of another kind (a push message) is posted with ID
 *   watch-pair ID "Name" [nocapability]   a watch is paired with the phone (again) and in reach;
 *                          with "nocapability" the app's wear app (verify_remote_wear_app) is not on it
 *   watch-away ID          the paired watch goes out of reach
 *   watch "path" "data"    a message from the paired watch: Play services (ShadowWearable) hands it
 *                          to the message listeners added at the time
 *   sensors name...        the phone has these sensors (accelerometer, magnetic, rotation); none
 *                          at first, so a detector started before this line finds them missing
 *   accel x y z            one accelerometer reading (m/s^2), e.g. "accel 0 0 1" (free fall)
 *   tilt degrees           the phone held still, tilted that far from upright (compass and
 *                          accelerometer readings, twice)
 *   headset 1|0            a wired headset plugged in or out
 *   charger ac|usb|none    the charger plugged in (as AC or USB) or out
 *   shutdown seconds       the device service announces a shutdown in that many seconds
 *   server                 the lone-worker server stand-in starts on 127.0.0.1 and JS's AsyncStorage
 *                          item SERVER_URL points the app at it; what it receives is printed
 *   server know value name the server knows a location (answers its updates)
 *   storage key value      JS's AsyncStorage item key is set to value (a JSON value as text)
 *   press id [n]           the user taps action n of notification id (the notification itself
 *                          when n is left out)
 *   api sendEvent event uuid | api sendLocationUpdate type value | api refreshToken [token]
 *                          a call on the app's REST client as GeoLocationApi builds it; the
 *                          answer or failure is printed ("token" defaults to the issued one)
 * Device lines are the cases of device() below: add one case per kind of device input.
 *
 * Printed: "> line", "< kind name data" for each message to JS (JsBridge.ToJs), "= value" for a
 * method's return value, "  service started|stopped ...", "  notification #id ...",
 * "  alarm set|fired|cancelled ...", "  dialog shown|gone" (the latest dialog, such as the launch
 * screen), "  watch ID PATH data" for a message a paired watch gets, and "! ..." for a wrong line
 * or a failure (the run goes on).
 * Set -Dstart.log=true to see the app's Log output.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class, shadows = ShadowWearable.class)
public class StartRun {
    static final String SCRIPT_PROPERTY = "start.script";

    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private final Map<String, String> notifications = new HashMap<>();
    private final Map<Object, Long> alarms = new HashMap<>();
    private Application app;
    private ActivityController<? extends Activity> activity;
    private JsBridge bridge;
    private int startId;
    private long waited;
    private String phone;
    private String wakeLock;
    private String dialog;

    @Test
    public void run() throws Exception {
        if (Boolean.getBoolean("start.log")) {
            ShadowLog.stream = System.out;
        }
        // The phone plays any sound the app gives it (the alarm tone) as one second of audio: played
        // once, it ends after that second; looping, it starts over every second until it is stopped.
        ShadowMediaPlayer.setMediaInfoProvider(source -> oneSecondSound());
        ShadowWearable.reset();
        app = RuntimeEnvironment.getApplication();
        System.out.println("application " + app.getClass().getName() + " created");
        // The phone has an NFC reader, switched on ("nfc-reader off" switches it off).
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        // The phone has a camera with a flash unit; its torch is printed as it goes on and off.
        CameraCharacteristics flash = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        CameraManager cameras = app.getSystemService(CameraManager.class);
        shadowOf(cameras).addCamera("0", flash);
        cameras.registerTorchCallback(new CameraManager.TorchCallback() {
            @Override
            public void onTorchModeChanged(String cameraId, boolean enabled) {
                System.out.println("  torch " + (enabled ? "on" : "off"));
            }
        }, null);
        printToJs();
        JsBridge.setListener(toJs -> System.out.println("< " + toJs));
        settle();

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
        launch.setClassName(app, launcher.activityInfo.name);
        activity = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup();
        System.out.println("activity " + launcher.activityInfo.name + " resumed");
        bridge = ((ReactApplication) app).getReactNativeHost().getReactInstanceManager()
                .getCurrentReactContext().getBridge();
        for (String name : bridge.getModuleNames()) {
            System.out.println("module " + name + " (" + bridge.getModule(name).getClass().getName() + ")");
        }
        settle();

        for (String line : Files.readAllLines(Paths.get(System.getProperty(SCRIPT_PROPERTY)))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                runLine(line);
            } catch (Throwable t) {
                System.out.println("! " + t);
            }
            settle();
        }
        System.out.println("end of script");
        JsBridge.setListener(null);
    }

    /**
     * One second of audio with its own end event. Robolectric's end event restarts a looping sound
     * with doStart(), which posts the next end, and the player's handler posts that end once more
     * after running any event: each loop posts two ends for every end it ran, 2^n after n seconds,
     * so a wait with the warning or rescue-team tone playing got slower each second until it never
     * finished. This end stops playback first, as Robolectric's does for a sound played once;
     * doStop() also takes back the player's pending events, the second posting of this end among
     * them. A sound played once then runs its completion listener; a looping one starts over at 0:
     * one end a second, however long it plays.
     */
    private static ShadowMediaPlayer.MediaInfo oneSecondSound() {
        ShadowMediaPlayer.MediaInfo sound = new ShadowMediaPlayer.MediaInfo(1000, 0);
        sound.events.clear(); // Robolectric's end event, the only one
        sound.scheduleEventAtOffset(sound.duration, (player, shadow) -> {
            shadow.doStop();
            if (player.isLooping()) {
                shadow.setCurrentPosition(0);
                shadow.doStart();
            } else {
                shadow.invokeCompletionListener();
            }
        });
        return sound;
    }

    private void runLine(String line) throws Exception {
        int space = line.indexOf(' ');
        String word = space < 0 ? line : line.substring(0, space);
        List<Object> args = parseArgs(space < 0 ? "" : line.substring(space + 1));
        if (device(word, args)) {
            return;
        }
        int dot = word.indexOf('.');
        if (dot < 0) {
            throw new IllegalArgumentException("Unknown line: " + word);
        }
        Object value = bridge.call(word.substring(0, dot), word.substring(dot + 1), args.toArray());
        if (value != null) {
            System.out.println("= " + JsBridge.json(value));
        }
    }

    /** The device lines: one case each; returns false for a word that is not one. */
    private boolean device(String word, List<Object> args) throws Exception {
        switch (word) {
            case "wait":
                passTime(((Number) args.get(0)).longValue());
                return true;
            case "nfc":
            case "nfc-launch": {
                Bundle ndef = new Bundle();
                ndef.putParcelable(Ndef.EXTRA_NDEF_MSG, new NdefMessage(args.isEmpty()
                        ? new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, new byte[0], new byte[0])
                        : NdefRecord.createTextRecord("en", String.valueOf(args.get(0)))));
                ndef.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, 137);
                ndef.putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_ONLY);
                ndef.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
                Tag tag = Tag.createMockTag(new byte[]{4, 1, 2, 3, 4, 5, 6},
                        new int[]{TagTechnology.NDEF}, new Bundle[]{ndef}, 0L);
                Intent read = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).setType("text/plain")
                        .putExtra(NfcAdapter.EXTRA_TAG, tag);
                if (word.equals("nfc")) {
                    activity.newIntent(read);
                } else { // the app's activity is gone (the user left it) and the tag launches it anew
                    Class<? extends Activity> main = activity.get().getClass();
                    activity.pause().stop().destroy();
                    activity = Robolectric.buildActivity(main, read.setClass(app, main)).setup();
                }
                return true;
            }
            case "location": { // location LAT LON: the GPS receiver gets a fix
                Location fix = new Location(LocationManager.GPS_PROVIDER);
                fix.setLatitude(((Number) args.get(0)).doubleValue());
                fix.setLongitude(((Number) args.get(1)).doubleValue());
                fix.setAccuracy(5);
                fix.setTime(System.currentTimeMillis());
                fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
                return true;
            }
            case "ble": { // ble UUID MAJOR MINOR RSSI: an iBeacon advertisement reaches the running scans
                ByteBuffer adv = ByteBuffer.allocate(30).put(new byte[]{2, 1, 6, 26, (byte) 0xff, 0x4c, 0, 2, 0x15});
                UUID uuid = UUID.fromString(String.valueOf(args.get(0)));
                adv.putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits())
                        .putShort((short) ((Number) args.get(1)).intValue()).putShort((short) ((Number) args.get(2)).intValue())
                        .put((byte) -59);
                BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
                android.bluetooth.le.ScanResult result = new android.bluetooth.le.ScanResult(
                        adapter.getRemoteDevice("C0:FF:EE:00:00:01"), ScanRecord.parseFromBytes(adv.array()),
                        ((Number) args.get(3)).intValue(), SystemClock.elapsedRealtimeNanos());
                for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
                    callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                }
                return true;
            }
            case "wifi": { // wifi [{"bssid":..,"ssid":..,"rssi":..}, ...]: a Wi-Fi scan completes
                List<android.net.wifi.ScanResult> results = new ArrayList<>();
                for (Object o : (List<?>) args.get(0)) {
                    Map<?, ?> ap = (Map<?, ?>) o;
                    results.add(ShadowScanResult.newInstance(String.valueOf(ap.get("ssid")), String.valueOf(ap.get("bssid")),
                            "", ((Number) ap.get("rssi")).intValue(), 2412));
                }
                shadowOf(app.getSystemService(WifiManager.class)).setScanResults(results);
                app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
                        .putExtra(WifiManager.EXTRA_RESULTS_UPDATED, true));
                return true;
            }
            case "network": { // network wifi|cellular|ethernet|none: the connection changes
                ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
                String type = String.valueOf(args.get(0));
                shadowOf(cm).setDefaultNetworkActive(!type.equals("none"));
                if (!type.equals("none")) {
                    NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
                    shadowOf(caps).addTransportType(type.equals("wifi") ? NetworkCapabilities.TRANSPORT_WIFI
                            : type.equals("cellular") ? NetworkCapabilities.TRANSPORT_CELLULAR : NetworkCapabilities.TRANSPORT_ETHERNET);
                    shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
                }
                app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                return true;
            }
            case "boot": { // boot: the phone restarts (services and notifications are gone) and boots
                for (Map.Entry<String, ServiceController<? extends Service>> e : new ArrayList<>(services.entrySet())) {
                    System.out.println("  service stopped " + e.getKey() + " (reboot)");
                    services.remove(e.getKey());
                    destroy(e.getKey(), e.getValue());
                }
                app.getSystemService(NotificationManager.class).cancelAll();
                app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
                return true;
            }
            case "ringer": {
                AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
                audio.setRingerMode(RINGER_MODES.indexOf(String.valueOf(args.get(0))));
                audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, ((Number) args.get(1)).intValue(), 0);
                return true;
            }
            case "dnd": {
                NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
                shadowOf(manager).setNotificationPolicyAccessGranted(true);
                manager.setInterruptionFilter(FILTERS.indexOf(String.valueOf(args.get(0))));
                shadowOf(manager).setNotificationPolicyAccessGranted(args.contains("granted"));
                return true;
            }
            case "nfc-reader":
                shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled("on".equals(args.get(0)));
                return true;
            case "screen":
                shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive("on".equals(args.get(0)));
                return true;
            case "notify": {
                NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.createNotificationChannel(new NotificationChannel("push", "Push", NotificationManager.IMPORTANCE_DEFAULT));
                manager.notify(((Number) args.get(0)).intValue(), new Notification.Builder(app, "push")
                        .setSmallIcon(android.R.drawable.ic_dialog_info).setContentTitle(String.valueOf(args.get(1))).build());
                return true;
            }
            case "watch": // watch "PATH" "data": a message from the paired watch to Play services' listeners
                ShadowWearable.message(String.valueOf(args.get(0)), String.valueOf(args.get(1)).getBytes());
                return true;
            case "watch-pair": // watch-pair ID "Name" [nocapability]: a watch is paired (again) and in reach
                ShadowWearable.pair(String.valueOf(args.get(0)), String.valueOf(args.get(1)), !args.contains("nocapability"));
                return true;
            case "watch-away": // watch-away ID: the paired watch goes out of reach
                ShadowWearable.away(String.valueOf(args.get(0)));
                return true;
            case "sensors":
                for (Object name : args) {
                    shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
                            .addSensor(ShadowSensor.newInstance(SENSOR_TYPES.get(String.valueOf(name))));
                }
                return true;
            case "accel":
                sensorReading(Sensor.TYPE_ACCELEROMETER, args);
                return true;
            case "tilt": {
                double r = Math.toRadians(((Number) args.get(0)).doubleValue());
                for (int i = 0; i < 2; i++) {
                    sensorReading(Sensor.TYPE_MAGNETIC_FIELD, List.of(0, 20, -40));
                    sensorReading(Sensor.TYPE_ACCELEROMETER, List.of(0, 9.81 * Math.cos(r), 9.81 * Math.sin(r)));
                }
                return true;
            }
            case "headset": {
                boolean in = ((Number) args.get(0)).intValue() == 1;
                shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setOutputDevices(in
                        ? List.of(AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADSET).build())
                        : List.of());
                app.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", in ? 1 : 0)
                        .putExtra("name", "Headset"));
                return true;
            }
            case "charger": {
                String kind = String.valueOf(args.get(0));
                int plugged = kind.equals("ac") ? BatteryManager.BATTERY_PLUGGED_AC
                        : kind.equals("usb") ? BatteryManager.BATTERY_PLUGGED_USB : 0;
                app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
                app.sendBroadcast(new Intent(plugged == 0 ? Intent.ACTION_POWER_DISCONNECTED : Intent.ACTION_POWER_CONNECTED));
                return true;
            }
            case "shutdown": {
                int requests = server == null ? 0 : server.received().size();
                System.out.println("  device service told " + DeviceServiceProvider.getService()
                        .shutdown(((Number) args.get(0)).intValue()) + " listener(s)");
                awaitNetwork(() -> server != null && server.received().size() > requests);
                return true;
            }
            case "server":
                if (args.isEmpty()) {
                    server = new LoneWorkerServer();
                    PreferencesStore.setItem(app, GeoLocationApi.SERVER_URL_KEY, server.url());
                    System.out.println("  server at " + server.url());
                } else {
                    server.knowLocation(String.valueOf(args.get(1)), String.valueOf(args.get(2)));
                }
                return true;
            case "press": {
                for (StatusBarNotification sbn : app.getSystemService(NotificationManager.class).getActiveNotifications()) {
                    if (sbn.getId() == ((Number) args.get(0)).intValue()) {
                        Notification n = sbn.getNotification();
                        (args.size() > 1 ? n.actions[((Number) args.get(1)).intValue()].actionIntent : n.contentIntent).send();
                    }
                }
                return true;
            }
            case "storage":
                PreferencesStore.setItem(app, String.valueOf(args.get(0)), JsBridge.json(args.get(1)));
                return true;
            case "api":
                api(String.valueOf(args.get(0)), args.subList(1, args.size()));
                return true;
            default:
                return false;
        }
    }

    private static final Map<String, Integer> SENSOR_TYPES = Map.of("accelerometer", Sensor.TYPE_ACCELEROMETER,
            "magnetic", Sensor.TYPE_MAGNETIC_FIELD, "rotation", Sensor.TYPE_GAME_ROTATION_VECTOR);
    private LoneWorkerServer server;
    private int reportedRequests;

    private void sensorReading(int type, List<Object> values) {
        SensorManager manager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = manager.getDefaultSensor(type);
        if (sensor == null) {
            System.out.println("  (no such sensor on this phone)");
            return;
        }
        float[] v = new float[3];
        for (int i = 0; i < 3; i++) {
            v[i] = ((Number) values.get(i)).floatValue();
        }
        shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(v).build());
    }

    /** Runs the main looper (where REST answers arrive) until done, for at most 5 s. */
    private static void awaitNetwork(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (int i = 0; i < 20; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void api(String call, List<Object> args) throws Exception {
        List<String> answer = new ArrayList<>();
        retrofit2.Callback<Object> print = new retrofit2.Callback<Object>() {
            @Override
            public void onResponse(retrofit2.Call<Object> c, retrofit2.Response<Object> response) {
                answer.add("= HTTP " + response.code() + " " + new com.google.gson.Gson().toJson(response.body()));
            }

            @Override
            public void onFailure(retrofit2.Call<Object> c, Throwable t) {
                answer.add("! failure " + t);
            }
        };
        switch (call) {
            case "sendEvent": {
                LoneWorkingEventDTO event = new LoneWorkingEventDTO();
                event.setValviRoEvent(String.valueOf(args.get(0)));
                event.setUuid(String.valueOf(args.get(1)));
                enqueue(GeoLocationApi.getService(app).sendEvent(event), print);
                break;
            }
            case "sendLocationUpdate": {
                LocationDataDTO location = new LocationDataDTO();
                location.setLocationType(String.valueOf(args.get(0)));
                location.setLocationValue(String.valueOf(args.get(1)));
                location.setTimestamp(System.currentTimeMillis());
                GeoLocationApi.getLocationService(app).sendLocationUpdate(location).enqueue(
                        new GeoLocationApiClient.SendLocationCallback("GeoLocationApiClient") {
                            @Override
                            public void onResponse(retrofit2.Call<Map<String, String>> c, retrofit2.Response<Map<String, String>> r) {
                                answer.add("= HTTP " + r.code() + " " + r.body());
                            }

                            @Override
                            public void onFailure(retrofit2.Call<Map<String, String>> c, Throwable t) {
                                super.onFailure(c, t);
                                for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GeoLocationApiClient")) {
                                    answer.add("! callback: " + item.msg);
                                }
                                ShadowLog.clear();
                            }
                        });
                break;
            }
            case "refreshToken": {
                RefreshTokenRequestDTO request = new RefreshTokenRequestDTO();
                request.setRefreshToken(args.isEmpty() ? server.issueRefreshToken() : String.valueOf(args.get(0)));
                enqueue(GeoLocationApi.getUserService(app).refreshToken(request), print);
                break;
            }
            default:
                throw new IllegalArgumentException("Unknown api call " + call);
        }
        awaitNetwork(() -> !answer.isEmpty());
        for (String a : answer) {
            System.out.println(a);
        }
    }

    @SuppressWarnings("unchecked")
    private static void enqueue(retrofit2.Call<?> call, retrofit2.Callback<Object> callback) {
        ((retrofit2.Call<Object>) call).enqueue(callback);
    }

    private void reportServer() {
        if (server == null) {
            return;
        }
        List<LoneWorkerServer.Received> received = server.received();
        for (; reportedRequests < received.size(); reportedRequests++) {
            System.out.println("  server got " + received.get(reportedRequests));
        }
    }

    private static final List<String> RINGER_MODES = Arrays.asList("silent", "vibrate", "normal");
    private static final List<String> FILTERS = Arrays.asList("unknown", "all", "priority", "none", "alarms");

    /** Prints the ringer, notification volume, do-not-disturb, NFC reader, latest wake lock and dialog as they change. */
    private void reportPhone() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        NfcAdapter nfc = NfcAdapter.getDefaultAdapter(app);
        String now = "ringer=" + RINGER_MODES.get(audio.getRingerMode())
                + " volume=" + audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION) + "/" + audio.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION)
                + " dnd=" + FILTERS.get(manager.getCurrentInterruptionFilter())
                + " nfc=" + (nfc.isEnabled() ? "on" : "off") + (shadowOf(nfc).getEnabledActivity() == null ? "" : " (foreground dispatch)");
        if (!now.equals(phone)) {
            System.out.println("  phone " + now);
            phone = now;
        }
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        String held = lock == null ? null : shadowOf(lock).getTag() + (lock.isHeld() ? " held" : " released");
        if (held != null && !held.equals(wakeLock)) {
            System.out.println("  wake lock " + held);
            wakeLock = held;
        }
        android.app.Dialog latest = ShadowDialog.getLatestDialog();
        String shown = latest == null ? null : latest.isShowing() ? "shown" : "gone";
        if (shown != null && !shown.equals(dialog)) {
            System.out.println("  dialog " + shown);
            dialog = shown;
        }
    }

    /** Splits the arguments at spaces outside quotes and brackets; a word that is no JSON value is a string. */
    private static List<Object> parseArgs(String text) {
        List<Object> args = new ArrayList<>();
        StringBuilder token = new StringBuilder();
        boolean quoted = false;
        int depth = 0;
        for (int i = 0; i <= text.length(); i++) {
            char c = i < text.length() ? text.charAt(i) : ' ';
            if (quoted) {
                token.append(c);
                if (c == '\\' && i + 1 < text.length()) {
                    token.append(text.charAt(++i));
                } else if (c == '"') {
                    quoted = false;
                }
                continue;
            }
            if (Character.isWhitespace(c) && depth == 0) {
                if (token.length() > 0) {
                    args.add(parseToken(token.toString()));
                    token.setLength(0);
                }
                continue;
            }
            quoted = c == '"';
            depth += c == '[' || c == '{' ? 1 : c == ']' || c == '}' ? -1 : 0;
            token.append(c);
        }
        return args;
    }

    private static Object parseToken(String token) {
        try {
            JsonReader reader = new JsonReader(new StringReader(token));
            reader.setLenient(true);
            Object value = readValue(reader);
            if (reader.peek() == JsonToken.END_DOCUMENT) {
                return value;
            }
        } catch (IOException | IllegalStateException e) {
            // not JSON: the word itself
        }
        return token;
    }

    private static Object readValue(JsonReader reader) throws IOException {
        switch (reader.peek()) {
            case BEGIN_ARRAY: {
                List<Object> list = new ArrayList<>();
                reader.beginArray();
                while (reader.hasNext()) {
                    list.add(readValue(reader));
                }
                reader.endArray();
                return list;
            }
            case BEGIN_OBJECT: {
                Map<String, Object> map = new LinkedHashMap<>();
                reader.beginObject();
                while (reader.hasNext()) {
                    map.put(reader.nextName(), readValue(reader));
                }
                reader.endObject();
                return map;
            }
            case NUMBER:
                return reader.nextDouble();
            case BOOLEAN:
                return reader.nextBoolean();
            case NULL:
                reader.nextNull();
                return null;
            default:
                return reader.nextString();
        }
    }

    /** Lets time pass in steps of at most a second, running what falls due. */
    private void passTime(long millis) throws Exception {
        long end = SystemClock.uptimeMillis() + millis;
        while (SystemClock.uptimeMillis() < end) {
            long step = Math.min(1000, end - SystemClock.uptimeMillis());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            waited += step;
            settle();
        }
    }

    /** Runs the main looper and the started services until nothing more happens. */
    private void settle() throws InterruptedException {
        int quiet = 0;
        while (quiet < 3) {
            shadowOf(Looper.getMainLooper()).idle();
            if (fireAlarms() | runServices()) {
                quiet = 0;
            } else {
                quiet++;
                Thread.sleep(10);
            }
        }
        reportNotifications();
        reportAlarms();
        reportPhone();
        reportServer();
    }

    private boolean runServices() {
        ShadowApplication shadowApp = shadowOf(app);
        boolean any = false;
        Intent intent;
        while ((intent = shadowApp.getNextStartedService()) != null) {
            any = true;
            String name = serviceName(intent);
            System.out.println("  service started " + name + describe(intent));
            if (name == null) {
                continue;
            }
            try {
                ServiceController<? extends Service> controller = services.get(name);
                if (controller == null) {
                    controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                    services.put(name, controller);
                } else {
                    controller.withIntent(intent);
                }
                controller.startCommand(0, ++startId);
            } catch (Throwable t) {
                System.out.println("! service " + name + " failed: " + t);
                services.remove(name);
            }
        }
        // Stops after the starts queued before them, as Android handles them in order.
        while ((intent = shadowApp.getNextStoppedService()) != null) {
            String name = serviceName(intent);
            ServiceController<? extends Service> running = name == null ? null : services.remove(name);
            if (running != null) {
                System.out.println("  service stopped " + name);
                destroy(name, running);
                any = true;
            }
        }
        for (Map.Entry<String, ServiceController<? extends Service>> e : new ArrayList<>(services.entrySet())) {
            if (shadowOf(e.getValue().get()).isStoppedBySelf()) {
                System.out.println("  service stopped " + e.getKey() + " (stopSelf)");
                services.remove(e.getKey());
                destroy(e.getKey(), e.getValue());
                any = true;
            }
        }
        return any;
    }

    private static void destroy(String name, ServiceController<? extends Service> controller) {
        try {
            controller.destroy();
        } catch (Throwable t) {
            System.out.println("! service " + name + " failed on destroy: " + t);
        }
    }

    private String serviceName(Intent intent) {
        if (intent.getComponent() != null) {
            return intent.getComponent().getClassName();
        }
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        return info == null ? null : info.serviceInfo.name;
    }

    private static String describe(Intent intent) {
        return (intent.getAction() == null ? "" : " action=" + intent.getAction())
                + (intent.getExtras() == null ? "" : " extras=" + JsBridge.json(intent.getExtras()));
    }

    private void reportNotifications() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Set<String> gone = new HashSet<>(notifications.keySet());
        for (StatusBarNotification sbn : manager.getActiveNotifications()) {
            String key = "#" + sbn.getId() + (sbn.getTag() == null ? "" : " tag=" + sbn.getTag());
            Bundle extras = sbn.getNotification().extras;
            String text = "channel=" + sbn.getNotification().getChannelId()
                    + " title=" + extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " text=" + extras.getCharSequence(Notification.EXTRA_TEXT)
                    + (extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES) == null ? ""
                    : " lines=" + java.util.Arrays.toString(extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)))
                    + " actions=" + (sbn.getNotification().actions == null ? 0 : sbn.getNotification().actions.length);
            gone.remove(key);
            if (!text.equals(notifications.put(key, text))) {
                System.out.println("  notification " + key + " " + text);
            }
        }
        for (String key : gone) {
            notifications.remove(key);
            System.out.println("  notification " + key + " removed");
        }
    }

    /**
     * The alarm manager's clock for an alarm: the app reads the wall clock (RTC) from the JVM's
     * System.currentTimeMillis(), which does not move with the looper clock, so the time waited
     * since the alarm was set is added to it.
     */
    private long now(ShadowAlarmManager.ScheduledAlarm alarm) {
        return alarm.type == AlarmManager.RTC || alarm.type == AlarmManager.RTC_WAKEUP
                ? System.currentTimeMillis() + waited - alarms.get(alarm) : SystemClock.elapsedRealtime();
    }

    /** Fires the alarms that are due, as the alarm manager would. */
    private boolean fireAlarms() {
        ShadowAlarmManager alarmManager = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        boolean any = false;
        reportAlarms();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarmManager.getScheduledAlarms()) {
            if (alarm.triggerAtTime <= now(alarm)) {
                System.out.println("  alarm fired" + alarmTarget(alarm));
                alarms.remove(alarm);
                alarmManager.fireAlarm(alarm);
                any = true;
            }
        }
        return any;
    }

    private void reportAlarms() {
        AlarmManager manager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = shadowOf(manager).getScheduledAlarms();
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            if (!alarms.containsKey(alarm)) {
                alarms.put(alarm, waited);
                System.out.println("  alarm set in " + (alarm.triggerAtTime - now(alarm)) + " ms"
                        + (alarm.interval > 0 ? " every " + alarm.interval + " ms" : "") + alarmTarget(alarm));
            }
        }
        for (Object gone : new ArrayList<>(alarms.keySet())) {
            if (!scheduled.contains(gone)) {
                alarms.remove(gone);
                System.out.println("  alarm cancelled" + alarmTarget((ShadowAlarmManager.ScheduledAlarm) gone));
            }
        }
    }

    private static String alarmTarget(ShadowAlarmManager.ScheduledAlarm alarm) {
        Intent target = alarm.operation == null ? null : shadowOf(alarm.operation).getSavedIntent();
        return target == null ? "" : " -> " + (target.getComponent() == null ? ""
                : target.getComponent().getClassName()) + describe(target);
    }

    private static void printToJs() {
        for (JsBridge.ToJs toJs : JsBridge.take()) {
            System.out.println("< " + toJs);
        }
    }
}
