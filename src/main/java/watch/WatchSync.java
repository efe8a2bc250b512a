package watch;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.android.gms.wearable.Wearable;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Keeps the linked watch in step with the app: the last state JS synced is kept and sent to the
 * watch as a message on SYNC_PATH, and messages from the watch are handed on to JS.
 */
public final class WatchSync {

    public static final String SYNC_PATH = "/sync";
    public static final String WATCH_MESSAGE_EVENT = "WatchMessage";

    private static final String TAG = WatchSync.class.getSimpleName();
    private static final String PREFERENCES = "watch_sync";
    private static final String LINKED_WATCH = "linkedWatch";
    private static final String PAYLOAD = "payload";

    private WatchSync() {
    }

    /** JS is listing the watches: the linked watch gets the last synced state again. */
    public static void onWatchesRequested(Context context) {
        SharedPreferences preferences = preferences(context);
        send(context, preferences.getString(LINKED_WATCH, null), preferences.getString(PAYLOAD, null));
    }

    /** Keeps the state and sends it to the linked watch (its node id). */
    public static void sync(Context context, String jsonState, String config, String beaconSettings, String linkedWatch, String features) {
        String payload;
        try {
            payload = new JSONObject().put("state", jsonState).put("config", config)
                    .put("beaconSettings", beaconSettings).put("features", features).toString();
        } catch (JSONException e) {
            Log.e(TAG, "Could not build the watch state", e);
            return;
        }
        preferences(context).edit().putString(LINKED_WATCH, linkedWatch).putString(PAYLOAD, payload).apply();
        send(context, linkedWatch, payload);
    }

    /** A message from the watch goes to JS as a WATCH_MESSAGE_EVENT {path, data}. */
    public static void handleMessage(Context context, String path, String data) {
        if (!(context instanceof ReactContext) || !((ReactContext) context).hasActiveReactInstance()) {
            Log.w(TAG, "No React instance for the watch message on " + path);
            return;
        }
        WritableMap params = Arguments.createMap();
        params.putString("path", path);
        params.putString("data", data);
        ((ReactContext) context).getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(WATCH_MESSAGE_EVENT, params);
    }

    private static void send(Context context, String nodeId, String payload) {
        if (nodeId == null || nodeId.isEmpty() || payload == null) {
            Log.d(TAG, "No linked watch to sync");
            return;
        }
        // Not awaited: the outcome is only logged, so a watch out of reach never holds up JS.
        Wearable.getMessageClient(context)
                .sendMessage(nodeId, SYNC_PATH, payload.getBytes(StandardCharsets.UTF_8))
                .addOnSuccessListener(requestId -> Log.i(TAG, "Synced watch " + nodeId))
                .addOnFailureListener(e -> Log.w(TAG, "Could not sync watch " + nodeId + ": " + e.getMessage()));
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
