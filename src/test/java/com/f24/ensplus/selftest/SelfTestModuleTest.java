/*
 * Checks the SelfTest bridge module's device checks by changing Robolectric's battery, audio,
 * sensor and broadcast state and reading what the module sends to JS. Module methods answer from
 * another thread, so next() polls the bridge's record and idles the main looper until a message
 * appears. Each test starts a fresh host from an empty record.
 */
package com.f24.ensplus.selftest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Looper;

import com.facebook.react.bridge.JsBridge;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SelfTestModuleTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private JsBridge bridge;

    @Before
    public void startHost() {
        // Clears earlier tests' messages, so next() reads only this test's answer.
        JsBridge.clear();
        bridge = JsBridge.start(new ReactApplicationContext(app), new SelfTestPackage());
    }

    /** The first message to JS, once one has come (module methods run on another thread). */
    private static String next() throws InterruptedException {
        // Polls for up to 300 × 10 ms = 3 s and idles the main looper each round, so results
        // posted there are delivered too.
        for (int i = 0; i < 300 && JsBridge.record().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        List<JsBridge.ToJs> sent = JsBridge.take();
        // "nothing" stands in for no answer, so a missing answer fails as a readable mismatch.
        return sent.isEmpty() ? "nothing" : sent.get(0).toString();
    }

    private String toJs(String method, Object... args) throws Exception {
        bridge.call("SelfTest", method, args);
        return next();
    }

    @Test
    public void chargerCheckReadsThePluggedStateOfTheBattery() throws Exception {
        // Sent sticky, so the battery state is still there when the check reads it later.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
        assertEquals("resolve SelfTest.checkChargerPluggedIn true", toJs("checkChargerPluggedIn"));
    }

    @Test
    public void earphoneCheckFindsAWiredHeadset() throws Exception {
        // With no output devices set, the check resolves false. Adding a wired headset then flips
        // it to true.
        assertEquals("resolve SelfTest.checkEarphonePluggedIn false", toJs("checkEarphonePluggedIn"));
        shadowOf(app.getSystemService(AudioManager.class)).setOutputDevices(List.of(
                AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADSET).build()));
        assertEquals("resolve SelfTest.checkEarphonePluggedIn true", toJs("checkEarphonePluggedIn"));
    }

    @Test
    public void manDownCheckResolvesOnATiltAndRejectsWithoutSensors() throws Exception {
        // Without an accelerometer and a magnetic field sensor the check rejects before listening.
        assertEquals("reject SelfTest.checkManDownDetection {\"code\":\"EUNSPECIFIED\",\"message\":\"Man down detection could not be started, required sensors are missing\"}",
                toJs("checkManDownDetection", 45, 0, 5));
        ShadowSensorManager sensors = shadowOf(app.getSystemService(SensorManager.class));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        sensors.addSensor(accelerometer);
        sensors.addSensor(magnetic);
        bridge.call("SelfTest", "checkManDownDetection", 45, 0, 5);
        // Two rounds of magnetometer-then-accelerometer readings, with gravity along z, give the
        // check the orientation input it needs to resolve.
        for (int i = 0; i < 2; i++) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnetic).setValues(new float[]{0, 20, -40}).build());
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{0, 0, 9.81f}).build());
        }
        assertEquals("resolve SelfTest.checkManDownDetection null", next());
    }

    @Test
    public void noMovementCheckRejectsWhenNothingIsDetectedInTime() throws Exception {
        shadowOf(app.getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // The last argument is 5, and the test advances the main looper by exactly 5 s with no
        // sensor events, so the check times out and rejects.
        bridge.call("SelfTest", "checkNoMovementDetection", 3, 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("reject SelfTest.checkNoMovementDetection {\"code\":\"EUNSPECIFIED\",\"message\":\"No movement event not detected\"}", next());
    }

    @Test
    public void cablePlugCheckResolvesOnAListedPlugEvent() throws Exception {
        bridge.call("SelfTest", "checkCablePlugDetection", List.of("CHARGER_PLUG_IN", "EARPHONE_PLUG_OUT"), 5);
        // Headset state 1 is a plug-in, which is not in the listed events, so nothing may reach
        // JS.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        shadowOf(Looper.getMainLooper()).idle();
        // record() looks without removing, so it can check that nothing arrived before the next
        // event.
        assertEquals(List.of(), JsBridge.record());
        // State 0 is a plug-out, which matches EARPHONE_PLUG_OUT and resolves the check.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        assertEquals("resolve SelfTest.checkCablePlugDetection null", next());
    }
}
