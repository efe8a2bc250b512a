/*
 * Runs one iteration of a periodic background task each time an alarm starts it. onStartCommand
 * accepts only intents whose action is an allowed task identifier. It enters the foreground with a
 * notification, starts BackgroundHeadlessService with the identifier and sleeps 3 seconds. It then
 * sets the next exact alarm for the same intent using its interval extra, and stops. Each alarm is
 * one-shot, so the chain ends as soon as rescheduling fails.
 */
package com.f24.ensplus.timer;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.facebook.react.HeadlessJsTaskService;

import de.btdalarm.mobile.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.notification.MonitoringNotifier;

public class PeriodicBackgroundTaskService extends Service {
    /**
     * Shared with BackgroundTimerModule, which builds its PendingIntents from the same codes;
     * changing a value means alarms already set under the old code can no longer be cancelled.
     */
    public static final Map<String, Integer> requestCodes = new HashMap<>();

    static {
        requestCodes.put("de.btdalarm.mobile.lone_worker_monitoring_task", 11);
        requestCodes.put("de.btdalarm.mobile.network_monitoring_task", 22);
        requestCodes.put("de.btdalarm.mobile.send_location_after_an_hour", 33);
    }

    /**
     * Checked in onStartCommand; its entries equal the keys of requestCodes, so every allowed task
     * can also be rescheduled.
     */
    private static final List<String> allowedTaskIds = new ArrayList<>(Arrays.asList(
            "de.btdalarm.mobile.lone_worker_monitoring_task",
            "de.btdalarm.mobile.network_monitoring_task",
            "de.btdalarm.mobile.send_location_after_an_hour"
            )
    );

    /**
     * Extra key holding the interval in milliseconds as an int; readers use -1 as the default to
     * detect a missing value.
     */
    public static final String PERIODIC_INTERVAL = "PERIOD_INTERVAL";
    private static final String TAG = PeriodicBackgroundTaskService.class.getSimpleName();
    private MonitoringNotifier notificationBuilder;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Creates the notifier lazily, once per service instance; clearNotification depends on this
     * having run first.
     */
    private Notification buildNotification() {
        if (notificationBuilder == null) {
            notificationBuilder = new MonitoringNotifier(this);
        }
        return notificationBuilder.withService(getString(R.string.periodig_task)).getNotification();
    }

    private void handleTask(Intent intent) {
        if (intent.getAction() != null) {
            startHeadlessTask(intent.getAction());
            // Blocks onStartCommand's thread for 3 seconds after starting the headless task,
            // before the next alarm is set and the service stops.
            pause();
        }
    }

    private void pause() {
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            Log.i(TAG, "Timeout interrupted");
        }
    }

    /**
     * Precondition: buildNotification must have run, otherwise notificationBuilder is still null.
     */
    private void clearNotification() {
        notificationBuilder.showNotification();
    }

    private void rescheduleNextRun(Intent intent) {
        Integer requestCode = requestCodes.get(intent.getAction());
        if (requestCode == null) {
            Log.e(TAG, "Could not reschedule next iteration! Could not resolve request code for:" + intent.getAction());
            return;
        }
        // Using the same intent and request code reproduces the PendingIntent built by
        // BackgroundTimerModule, so a later cancelPeriodicTask still matches it and the interval
        // extra is carried into the next run.
        PendingIntent pendingIntent = PendingIntent.getService(
                getApplicationContext(),
                requestCode,
                intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
        );

        AlarmManager alarmManager = (AlarmManager) getApplicationContext()
                .getSystemService(Context.ALARM_SERVICE);
        int intervalMillis = intent.getIntExtra(PERIODIC_INTERVAL, -1);

        // An interval of 0 schedules an immediate next run; a missing extra gives -1, which stops
        // the chain with an error log.
        if (alarmManager != null && intervalMillis >= 0) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + intervalMillis, pendingIntent);
        } else {
            Log.e(TAG, "Could not reschedule next iteration! Interval:" + intervalMillis + " alarmManager:" + alarmManager);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or a null or unknown action, falls through to the log branch, since
        // contains finds no match for either.
        String action = "";
        if (intent != null) {
            action = intent.getAction();
        }
        if (intent != null && allowedTaskIds.contains(action)) {
            int intervalMillis = intent.getIntExtra(PERIODIC_INTERVAL, -1);
            Log.d(TAG, "Started periodic task with id:" + action + " and interval:" + intervalMillis);
            Notification notification = buildNotification();
            // Foreground is entered before the blocking work, using notification id 4.
            startForeground(4, notification);
            handleTask(intent);
            rescheduleNextRun(intent);
            clearNotification();
            stopSelf();
        } else {
            Log.d(TAG, "onStartCommand: intent null or not contained in allowed list: "  + action);
        }
        // START_NOT_STICKY keeps the system from recreating the service after it is killed; the
        // next run relies solely on the alarm.
        return Service.START_NOT_STICKY;
    }

    private void startHeadlessTask(String taskIdentifier) {
        // Construct an intent that will start the headless JS service
        Intent intent = new Intent(this, BackgroundHeadlessService.class);
        // Pass the task identifier on to the headless task
        Bundle bundle = new Bundle();
        // This key reaches JavaScript as the task argument through Arguments.fromBundle in
        // BackgroundHeadlessService.
        bundle.putString("taskIdentifier", taskIdentifier);
        intent.putExtras(bundle);
        // Start the service

        startService(intent);
        // Holds HeadlessJsTaskService's wake lock so the device stays awake while the JS task
        // starts.
        HeadlessJsTaskService.acquireWakeLockNow(this);
    }
}
