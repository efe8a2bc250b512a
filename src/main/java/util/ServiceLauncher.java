package util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Starts the app's services. From Android 8 a service can't be started plainly while the app is in
 * the background; then it is started as a foreground service when the caller allows it.
 */
public final class ServiceLauncher {

    public static void startService(Context context, Intent intent, boolean foregroundWhenInBackground) {
        try {
            context.startService(intent);
        } catch (IllegalStateException e) {
            if (!foregroundWhenInBackground) {
                throw e;
            }
            startForegroundService(context, intent);
        }
    }

    /** For services that call startForeground themselves as soon as they start. */
    public static void startForegroundService(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
