package storage;

import android.app.Activity;

import platform.CacheCleaner;

/**
 * Runs once after an install or update: the cache that an older version left is deleted.
 */
public class VersionUpgradeHandler {
    public static void handleUpgrade(Activity activity) {
        CacheCleaner.deleteCache(activity);
    }
}
