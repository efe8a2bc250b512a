/*
 * On every broadcast it receives, restores location monitoring first and then the saved beacon
 * monitoring state, both using the given context.
 */
package com.f24.ensplus.reboot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import storage.BeaconMonitorState;

import app.location.monitor.LocationHelper;

public class BootUpReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LocationHelper.restoreMonitoring(context);
        BeaconMonitorState.restoreState(context);
    }
}
