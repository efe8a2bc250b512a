package com.f24.ensplus.network;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import app.network.NetworkChangeReceiver;
import app.notification.MonitoringNotifier;
import platform.MonitoringFlags;
import platform.ScanReceiverRegistry;

/**
 * Foreground service that, while it runs, hands every connection change to NetworkChangeReceiver
 * (registered at runtime: since API 24 CONNECTIVITY_ACTION skips receivers declared in the
 * manifest). The "network_monitoring" flag lists it in the foreground notification.
 */
public class WifiMonitoringService extends Service {

    private NetworkChangeReceiver receiver;
    private MonitoringNotifier notifier;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "wifi_monitoring_action".equals(intent.getAction())) {
            MonitoringFlags.setNetworkMonitoring(true, this);
            notifier = new MonitoringNotifier(this);
            startForeground(4, notifier.refresh().getNotification());
            if (receiver == null) {
                receiver = new NetworkChangeReceiver();
                registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            }
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        ScanReceiverRegistry.unregisterQuietly(receiver, this);
        receiver = null;
        MonitoringFlags.setNetworkMonitoring(false, this);
        if (notifier != null) {
            notifier.showNotification();
        }
        super.onDestroy();
    }
}
