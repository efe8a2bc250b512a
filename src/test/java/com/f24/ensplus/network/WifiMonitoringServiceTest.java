package com.f24.ensplus.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import platform.ValviRoPreferences;

@RunWith(RobolectricTestRunner.class)
public class WifiMonitoringServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void connectionChangesReachTheNetworkTaskWhileMonitoring() {
        while (shadowOf(app).getNextStartedService() != null) { } // what the app started on its own
        ServiceController<WifiMonitoringService> service =
                Robolectric.buildService(WifiMonitoringService.class, new Intent("wifi_monitoring_action")).create().startCommand(0, 1);
        assertTrue(ValviRoPreferences.getPreferences(app).getBoolean("network_monitoring", false));

        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Intent task = shadowOf(app).getNextStartedService();
        assertEquals(NetworkEventTaskService.class.getName(), task.getComponent().getClassName());
        assertTrue(task.getBooleanExtra("connected", false));

        service.destroy();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(app).getNextStartedService());
    }
}
