/*
 * Drives WifiRangingService through one scan under Robolectric and checks the access points it
 * broadcasts back. Each test calls rangeBssids, which starts the service, feeds three fake scan
 * results and a scan-done broadcast, then reads the WifiScanEntry array from the local
 * "wifi_ranging_completed" broadcast. Some tests set a preference or a connected SSID first, and
 * one checks which service the run starts.
 */
package com.f24.ensplus.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiSsid;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import app.network.WifiScanEntry;
import platform.PreferencesStore;

@RunWith(RobolectricTestRunner.class)
public class WifiRangingServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final WifiManager wifi = app.getSystemService(WifiManager.class);
    /**
     * Starts as "none" rather than null. If the completion broadcast never arrives, the cast below
     * fails. A real null means the broadcast came without a list.
     */
    private Serializable received = "none";

    private String[] rangeBssids(boolean updated) {
        // Empties the started-service queue, so the error test later sees only services started
        // during this scan.
        while (shadowOf(app).getNextStartedService() != null) { } // what the app started on its own
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received = intent.getSerializableExtra("wifi_list_result");
            }
        }, new IntentFilter("wifi_ranging_completed"));
        // The service must be running before the scan-done broadcast below, or nothing would
        // receive it.
        Robolectric.buildService(WifiRangingService.class, new Intent("wifi_ranging")).create().startCommand(0, 1);
        // Two entries share the SSID "office" and differ only in signal level (-70 and -55 dBm);
        // "guest" is the strongest at -40.
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("office", "aa:aa", "", -70, 2412),
                ShadowScanResult.newInstance("guest", "bb:bb", "", -40, 2412),
                ShadowScanResult.newInstance("office", "cc:cc", "", -55, 2412)));
        // The updated flag tells the service whether these results are fresh; false stands for a
        // scan that did not refresh them.
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
                .putExtra(WifiManager.EXTRA_RESULTS_UPDATED, updated));
        // Idling the main looper delivers the system broadcast to the service and the service's
        // local broadcast to the receiver above.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        if (received == null) return null;
        WifiScanEntry[] entries = (WifiScanEntry[]) received;
        String[] bssids = new String[entries.length];
        for (int i = 0; i < entries.length; i++) bssids[i] = entries[i].getBssid();
        return bssids;
    }

    @Test
    public void scanResultsComeStrongestFirst() {
        // Ordered by level: -40 (bb), then -55 (cc), then -70 (aa).
        assertArrayEquals(new String[]{"bb:bb", "cc:cc", "aa:aa"}, rangeBssids(true));
    }

    @Test
    public void ssidFilterKeepsTheConnectedNetworkOnly() {
        PreferencesStore.setItem(app, "IS_BSSID_FILTER_BASED_ON_SSID", "true");
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("office");
        shadowOf(wifi).setConnectionInfo(info);
        // With the filter on and "office" connected, "guest" is dropped and the two office entries
        // keep their strongest-first order.
        assertArrayEquals(new String[]{"cc:cc", "aa:aa"}, rangeBssids(true));
    }

    @Test
    public void staleResultsAreReportedAsAFailedScan() {
        // With stale results, the completion broadcast carries a null list.
        assertNull(rangeBssids(false));
        Intent error = shadowOf(app).getNextStartedService();
        // Skips any other services started during the run until the error-handling one turns up.
        while (error != null && !error.getComponent().getClassName().endsWith("ErrorHandlingTaskService")) {
            error = shadowOf(app).getNextStartedService();
        }
        org.junit.Assert.assertEquals("WIFI_RANGING", error.getStringExtra("serviceName"));
    }
}
