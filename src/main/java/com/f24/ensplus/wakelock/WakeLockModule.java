/*
 * Lets JavaScript, through the module named "WakeLock", turn the screen on. wakeUp does nothing
 * when the device is already interactive; otherwise it acquires a bright-screen wake lock that
 * forces the display on and releases itself after 5 seconds.
 */
package com.f24.ensplus.wakelock;

import android.content.Context;
import android.os.PowerManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class WakeLockModule extends ReactContextBaseJavaModule {

    private static final String TAG = WakeLockModule.class.getSimpleName();

    public WakeLockModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "WakeLock";
    }

    @ReactMethod
    public void wakeUp() {
        ReactApplicationContext ctx = getReactApplicationContext();
        PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            if (!pm.isInteractive()) {
                // Each call creates a new lock that is held only locally; ON_AFTER_RELEASE keeps
                // the screen lit briefly after the timed release.
                PowerManager.WakeLock mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "Serinus::PushNotificationWakeLock");
                mWakeLock.acquire(5000L /*5 sec*/);
            }
        }
    }
}
