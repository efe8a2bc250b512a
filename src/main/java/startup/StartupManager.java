package startup;

import android.app.Activity;

import app.location.monitor.LocationHelper;

/**
 * The app's start work, once per process: with restoreMonitoring, the location monitoring that was
 * running before (kept in the preferences) starts again, as after a boot.
 */
public class StartupManager {
    private static StartupManager instance;
    private boolean started;

    public static synchronized StartupManager getInstance() {
        if (instance == null) {
            instance = new StartupManager();
        }
        return instance;
    }

    public synchronized void start(Activity activity, boolean restoreMonitoring) {
        if (started) {
            return;
        }
        started = true;
        if (restoreMonitoring) {
            LocationHelper.restoreMonitoring(activity.getApplicationContext());
        }
    }
}
