/*
 * Deletes the app's cache directory, including the directory itself, with a depth-first recursive
 * walk. Failures are logged instead of thrown.
 */
package platform;

import android.content.Context;
import android.util.Log;

import java.io.File;

public class CacheCleaner {

    private static final String TAG = "h";


    /**
     * Deletes the cache on this platform
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            if (!deleteRecursively(dir)) {
                Log.e(TAG, "deleteCache: Could not delete cache dir, operation was unsuccessful");
            }
        } catch (Exception e) {
            Log.e(TAG, "deleteCache: Error deleting cache dir!", e);
        }
    }


    private static boolean deleteRecursively(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            // list returns null when the directory cannot be listed; it then attempts a direct
            // delete, which fails while entries remain.
            if (children == null) {
                Log.i(TAG, "Deleting " + dir.getName());
                return dir.delete();
            }
            for (String child : children) {
                boolean result = deleteRecursively(new File(dir, child));
                // The first child that fails stops the walk, leaving any later entries and this
                // directory in place.
                if (!result) {
                    return false;
                }
            }
            Log.i(TAG, "Deleting " + dir.getName());
            return dir.delete();
        }
        else if(dir != null && dir.isFile()) {
            Log.i(TAG, "Deleting " + dir.getName());
            return dir.delete();
        }
        else {
            // Null, or a path that is neither a file nor a directory, counts as a failure.
            return false;
        }
    }
}
