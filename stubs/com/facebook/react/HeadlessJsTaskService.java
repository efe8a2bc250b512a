// Stand-in for React Native's HeadlessJsTaskService: a service that starts the JS task its
// subclass's getTaskConfig names, with the intent's data, through the app's React instance
// (created if needed). JS here never reports a task finished, so each task ends at its timeout;
// the service stops itself when no task is left.
package com.facebook.react;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;

import com.facebook.react.bridge.JsBridge;
import com.facebook.react.jstasks.HeadlessJsTaskConfig;

public abstract class HeadlessJsTaskService extends Service {
    private static PowerManager.WakeLock wakeLock;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int runningTasks;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        HeadlessJsTaskConfig config = getTaskConfig(intent);
        if (config != null) {
            startTask(config);
            return START_REDELIVER_INTENT;
        }
        return START_NOT_STICKY;
    }

    protected HeadlessJsTaskConfig getTaskConfig(Intent intent) {
        return null;
    }

    protected void startTask(HeadlessJsTaskConfig config) {
        acquireWakeLockNow(this);
        if (getApplication() instanceof ReactApplication) {
            ReactInstanceManager manager = getReactNativeHost().getReactInstanceManager();
            if (!config.isAllowedInForeground() && manager.isHostResumed()) {
                throw new IllegalStateException("Tried to start task " + config.getTaskKey()
                        + " while in foreground, but this is not allowed.");
            }
            manager.createReactContextInBackground();
            manager.getCurrentReactContext().getBridge().startHeadlessTask(config);
        } else {
            // Stand-in only: under a test's plain Application there is no React host; the task
            // still reaches JsBridge's record.
            JsBridge.send("task", config.getTaskKey(), config.getData());
        }
        runningTasks++;
        if (config.getTimeout() > 0) {
            handler.postDelayed(this::onTaskFinished, config.getTimeout());
        }
    }

    private void onTaskFinished() {
        if (--runningTasks == 0) {
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    protected ReactNativeHost getReactNativeHost() {
        return ((ReactApplication) getApplication()).getReactNativeHost();
    }

    /** Holds the CPU awake (one partial wake lock for all tasks) until a service stops. */
    public static synchronized void acquireWakeLockNow(Context context) {
        if (wakeLock == null || !wakeLock.isHeld()) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    HeadlessJsTaskService.class.getCanonicalName());
            wakeLock.setReferenceCounted(false);
            wakeLock.acquire();
        }
    }
}
