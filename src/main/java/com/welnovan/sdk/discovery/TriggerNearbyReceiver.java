/*
 * Receives the broadcasts that TriggerNearby's Nearby subscription sends, checks the location
 * permissions again, and hands the intent to TriggerNearby.handleIntent. The listener it supplies
 * throws away matches that come within a scan window of the subscription or of the last accepted
 * trigger. Otherwise it starts discovery through the listener held by DeviceDiscoveryManager.
 */
package com.welnovan.sdk.discovery;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.welnovan.sdk.logging.BlkiLog;

@SuppressWarnings("unused")
public class TriggerNearbyReceiver extends BroadcastReceiver  {
    /**
     * Time of the last accepted trigger, shared by all receiver instances; it lasts only for the
     * life of the process and starts at 0, so the first trigger is never blocked by it.
     */
    private static long lastTrigger = 0;
    /**
     * A 7000 ms window, made of 5000 ms plus a 2000 ms margin.
     */
    private static final int NEARBY_BLE_SCAN_TIME = 5000 + 2 * 1000;

    @Override
    public void onReceive(final Context _context, final Intent _intent) {

        BlkiLog.verbose("onReceive: " + _intent);

        if ((ContextCompat.checkSelfPermission(_context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            BlkiLog.error("onReceive: NO LOCATION PERMISSION");
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && (ContextCompat.checkSelfPermission(_context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            BlkiLog.error("onReceive: NO BACKGROUND LOCATION PERMISSION");
            return;
        }

        TriggerNearby.handleIntent(_intent, new TriggerNearby.DeviceListener() {

           @Override
           public void onTrigger(long subscribeTimestamp) {
               BlkiLog.verbose("onTrigger: subscribed=" + subscribeTimestamp);
               long now = System.currentTimeMillis();
               // Example: subscribed at 10,000 and now 15,000 gives 17,000 > 15,000, so the match
               // is ignored; from 17,000 on it passes this check.
               if (subscribeTimestamp + NEARBY_BLE_SCAN_TIME > now) {
                   BlkiLog.verbose("Exit Trigger. We ignore triggers from direct scan after subscribe.");
                   return;
               }

               // Example: lastTrigger 20,000 and now 25,000 gives 20,000 > 18,000, so it is
               // ignored; at 27,001 it would pass.
               if (lastTrigger > now - NEARBY_BLE_SCAN_TIME) {
                   BlkiLog.verbose("Exit Trigger. We ignore triggers which are in timespan of nearby ble scan.");
                   return;
               }

               DiscoveryTrigger.DiscoveryTriggerListener discoveryTriggerListener = DeviceDiscoveryManager.getDiscoveryTriggerListener();

               BlkiLog.debug("onTrigger: listener ok: " + (discoveryTriggerListener != null));

               // lastTrigger changes only when a listener exists, so a trigger with no listener
               // does not start a quiet window.
               if (discoveryTriggerListener != null) {
                   lastTrigger = now;
                   discoveryTriggerListener.onStart();
               }
            }
        });
    }
}
