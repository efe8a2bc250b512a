/*
 * Each start promotes the service to the foreground, remembers the start intent and asks
 * WifiManager for a scan. Results reach publish through the scan receiver or, when the scan can't
 * start, directly. publish sorts the entries, broadcasts them and stops the service, whose
 * onDestroy removes the receiver.
 */
package com.f24.ensplus.network;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.f24.ensplus.valviro.MissingSensorException;

import app.location.monitor.ErrorReporter;
import app.network.WifiScanEntry;
import app.network.WifiScanUtils;
import app.notification.MonitoringNotifier;
import platform.ScanReceiverRegistry;

/**
 * Foreground service that runs one Wi-Fi scan per "wifi_ranging" start and broadcasts the results,
 * strongest first, locally as "wifi_ranging_completed" with the extra "wifi_list_result".
 */
public class WifiRangingService extends Service {

    private static final String TAG = WifiRangingService.class.getSimpleName();
    /**
     * Registered on the first start and kept until onDestroy, so a second start on the same
     * instance doesn't register another receiver.
     */
    private BroadcastReceiver scanReceiver;
    /**
     * Latest start intent, handed to ErrorReporter when a scan fails.
     */
    private Intent startIntent;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "wifi_ranging".equals(intent.getAction())) {
            startForeground(4, new MonitoringNotifier(this).refresh().getNotification());
            startIntent = intent;
            // May be null; the check below then treats the scan as failed.
            final WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (scanReceiver == null) {
                scanReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent result) {
                        publish(wifiManager, result);
                    }
                };
                registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            }
            // A scan that can't start is answered at once, as a failed scan.
            if (wifiManager == null || !wifiManager.startScan()) {
                publish(wifiManager, new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            }
        }
        // START_NOT_STICKY: the system doesn't restart the service with a null intent after
        // killing it, since each scan belongs to a start intent.
        return START_NOT_STICKY;
    }

    /**
     * A failed scan is reported to the error task and broadcast without a list.
     */
    private void publish(WifiManager wifiManager, Intent result) {
        Intent done = new Intent("wifi_ranging_completed");
        try {
            WifiScanEntry[] entries = WifiScanUtils.getScanResults(wifiManager, result, TAG, this);
            // The return value isn't used, so the array is sorted in place and the extra carries
            // the ordered array.
            WifiScanUtils.sortByRssi(entries);
            done.putExtra("wifi_list_result", entries);
        } catch (MissingSensorException e) {
            Log.e(TAG, "Wi-Fi ranging failed: " + e.getMessage());
            ErrorReporter.reportServiceError(this, "WIFI_SCAN_FAILED", startIntent);
        }
        // LocalBroadcastManager delivers the result only to receivers inside this app's process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(done);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        ScanReceiverRegistry.unregisterQuietly(scanReceiver, this);
        // Cleared so that a later start on this instance registers a fresh receiver.
        scanReceiver = null;
        super.onDestroy();
    }
}
