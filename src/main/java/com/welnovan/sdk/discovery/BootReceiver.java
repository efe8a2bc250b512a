package com.welnovan.sdk.discovery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welnovan.sdk.logging.BlkiLog;

/**
 * Restarts a persisted discovery after the device has booted. DeviceDiscoveryManager enables this
 * receiver while a discovery with persisted settings runs and disables it again on stop.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()))
            return;
        String data = Util.getSavedStateString(context, Util.PREF_KEY_DISCOVERY_SETTINGS, null);
        if (data == null)
            return;
        DiscoverySettings saved = DiscoverySettings.fromDataString(data);
        if (saved == null || !saved.isPersisted())
            return;
        BlkiLog.debug("BootReceiver: restart discovery");
        DeviceDiscoveryManager manager = DeviceDiscoveryManager.init(context.getApplicationContext());
        manager.getDiscoverySettings().update(saved);
        // A trigger's saved initialized flag survives the reboot, its registration does not: those
        // that need it are initialized again.
        DiscoveryProfile profile = DiscoveryProfile.get(saved.getProfile());
        for (DiscoveryTrigger trigger : profile.getSavedTriggers(context)) {
            if (trigger.needsBootInit())
                trigger.initialize(context, profile.getProfileType());
        }
        manager.startDiscovery();
    }
}
