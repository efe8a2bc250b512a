/*
 * Acquires a partial wake lock under the given tag and returns it held; the caller must release
 * it.
 */
package platform;

import android.content.Context;
import android.os.PowerManager;

/** Creates and acquires {@link android.os.PowerManager.WakeLock} instances. */
public class WakeLockFactory {
  public static PowerManager.WakeLock acquireWakeLock(
      final Context context, final String wakeLockTag) {
    PowerManager powerManager =
        (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    PowerManager.WakeLock wakeLock =
        powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, wakeLockTag);
    // Not reference-counted, so one release frees it regardless of how many acquire calls were
    // made.
    wakeLock.setReferenceCounted(false);
    wakeLock.acquire();
    return wakeLock;
  }
}
