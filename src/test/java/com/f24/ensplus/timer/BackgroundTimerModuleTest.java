/*
 * Tests the BackgroundTimer bridge module. Periodic tasks are scheduled as alarms whose intent
 * starts PeriodicBackgroundTaskService. That service starts BackgroundHeadlessService, which sends
 * the JS task, and the alarm is armed again. One-shot timers fire a JS callback after their delay.
 * Alarms are read from the shadow AlarmManager, and services are driven by hand in the order the
 * app would start them.
 */
package com.f24.ensplus.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.facebook.react.bridge.JsBridge;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;

import services.ServicesPackage;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTimerModuleTest {
    private static final String TASK = "de.btdalarm.mobile.network_monitoring_task";
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
    /**
     * A fresh host for each test instance, since JUnit creates one per test.
     */
    private final JsBridge bridge = JsBridge.start(new ReactApplicationContext(app), new ServicesPackage());

    /**
     * Checks that the next alarm is due the given number of milliseconds from now, within 100 ms.
     * It then returns the intent stored in its PendingIntent.
     */
    private Intent nextAlarm(long inMillis) {
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(System.currentTimeMillis() + inMillis, alarm.triggerAtTime, 100);
        return shadowOf(alarm.operation).getSavedIntent();
    }

    @Test
    public void periodicTaskStartsItsJsTaskAndRearmsItsAlarm() throws Exception {
        bridge.call("BackgroundTimer", "schedulePeriodicTask", 60000, TASK);
        Intent fired = nextAlarm(60000);
        assertEquals(TASK, fired.getAction());

        // Delivers the alarm's intent as the system would.
        Robolectric.buildService(PeriodicBackgroundTaskService.class, fired).create().startCommand(0, 1);

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BackgroundHeadlessService.class.getName(), started.getComponent().getClassName());
        // The started intent is passed on unchanged, so the headless service gets the task
        // identifier the periodic service put in.
        Robolectric.buildService(BackgroundHeadlessService.class, started).create().startCommand(0, 1);
        assertEquals("task PeriodicBackgroundTask {\"taskIdentifier\":\"" + TASK + "\"}",
                JsBridge.take().get(0).toString());
        // After one run the same task is armed again for another 60 s.
        assertEquals(TASK, nextAlarm(60000).getAction());

        bridge.call("BackgroundTimer", "cancelPeriodicTask", TASK, 60000);
        // Cancelling removes every alarm, so the 5 s schedule that follows is the only one.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        bridge.call("BackgroundTimer", "schedulePeriodicTask", 5000, TASK);
        // The alarm carries its own interval, 5000 ms here.
        assertEquals(5000, nextAlarm(5000).getIntExtra(PeriodicBackgroundTaskService.PERIODIC_INTERVAL, -1));
    }

    @Test
    public void scheduledTaskCallsBackOnceAfterItsTime() throws Exception {
        bridge.call("BackgroundTimer", "scheduleTask", 1500);
        // At 1499 ms of the 1500 ms delay nothing has fired. The native-modules looper is idled as
        // well, because the callback runs there.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1499));
        shadowOf(bridge.getNativeModulesLooper()).idle();
        assertTrue(JsBridge.take().isEmpty());
        // One more millisecond reaches 1500 ms, and the callback arrives once, with no arguments.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        shadowOf(bridge.getNativeModulesLooper()).idle();
        assertEquals("callback BackgroundTimer.scheduleTask []", JsBridge.take().get(0).toString());
    }
}
