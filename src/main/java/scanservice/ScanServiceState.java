package scanservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.core.content.ContextCompat;

import com.f24.ensplus.location.beacon.BeaconMonitoringService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import platform.ValviRoPreferences;

/**
 * The beacon regions that BeaconMonitoringService monitors, kept under "beacons" (where
 * LocationHelper.restoreMonitoring reads them after a boot), and the service's start and stop.
 */
public class ScanServiceState {
    private static final String BEACONS_KEY = "beacons";

    public static void startBeaconMonitoring(String[] regions, Context context) {
        SharedPreferences.Editor editor = ValviRoPreferences.getPreferencesEditor(context);
        editor.putStringSet(BEACONS_KEY, new HashSet<>(Arrays.asList(regions)));
        editor.commit();

        Intent intent = new Intent(context, BeaconMonitoringService.class);
        intent.setAction("beacon_monitoring");
        intent.putStringArrayListExtra("beacon_regions", new ArrayList<>(Arrays.asList(regions)));
        ContextCompat.startForegroundService(context, intent);
    }

    /** Enabled: monitors the kept regions again. Disabled: stops the service and forgets them. */
    public static void setMonitoringEnabled(Context context, boolean enabled) {
        if (enabled) {
            String[] regions = savedRegions(context);
            if (regions.length > 0) {
                startBeaconMonitoring(regions, context);
            }
        } else {
            ValviRoPreferences.removeKeys(context, BEACONS_KEY);
            context.stopService(new Intent(context, BeaconMonitoringService.class));
        }
    }

    /** The monitored regions; with stop, the service stops and the regions stay kept. */
    public static String[] capture(Context context, boolean stop) {
        String[] regions = savedRegions(context);
        if (stop && regions.length > 0) {
            context.stopService(new Intent(context, BeaconMonitoringService.class));
        }
        return regions;
    }

    public static void restore(String[] regions, Context context) {
        startBeaconMonitoring(regions, context);
    }

    private static String[] savedRegions(Context context) {
        Set<String> regions = ValviRoPreferences.getPreferences(context).getStringSet(BEACONS_KEY, null);
        return regions == null ? new String[0] : regions.toArray(new String[0]);
    }
}
