/*
 * Bridges JavaScript, as module "Wear", to Wear OS devices through the Wearable API and WatchSync.
 * getAvailableWatches lists reachable nodes advertising CAPABILITY_WEAR_APP and hands their ids
 * and display names to a callback. sync passes app state strings on to WatchSync. Between
 * subscribeToMessages and unsubscribeFromMessages, incoming watch messages are forwarded to
 * WatchSync. The module itself is the listener, so adding and removing refer to the same instance.
 */
package com.f24.ensplus.wear;

import watch.WatchSync;

import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import java.util.concurrent.ExecutionException;

public class WearModule extends ReactContextBaseJavaModule implements MessageClient.OnMessageReceivedListener {

    public static final String CAPABILITY_WEAR_APP = "verify_remote_wear_app";

    private static final String TAG = WearModule.class.getSimpleName();

    public WearModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "Wear";
    }

    @ReactMethod
    public void getAvailableWatches(Callback callback) {
        try {
            // Tasks.await blocks the calling thread until the query completes; filter value 1 is
            // CapabilityClient.FILTER_REACHABLE, so only currently connected nodes are listed.
            CapabilityInfo capabilityInfo =
                    Tasks.await(
                            Wearable.getCapabilityClient(getReactApplicationContext()).getCapability(CAPABILITY_WEAR_APP, 1));
            WritableArray array = new WritableNativeArray();
            for (Node node : capabilityInfo.getNodes()) {
                WritableMap map = new WritableNativeMap();
                map.putString("id", node.getId());
                map.putString("displayName", node.getDisplayName());
                array.pushMap(map);
            }
            // Runs on every successful query, even when no node was found.
            WatchSync.onWatchesRequested(getReactApplicationContext());
            callback.invoke(array);
        } catch (ExecutionException | InterruptedException e) {
            Log.e(TAG, "Could not get available watches");
            if (e instanceof InterruptedException) {
                // Restores the interrupt flag; the failure path still returns an empty array, so
                // the callback is invoked exactly once either way.
                Thread.currentThread().interrupt();
            }
            callback.invoke(new WritableNativeArray());
        }
    }

    @ReactMethod
    public void sync(String jsonState, String config, String beaconSettings, String linkedWatch, String features) {
        WatchSync.sync(getReactApplicationContext(), jsonState, config, beaconSettings, linkedWatch, features);
    }

    @ReactMethod
    public void subscribeToMessages() {
        Wearable.getMessageClient(getReactApplicationContext()).addListener(this);
    }

    @ReactMethod
    public void unsubscribeFromMessages() {
        Wearable.getMessageClient(getReactApplicationContext()).removeListener(this);
    }

    @Override
    public void onMessageReceived(MessageEvent message) {
        // The payload bytes are decoded with the platform default charset and passed with the
        // message path to WatchSync.
        WatchSync.handleMessage(getReactApplicationContext(), message.getPath(), new String(message.getData()));
    }
}
