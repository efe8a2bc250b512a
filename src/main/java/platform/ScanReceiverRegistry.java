package platform;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.util.Log;

public final class ScanReceiverRegistry {

  private static final String TAG = "l";

  /**
   * Unregisters provided receiver from the given context. Android will throw an exception unless
   * receiver had been registered before calling unregister. This helper method unregisters receiver
   * but also logs the information if receiver was already unregistered.
   *
   * @param receiver that will be unregistered from context.
   * @param context context that knows about receiver.
   */
  public static void unregisterQuietly(final BroadcastReceiver receiver, final Context context) {
    // A null receiver is a no-op, and a missing context is only logged.
    if (receiver == null) {
      return;
    }

    if (context == null) {
      Log.w(TAG, "Cannot unregister receiver" + receiver + ", no context.");
      return;
    }

    try {
      // Android throws IllegalArgumentException for a receiver that is not registered. Catching it
      // makes repeated unregister calls harmless.
      context.unregisterReceiver(receiver);
    } catch (final IllegalArgumentException e) {
      String receiverName = receiver.getClass().getSimpleName();
      Log.d(TAG, "Receiver " + receiverName + " already unregistered.");
    }
  }

}
