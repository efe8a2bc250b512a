package app.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Bundle;

import com.f24.ensplus.network.NetworkEventTaskService;
import com.facebook.react.HeadlessJsTaskService;

/**
 * Receives connectivity changes and starts the network event task service
 * with the current connection state.
 */
public class NetworkChangeReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        Network activeNetwork = cm.getActiveNetwork();
        // With no active network there are no capabilities, so a disconnected state is reported.
        NetworkCapabilities nc = activeNetwork == null ? null : cm.getNetworkCapabilities(activeNetwork);

        // Only WiFi, cellular or ethernet transports count as connected; other transports or
        // missing capabilities report false.
        boolean connected = nc != null && (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET));

        Intent taskService = new Intent(context, NetworkEventTaskService.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("connected", connected);
        taskService.putExtras(bundle);
        context.startService(taskService);

        // Keeps the device awake so the headless task can run after the broadcast returns.
        HeadlessJsTaskService.acquireWakeLockNow(context);
    }
}
