/*
 * Drives the "ValviRo" module end to end under Robolectric. Each test calls module methods through
 * Host, feeds simulated sensor readings, broadcasts, alarms or camera state, and moves the clock.
 * It then checks notifications, the logged JS tasks and events, and which services are still
 * running. Host is built with the test instance, so each test starts from a fresh module, and the
 * @After method destroys whatever services remain.
 */
package com.f24.ensplus.valviro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.List;

import api.GeoLocationApi;
import deviceconnection.DeviceServiceProvider;
import loneworkerserver.LoneWorkerServer;
import platform.PreferencesStore;
import platform.ValviRoPreferences;

@RunWith(RobolectricTestRunner.class)
public class ValviRoModuleTest {

    private final Host host = new Host();
    /**
     * Sensors must be added to this shadow before a detection starts; with none added the module
     * reports a missing sensor instead.
     */
    private final ShadowSensorManager sensors = shadowOf(host.app.getSystemService(SensorManager.class));

    public ValviRoModuleTest() throws Exception {
    }

    @After
    public void stopServices() {
        host.close();
    }

    private Sensor sensor(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        sensors.addSensor(sensor);
        return sensor;
    }

    /**
     * Delivers one reading to every registered listener, then settles so any service start or JS
     * task it causes is logged.
     */
    private void send(Sensor sensor, float x, float y, float z) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[]{x, y, z}).build());
        host.settle();
    }

    /**
     * Reads the first inbox line when the notification has text lines, otherwise its plain text;
     * the notification must be showing.
     */
    private String text(int id) {
        android.os.Bundle extras = host.notification(id).getNotification().extras;
        CharSequence[] lines = extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        return String.valueOf(lines != null ? lines[0] : extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void loneWorkingCountsDownInSecondsWarnsAndStops() throws Exception {
        // With a first argument of 1 the countdown runs one minute: after 1 s the notification
        // reads 0:00:59.
        host.call("startLoneWorking", 1, true, 1, 20000);
        host.passTime(1000);
        assertTrue(text(4).startsWith("Lone working: 0:00:59 remaining"));
        // At 39 s there is no elapsed warning yet and at 41 s there is, so it comes 20 s before
        // the minute ends, matching the last argument 20000.
        host.passTime(38000);
        assertNull(host.notification(3));
        host.passTime(2000);
        assertEquals("Lone working time has elapsed", text(3));
        // At 61 s the session has ended: one STOP task and no service left.
        host.passTime(20000);
        assertEquals(List.of("task STOP"), host.take());
        assertTrue(host.services.isEmpty());
    }

    @Test
    public void aSecondStartIsNotEndedByTheFirstCountdown() throws Exception {
        host.call("startLoneWorking", 1, false, 1, 30000);
        // The first one-minute session would end at 60 s; the second starts at 30 s, so at 65 s
        // nothing may have been stopped and the service must still run.
        host.passTime(30000);
        host.call("startLoneWorking", 2, false, 1, 30000);
        host.passTime(35000);
        assertEquals(List.of(), host.take());
        assertTrue(host.services.containsKey(ValviRoService.class));
    }

    @Test
    public void aDeviceShutdownDuringASessionIsSentToTheServer() throws Exception {
        LoneWorkerServer server = new LoneWorkerServer();
        // Points the module at the local server and stores a session uuid so the shutdown event
        // can name it.
        PreferencesStore.setItem(host.app, GeoLocationApi.SERVER_URL_KEY, server.url());
        PreferencesStore.setItem(host.app, "CURRENT_LONE_WORKING_SESSION", "{\"uuid\":\"s-1\"}");
        host.call("startLoneWorking", 60, false, 1, 30000);

        assertEquals(1, DeviceServiceProvider.getService().shutdown(10));
        // The shutdown is reported off the main thread, so this polls for up to 3 s (300 × 10 ms),
        // settling each time, until STOP is logged.
        for (int i = 0; i < 300 && !host.log.contains("task STOP"); i++) {
            Thread.sleep(10);
            host.settle();
        }
        server.stop();
        assertEquals("POST /api/lone-worker-protection/event {\"valviRoEvent\":\"SHUT_DOWN\",\"uuid\":\"s-1\"}",
                server.received().get(0).toString());
        assertEquals(List.of("task STOP"), host.take());
        assertTrue(host.services.isEmpty());
    }

    @Test
    public void aMissingSensorReachesJsDuringASession() throws Exception {
        host.call("startLoneWorking", 60, false, 1, 30000);
        host.call("startManDownDetection", 45, 10);
        // No sensors were added, so starting man-down detection during a session reports the
        // missing sensor to JS as an event rather than a task.
        assertEquals(List.of("event missing_sensor {\"missingSensor\":\"MAN_DOWN\"}"), host.take());
        host.call("stopLoneWorking");
        assertTrue(host.services.isEmpty());
    }

    @Test
    public void manDownWarnsWithAPauseThatPausesTheSession() throws Exception {
        Sensor accelerometer = sensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetic = sensor(Sensor.TYPE_MAGNETIC_FIELD);
        host.call("startLoneWorking", 60, true, 1, 30000);
        host.call("startManDownDetection", 45, 0);
        // A flat-device reading (gravity on z) and a field reading, each sent twice; exactly one
        // MAN_DOWN_DETECTED task is expected.
        for (int i = 0; i < 2; i++) {
            send(magnetic, 0, 20, -40);
            send(accelerometer, 0, 0, 9.81f);
        }
        assertEquals(List.of("task MAN_DOWN_DETECTED"), host.take());
        // Kept before the action is fired so its actions can be reached afterwards.
        Notification warning = host.notification(1).getNotification();
        assertEquals("Man down detected", text(1));
        assertTrue(host.services.containsKey(ValviRoWarningService.class));

        // The warning's first action pauses the session and ends the warning service.
        warning.actions[0].actionIntent.send();
        host.settle();
        assertEquals(List.of("task PAUSE"), host.take());
        assertTrue(!host.services.containsKey(ValviRoWarningService.class));
    }

    @Test
    public void manUpIgnoresATiltAndReportsTheReturnUprightOnce() throws Exception {
        Sensor accelerometer = sensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetic = sensor(Sensor.TYPE_MAGNETIC_FIELD);
        host.call("startManUpDetection");
        // The flat readings must not be reported; the two upright readings (8 on y) must give
        // exactly one CANCEL_MAN_DOWN.
        send(magnetic, 0, 20, -40);
        send(accelerometer, 0, 0, 9.81f);
        send(accelerometer, 0, 0, 9.81f);
        send(accelerometer, 0, 8, 0);
        send(accelerometer, 0, 8, 0);
        assertEquals(List.of("task CANCEL_MAN_DOWN"), host.take());
    }

    @Test
    public void noMovementAndFallAreDetectedOnlyWhileStartedAndAnImpactOnlyRightAfterAFreeFall() throws Exception {
        Sensor accelerometer = sensor(Sensor.TYPE_ACCELEROMETER);
        host.call("startNoMovementDetection", 0);
        // With 0 as argument a single still reading is enough for NO_MOVEMENT_DETECTED.
        send(accelerometer, 0, 0, 9.81f);
        host.call("startFallDetection");
        // An impact (30) with no free fall before it is ignored; the low reading (1) followed by
        // an impact counts as the fall.
        send(accelerometer, 0, 0, 30);
        send(accelerometer, 0, 0, 1);
        send(accelerometer, 0, 0, 30);
        assertEquals(List.of("task NO_MOVEMENT_DETECTED", "task FALL_DETECTED"), host.take());

        host.call("startFallDetection");
        // A free fall followed by an impact 1.5 s later must not count, and after stopDetection
        // neither may a quick free fall and impact.
        send(accelerometer, 0, 0, 1);
        host.passTime(1500);
        send(accelerometer, 0, 0, 30);
        host.call("stopDetection", "FALL");
        send(accelerometer, 0, 0, 1);
        send(accelerometer, 0, 0, 30);
        assertEquals(List.of(), host.take());
    }

    @Test
    public void earphonePlugOutIsReportedUntilDetectionStops() throws Exception {
        host.call("startEarphonePlugOutDetection");
        // A plug state of 0 is an unplug; only the one sent before stopDetection may be reported.
        host.app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        host.settle();
        host.call("stopDetection", "CABLE_PULL");
        host.app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        host.settle();
        assertEquals(List.of("task EARPHONE_PLUG_OUT_DETECTED"), host.take());
    }

    @Test
    public void restartDetectionIsAnAlarmThatCanBeCancelled() throws Exception {
        AlarmManager alarms = host.app.getSystemService(AlarmManager.class);
        host.call("scheduleRestartDetection", "NO_MOVEMENT", 10);
        // The scheduled alarm carries the no-movement restart action.
        assertEquals("no_movement_detection_action", shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent().getAction());
        // Here the delay is in minutes: 10 gives about 600000 ms, checked within 1 s.
        assertEquals(600000, shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime - System.currentTimeMillis(), 1000);
        host.call("cancelRestartDetection", "NO_MOVEMENT");
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
    }

    @Test
    public void triggeringFiresAfterItsDelayUnlessCancelled() throws Exception {
        host.call("scheduleTriggering", "MAN_DOWN", 5);
        host.call("scheduleTriggering", "FALL", 5);
        host.call("cancelTriggering", "FALL");
        // The cast passes one null argument rather than a null varargs array; it must leave the
        // MAN_DOWN triggering in place.
        host.call("cancelTriggering", (Object) null);
        // Here the delay is in seconds: 5 gives 5000 ms, and only MAN_DOWN is left to fire.
        host.passTime(5000);
        assertEquals(List.of("task TRIGGER_MAN_DOWN"), host.take());
        host.call("scheduleTriggering", "NO_MOVEMENT", 5);
        host.call("cancelEveryScheduledTriggering");
        host.passTime(5000);
        assertEquals(List.of(), host.take());
    }

    @Test
    public void jsEventsOfTheWarningListRaiseAndClearTheWarning() throws Exception {
        host.call("generateEvent", "PING_FAILED");
        assertEquals(List.of("task PING_FAILED"), host.take());
        // PING_FAILED also raises the warning notification with id 1, and CANCEL_PING_FAILED takes
        // it down again.
        assertEquals("Connection to the server lost", text(1));
        host.call("generateEvent", "CANCEL_PING_FAILED");
        assertNull(host.notification(1));
        host.call("generateEvent", "LOW_BATTERY_LEVEL");
        // LOW_BATTERY_LEVEL raises a warning; removing it must leave no service running.
        host.call("removeWarningNotification");
        assertTrue(host.services.isEmpty());
    }

    @Test
    public void rescueTeamToneAndFlashLight() throws Exception {
        // A camera with id "0" that reports a flash, so the module has one to drive.
        CameraCharacteristics flash = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        ShadowCameraManager camera = shadowOf(host.app.getSystemService(CameraManager.class));
        camera.addCamera("0", flash);
        host.call("playToneForRescueTeam");
        // containsAll, since the order and any further entries are not fixed.
        assertTrue(host.take().containsAll(List.of("event rescue_team null", "task rescue_team")));
        assertEquals("A colleague needs help", text(9999));
        host.call("startFlashLight");
        assertTrue(camera.getTorchMode("0"));
        // One second later the torch is off again.
        host.passTime(1000);
        assertTrue(!camera.getTorchMode("0"));
        host.call("stopFlashLight");
        host.call("removeRescueTeamWarning");
        assertNull(host.notification(9999));
    }

    @Test
    public void wasAppLaunchedByConsumesTheLaunchEvent() throws Exception {
        // Stores a launch event as the app would on a launch it caused.
        ValviRoPreferences.getPreferencesEditor(host.app).putString("launch_event", "time_elapsed").commit();
        host.call("wasAppLaunchedBy", "rescue_team");
        host.call("wasAppLaunchedBy", "time_elapsed");
        host.call("wasAppLaunchedBy", "time_elapsed");
        // Only the stored event matches, and the first match consumes it, so asking again answers
        // false.
        assertEquals(List.of("resolve ValviRo.wasAppLaunchedBy false", "resolve ValviRo.wasAppLaunchedBy true",
                "resolve ValviRo.wasAppLaunchedBy false"), host.take());
    }
}
