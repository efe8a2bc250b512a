package storage;

import android.content.Context;
import android.content.SharedPreferences;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.Region;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import platform.ValviRoPreferences;

/**
 * The regions that the beacon manager monitors, captured so that monitoring can be stopped and
 * started again. A capture is kept in the preferences until it is restored, so a boot restores a
 * capture that the app could not.
 */
public class BeaconMonitorState {
    private static final String STATE_KEY = "beacon_monitor_state";
    private static final String EXCLUDED_BEACON_KEY = "excluded_beacon";

    private final List<Region> regions;

    private BeaconMonitorState(List<Region> regions) {
        this.regions = regions;
    }

    /** Captures the monitored regions; with stop, their monitoring stops. */
    public static BeaconMonitorState capture(Context context, boolean stop) {
        BeaconManager beaconManager = BeaconManager.getInstanceForApplication(context);
        List<Region> regions = new ArrayList<>(beaconManager.getMonitoredRegions());
        Set<String> saved = new HashSet<>();
        for (Region region : regions) {
            saved.add(region.getUniqueId() + "\t" + text(region.getId1()) + "\t" + text(region.getId2())
                    + "\t" + text(region.getId3()));
            if (stop) {
                beaconManager.stopMonitoring(region);
            }
        }
        ValviRoPreferences.getPreferencesEditor(context).putStringSet(STATE_KEY, saved).commit();
        return new BeaconMonitorState(regions);
    }

    private static String text(Identifier id) {
        return id == null ? "" : id.toString();
    }

    private static Identifier identifier(String text) {
        return text.isEmpty() ? null : Identifier.parse(text);
    }

    /** Monitors the captured regions again. */
    public void restore(Context context) {
        BeaconManager beaconManager = BeaconManager.getInstanceForApplication(context);
        for (Region region : regions) {
            beaconManager.startMonitoring(region);
        }
        ValviRoPreferences.removeKeys(context, STATE_KEY);
    }

    /** Restores a capture kept in the preferences, if any. */
    public static void restoreState(Context context) {
        Set<String> saved = ValviRoPreferences.getPreferences(context).getStringSet(STATE_KEY, null);
        if (saved == null) {
            return;
        }
        List<Region> regions = new ArrayList<>();
        for (String line : saved) {
            String[] f = line.split("\t", -1);
            regions.add(new Region(f[0], identifier(f[1]), identifier(f[2]), identifier(f[3])));
        }
        new BeaconMonitorState(regions).restore(context);
    }

    /**
     * The beacon that ranging leaves out, stored as "uuid,major,minor" under "excluded_beacon";
     * null when none is stored.
     */
    public static BeaconIdentity getExcludedBeacon(Context context) {
        SharedPreferences preferences = ValviRoPreferences.getPreferences(context);
        String value = preferences.getString(EXCLUDED_BEACON_KEY, null);
        String[] f = value == null ? null : value.split(",");
        if (f == null || f.length != 3) {
            return null;
        }
        return new BeaconIdentity(f[0], Integer.parseInt(f[1].trim()), Integer.parseInt(f[2].trim()));
    }
}
