/*
 * Turns a WiFi scan-complete broadcast into WifiScanEntry arrays and converts them into React
 * Native bridge arrays and maps. getScanResults checks the manager and the intent's
 * results-updated flag, then reads the manager's results. When a stored preference is set, it
 * keeps only the results whose SSID matches the connected network, and it wraps each remaining
 * result. sortByRssi can then order the entries strongest first, and toWritableArray passes them
 * to JavaScript. Every method is static and no state is kept.
 */
package app.network;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.f24.ensplus.valviro.MissingSensorException;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import platform.PreferencesStore;

public final class WifiScanUtils {
    /**
     * When filtering is off, the input list itself is returned. Otherwise a new list holds only
     * the results whose SSID equals the connected SSID, and it is empty when none match.
     */
    private static List<ScanResult> filterBySsid(List<ScanResult> scanResults, WifiManager wifiManager, Context context) {
        if (!isSsidFilterEnabled(context)) {
            return scanResults;
        }

        // getSSID wraps a named network in double quotes, which scan results do not have, so the
        // quotes are removed before comparing.
        String connectedSsid = stripQuotes(wifiManager.getConnectionInfo().getSSID());
        List<ScanResult> currentSsidList = new ArrayList<>();

        for (int i = 0; i < scanResults.size(); i++) {
            if (connectedSsid.equals(scanResults.get(i).SSID)) {
                currentSsidList.add(scanResults.get(i));
            }
        }

        return currentSsidList;
    }

    /**
     * MissingSensorException is thrown both for a null manager and when the broadcast says the
     * results were not updated, so callers must handle it for ordinary scan failures too.
     */
    public static WifiScanEntry[] getScanResults(
        WifiManager wifiManager,
        Intent intent,
        String logTag,
        Context context
    ) throws MissingSensorException {
        if (wifiManager == null) {
            final String message = "WifiManager instance is null, cannot get scan results!";
            Log.e(logTag, message);
            throw new MissingSensorException(message);
        }

        // The default is false, so an intent without the extra counts as a failed scan.
        boolean success = intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, false);
        Log.i(logTag + ":getScanResults", "Wifi scan complete:" + success);
        if (!success) {
            // scan failure handling
            throw new MissingSensorException("Cannot get scan results!");
        }
        // scan success
        List<ScanResult> scanResults = filterBySsid(wifiManager.getScanResults(), wifiManager, context);
        Log.d(logTag, "Wifi scan yielded " + scanResults.size() + " results.");
        // The array is as long as the filtered list, with one entry for each result in the same
        // order.
        WifiScanEntry[] entries = new WifiScanEntry[scanResults.size()];
        for (int i = 0; i < scanResults.size(); i++) {
            entries[i] = new WifiScanEntry(scanResults.get(i));
        }

        return entries;
    }

    /**
     * The preference is read as text. Only a non-empty value that parses as true, meaning "true"
     * in any letter case, turns filtering on; a missing value or any other text leaves it off.
     */
    private static boolean isSsidFilterEnabled(Context context) {
        String filter = PreferencesStore.getItem(context, "IS_BSSID_FILTER_BASED_ON_SSID");
        if (filter != null && !filter.isEmpty()) {
            return Boolean.parseBoolean(filter);
        }

        return false;
    }

    private static String stripQuotes(String value) {
        // One pair of surrounding quotes is removed only when both ends have one, so "\"home\""
        // becomes "home" and home stays home.
        if (value.startsWith("\"") && value.endsWith("\"")) {
            return value.substring(1, value.length() - 1);
        }

        return value;
    }

    public static void sortByRssi(WifiScanEntry[] wifiScan) {
        Arrays.sort(wifiScan, new Comparator<WifiScanEntry>() {
            @Override
            public int compare(WifiScanEntry o1, WifiScanEntry o2) {
                // The subtraction puts the higher, less negative rssi first, so -40 comes before
                // -70. Signal levels are small numbers, so the difference does not overflow.
                return o2.getRssi() - o1.getRssi();
            }
        });
    }

    /**
     * A null array gives an empty bridge array rather than null.
     */
    public static WritableArray toWritableArray(WifiScanEntry[] wifiScan) {
        WritableArray ret = Arguments.createArray();
        if (wifiScan == null) {
            return ret;
        }

        for (WifiScanEntry scanEntry : wifiScan) {
            ret.pushMap(toWritableMap(scanEntry));
        }
        return ret;
    }

    public static WritableMap toWritableMap(WifiScanEntry scan) {
        WritableMap map = Arguments.createMap();
        map.putInt("rssi", scan.getRssi());
        // The bssid key is left out when it is null, so JavaScript sees it as absent.
        if (scan.getBssid() != null) {
            map.putString("bssid", scan.getBssid());
        }
        return map;
    }
}
