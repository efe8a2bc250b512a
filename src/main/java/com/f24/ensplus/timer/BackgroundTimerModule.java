/*
 * Exposes timer functions to JavaScript under the module name "BackgroundTimer". A periodic task
 * is scheduled as a one-shot exact alarm that starts PeriodicBackgroundTaskService, with the task
 * identifier as the intent action and the interval as an extra; that service sets the following
 * alarm on each run. Cancelling rebuilds an equal PendingIntent so AlarmManager can match the
 * pending alarm. scheduleTask is a plain in-process delay that invokes a JS callback once.
 */
package com.f24.ensplus.timer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.io.IOException;

public class BackgroundTimerModule extends ReactContextBaseJavaModule {

    private static final String TAG = BackgroundTimerModule.class.getSimpleName();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public BackgroundTimerModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Builds the PendingIntent used by both scheduling and cancelling. The request code comes from
     * PeriodicBackgroundTaskService.requestCodes, so each known identifier gets its own alarm
     * slot. FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so a
     * new interval takes effect.
     */
    private PendingIntent buildBackgroundTaskServicePendingIntent(String taskIdentifier, final Integer intervalMillis) {
        Intent intent = new Intent(getReactApplicationContext(), PeriodicBackgroundTaskService.class);
        intent.setAction(taskIdentifier);
        intent.putExtra(PeriodicBackgroundTaskService.PERIODIC_INTERVAL, intervalMillis);
        Integer requestCode = PeriodicBackgroundTaskService.requestCodes.get(taskIdentifier);
        if (requestCode == null) {
            Log.e(TAG, "Could not get a known request code for a background task, using default");
            // Every unknown identifier falls back to 999; such alarms are still told apart by the
            // intent action.
            requestCode = 999;
        }
        return PendingIntent.getService(
                getReactApplicationContext(), requestCode, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
        );
    }

    /**
     * The interval passed here does not affect matching, because intent extras are ignored when
     * PendingIntents are compared; only the action and the request code must equal those used when
     * scheduling.
     */
    @ReactMethod
    public void cancelPeriodicTask(String taskIdentifier, final Integer intervalMillis) {
        Log.d(TAG, "Canceling periodic task " + taskIdentifier);
        PendingIntent pendingIntent = buildBackgroundTaskServicePendingIntent(taskIdentifier, intervalMillis);
        AlarmManager alarmManager = (AlarmManager) getReactApplicationContext().getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent);
        }
    }

    @Override
    public String getName() {
        return "BackgroundTimer";
    }

    @ReactMethod
    public void schedulePeriodicTask(final int intervalMillis, final String taskIdentifier) throws IOException {
        PendingIntent pendingIntent = buildBackgroundTaskServicePendingIntent(taskIdentifier, intervalMillis);

        AlarmManager alarmManager = (AlarmManager) getReactApplicationContext()
                .getSystemService(Context.ALARM_SERVICE);

        if (alarmManager != null) {
            // Sets only the first run, intervalMillis from now in wall-clock time, and wakes the
            // device even when idle; e.g. 60000 fires one minute later, after which the service
            // reschedules itself.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + intervalMillis, pendingIntent);
        }
    }

    @ReactMethod
    public void scheduleTask(final int timeout, final Callback callback) {
        final Runnable r = new Runnable() {
            public void run() {
                callback.invoke();
            }
        };

        // Handler without arguments uses the Looper of the calling thread; the callback runs once,
        // after timeout milliseconds.
        new Handler().postDelayed(r, timeout);
    }
}
