/*
 * Runs a background BLE subscription through the Nearby Messages API, filtered to iBeacons with
 * either of two UUIDs and Eddystone UIDs in one namespace. Each match arrives as a broadcast to
 * TriggerNearbyReceiver through a PendingIntent whose extras carry the profile id and the time of
 * subscription. The receiver passes the intent back to handleIntent, which checks the profile and
 * then calls the DeviceListener. The base-class initialize and terminate run only once subscribe
 * or unsubscribe has succeeded.
 */
package com.welnovan.sdk.discovery;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.welnovan.sdk.logging.BlkiLog;
import com.google.android.gms.nearby.Nearby;
import com.google.android.gms.nearby.messages.MessageFilter;
import com.google.android.gms.nearby.messages.MessagesOptions;
import com.google.android.gms.nearby.messages.NearbyPermissions;
import com.google.android.gms.nearby.messages.Strategy;
import com.google.android.gms.nearby.messages.SubscribeOptions;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.UUID;

class TriggerNearby extends DiscoveryTrigger  {
    private static final UUID UUID_WELNOVAN_NEW = UUID.fromString("626C756B-6969-2E63-6F6D-626561636F6E");

    private static final UUID UUID_WELNOVAN_OLD = UUID.fromString("01234567-89ab-cdef-0123-000000000001");

    /**
     * Null major, minor and Eddystone instance values leave those fields unfiltered, so any beacon
     * under the given UUID or namespace matches.
     */
    private static final Short  MAJOR_NO_FILTER = null;
    private static final Short  MINOR_NO_FILTER = null;

    private static final String EDDYSTONE_UID_NAMESPACE = "626C756B626561636F6E";
    private static final String EDDYSTONE_NO_FILTER     = null;

    /**
     * Called with the time in milliseconds at which the subscription that delivered the match was
     * made.
     */
    interface DeviceListener {
        void onTrigger(long subscribeTimestamp);
    }

    private static final String BUNDLE_KEY_PROFILE    = "com.welnovan.sdk.discovery.TriggerNearby.BUNDLE_KEY_PROFILE";
    private static final String BUNDLE_KEY_SUBSCRIBED = "com.welnovan.sdk.discovery.TriggerNearby.BUNDLE_KEY_SUBSCRIBED";

    private static final String TRIGGER_SETTINGS = "com.welnovan.sdk.discovery.TriggerNearby.TRIGGER_SETTINGS";
    
    /**
     * The request code and the receiver class stay fixed, and intent extras play no part in
     * matching PendingIntents, so every call to getPendingIntent refers to one PendingIntent. This
     * lets terminate pass profile 0 and still match the subscription; FLAG_UPDATE_CURRENT makes
     * the extras of the latest call replace the old ones.
     */
    private static final int NEARBY_REQUEST_CODE = 1470891501;

    /**
     * Built once per class load and shared by every subscribe call.
     */
    private static final MessageFilter mMessageFilter = new MessageFilter.Builder()
            .includeIBeaconIds(UUID_WELNOVAN_NEW, MAJOR_NO_FILTER, MINOR_NO_FILTER)
            .includeIBeaconIds(UUID_WELNOVAN_OLD, MAJOR_NO_FILTER, MINOR_NO_FILTER)
            .includeEddystoneUids(EDDYSTONE_UID_NAMESPACE, EDDYSTONE_NO_FILTER)
            .build();

    /**
     * Limits the subscription to BLE scanning, in line with the BLE-only permission in
     * mMessageOptions.
     */
    private static final SubscribeOptions mSubscribeOptions = new SubscribeOptions.Builder()
            .setFilter(mMessageFilter)
            .setStrategy(Strategy.BLE_ONLY)
            .build();

    private static final MessagesOptions mMessageOptions = new MessagesOptions.Builder()
            .setPermissions(NearbyPermissions.BLE)
            .build();

    public TriggerNearby() {
        BlkiLog.debug( "TriggerNearby");
    }

    /**
     * The timestamp is taken when the intent is built, which is when subscribe or unsubscribe is
     * called; the receiver uses it to ignore matches that arrive just after subscribing.
     */
    private static Intent getBackgroundSubscribeIntent(Context context, int profile) {
        Intent i = new Intent(context, TriggerNearbyReceiver.class);

        Bundle bundle   = new Bundle();
        bundle .putInt(BUNDLE_KEY_PROFILE, profile);
        bundle .putLong(BUNDLE_KEY_SUBSCRIBED, System.currentTimeMillis());
        i.putExtra(TRIGGER_SETTINGS, bundle);

        return i;
    }

    private static PendingIntent getPendingIntent(Context context, int profile) {
        return PendingIntent.getBroadcast(
                context,
                NEARBY_REQUEST_CODE,
                getBackgroundSubscribeIntent(context, profile),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * A missing timestamp reads as 0, and the intent is then dropped; a missing profile id reads
     * as 0. The listener is called only when the profile looked up for that id returns true from
     * shouldTrigger.
     */
    static void handleIntent(Intent intent, TriggerNearby.DeviceListener deviceListener) {
        Bundle bundle  = intent.getBundleExtra(TRIGGER_SETTINGS);
        int profileId = bundle.getInt(BUNDLE_KEY_PROFILE);
        long subscribed = bundle.getLong(BUNDLE_KEY_SUBSCRIBED, 0);

        if(subscribed == 0) return;

        DiscoveryProfile profile = DiscoveryProfile.get(profileId);

        if (!profile.shouldTrigger()) {
            BlkiLog.debug("Stop Trigger. Not allowed in current state.");
            return;
        }

        deviceListener.onTrigger(subscribed);
    }

    @Override
    String getName() {
        return "TriggerNearby";
    }

    /**
     * Subscribing runs asynchronously and the method returns at once; failures and cancellations
     * are only logged, and super.initialize is never reached for them.
     */
    @Override
    void initialize(final Context context, final int profile) {
        BlkiLog.debug("initialize");

        if ((ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            // Below Android Q there is no separate background-location permission, so fine
            // location alone is enough there.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                Nearby.getMessagesClient(context, mMessageOptions)
                        .subscribe(getPendingIntent(context, profile), mSubscribeOptions)
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                BlkiLog.info("Subscribed successfully.");
                                TriggerNearby.super.initialize(context, profile);
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                BlkiLog.error("Subscribe failed");
                                BlkiLog.error(e.getMessage());
                            }
                        })
                        .addOnCanceledListener(new OnCanceledListener() {
                            @Override
                            public void onCanceled() {
                                BlkiLog.error("Subscribe canceled");
                            }
                        })
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                BlkiLog.debug("Subscribe completed");
                            }
                        });
            } else {
                BlkiLog.error("BACKGROUND LOCATION PERMISSION NOT GRANTED - Initialize");
            }
        } else {
            BlkiLog.error("LOCATION PERMISSION NOT GRANTED - Initialize");
        }
    }

    @Override
    boolean needsBootInit() {
        return true;
    }

    /**
     * Unsubscribes the shared PendingIntent and checks only fine location; super.terminate runs
     * only after the unsubscribe succeeds.
     */
    @Override
    void terminate(final Context context) {
        BlkiLog.debug("terminate");

        if ((ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            Nearby.getMessagesClient(context, mMessageOptions)
                    .unsubscribe(getPendingIntent(context, 0))
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            BlkiLog.info("Unsubscribed successfully");
                            TriggerNearby.super.terminate(context);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            BlkiLog.error(e.getMessage());
                        }
                    });
        } else {
            BlkiLog.error("PERMISSION NOT GRANTED - Terminate");
        }
    }
}
