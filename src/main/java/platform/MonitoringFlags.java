package platform;

import android.content.Context;
import android.content.SharedPreferences;

public final class MonitoringFlags {

  /**
   * Sets preference for the network monitoring toggle.
   * @param enabled status of the network monitoring
   */
  public static void setNetworkMonitoring(boolean enabled, Context context) {
    SharedPreferences.Editor editor = ValviRoPreferences.getPreferencesEditor(context);
    if (enabled) {
      editor.putBoolean("network_monitoring", true);
    } else {
      // Disabling removes the key rather than storing false, so readers find it absent.
      editor.remove("network_monitoring");
    }
    editor.commit();
  }
}
