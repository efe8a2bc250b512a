package splash;

import android.app.Activity;
import android.app.Dialog;

import de.btdalarm.mobile.R;

/**
 * Shows the launch screen (layout launch_screen) in a full-window dialog of the given theme over
 * the activity until the app hides it.
 */
public class SplashScreenHelper {
    private static Dialog splashDialog;

    public static void show(final Activity activity, final int themeResId) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            if (!activity.isFinishing()) {
                splashDialog = new Dialog(activity, themeResId);
                splashDialog.setContentView(R.layout.launch_screen);
                splashDialog.setCancelable(false);
                splashDialog.show();
            }
        });
    }

    /** Takes the launch screen away, when the app's first screen is ready. */
    public static void hide(final Activity activity) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            if (splashDialog != null && splashDialog.isShowing()) {
                splashDialog.dismiss();
            }
            splashDialog = null;
        });
    }
}
