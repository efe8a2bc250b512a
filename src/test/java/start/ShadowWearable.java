package start;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.CapabilityClient;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableStatusCodes;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Google Play services' Wearable API and the paired watches (this machine has neither):
 * a Robolectric shadow of {@link Wearable} whose capability and message clients work on the watches
 * paired here. A watch has an id, a display name, whether it is reachable and whether it has the
 * capability {@code verify_remote_wear_app}; {@code getCapability} answers with the reachable
 * paired watches that have it, {@code sendMessage} delivers to a reachable paired watch (printed
 * as {@code "  watch ID PATH data"}) and fails for any other node, and the message listeners are
 * kept so that {@link #message} hands a watch message to the added ones only. Name it in
 * {@code @Config(shadows = ShadowWearable.class)} and call {@link #reset} before a run. The clients
 * are Play services' own abstract classes: their constructor still registers with its
 * GoogleApiManager, whose connection fails in the log (SERVICE_INVALID) and is never used.
 */
@Implements(value = Wearable.class, isInAndroidSdk = false)
public class ShadowWearable {
    /** The only capability a watch can have here: the app's wear app is installed on it. */
    private static final String WEAR_APP = "verify_remote_wear_app";

    private static final Map<String, Watch> watches = new LinkedHashMap<>();
    private static final Set<MessageClient.OnMessageReceivedListener> listeners = new LinkedHashSet<>();
    private static final List<String> delivered = new ArrayList<>();
    private static boolean unavailable;

    /** No watch paired, no listener, nothing delivered, Play services answering. */
    public static synchronized void reset() {
        watches.clear();
        listeners.clear();
        delivered.clear();
        unavailable = false;
    }

    /** Play services can't be reached: every capability lookup fails. */
    public static synchronized void unavailable() {
        unavailable = true;
    }

    /** Pairs a watch (again), reachable; without the capability the wear app is not on it. */
    public static synchronized void pair(String id, String name, boolean capability) {
        watches.put(id, new Watch(id, name, capability));
    }

    /** The paired watch goes out of reach. */
    public static synchronized void away(String id) {
        Watch watch = watches.get(id);
        if (watch == null) {
            throw new IllegalArgumentException("No paired watch " + id);
        }
        watch.reachable = false;
    }

    /** A message from the watch: handed to the message listeners added now. */
    public static void message(String path, byte[] data) {
        MessageEvent event = new MessageEvent() {
            public int getRequestId() { throw new UnsupportedOperationException(); }
            public String getPath() { return path; }
            public String getSourceNodeId() { throw new UnsupportedOperationException(); }
            public byte[] getData() { return data; }
        };
        List<MessageClient.OnMessageReceivedListener> now;
        synchronized (ShadowWearable.class) {
            now = new ArrayList<>(listeners);
        }
        for (MessageClient.OnMessageReceivedListener listener : now) {
            listener.onMessageReceived(event);
        }
    }

    /** The messages the watches got, each as "ID PATH data". */
    public static synchronized List<String> delivered() {
        return new ArrayList<>(delivered);
    }

    /** A task failed as Play services fails one: an ApiException with the status code. */
    private static <T> Task<T> failed(int code) {
        return Tasks.forException(new ApiException(new Status(code, WearableStatusCodes.getStatusCodeString(code))));
    }

    @Implementation
    protected static CapabilityClient getCapabilityClient(Context context) {
        return new Capabilities(context);
    }

    @Implementation
    protected static MessageClient getMessageClient(Context context) {
        return new Messages(context);
    }

    private static final class Watch implements Node {
        final String id;
        final String name;
        final boolean capability;
        boolean reachable = true;

        Watch(String id, String name, boolean capability) {
            this.id = id;
            this.name = name;
            this.capability = capability;
        }

        public String getId() { return id; }
        public String getDisplayName() { return name; }
        public boolean isNearby() { throw new UnsupportedOperationException(); }
    }

    private static final class Capabilities extends CapabilityClient {
        Capabilities(Context context) {
            super(context, GoogleApi.Settings.DEFAULT_SETTINGS);
        }

        @Override
        public Task<CapabilityInfo> getCapability(String capability, int filter) {
            Set<Node> nodes = new LinkedHashSet<>();
            synchronized (ShadowWearable.class) {
                if (unavailable) {
                    return failed(WearableStatusCodes.API_NOT_CONNECTED);
                }
                for (Watch watch : watches.values()) {
                    if (capability.equals(WEAR_APP) && watch.capability && (watch.reachable || filter == FILTER_ALL)) {
                        nodes.add(watch);
                    }
                }
            }
            return Tasks.forResult(new CapabilityInfo() {
                public String getName() { return capability; }
                public Set<Node> getNodes() { return nodes; }
            });
        }

        public Task<Void> addListener(OnCapabilityChangedListener l, String capability) { throw new UnsupportedOperationException(); }
        public Task<Void> addListener(OnCapabilityChangedListener l, Uri uri, int filter) { throw new UnsupportedOperationException(); }
        public Task<Void> addLocalCapability(String capability) { throw new UnsupportedOperationException(); }
        public Task<Map<String, CapabilityInfo>> getAllCapabilities(int filter) { throw new UnsupportedOperationException(); }
        public Task<Boolean> removeListener(OnCapabilityChangedListener l) { throw new UnsupportedOperationException(); }
        public Task<Boolean> removeListener(OnCapabilityChangedListener l, String capability) { throw new UnsupportedOperationException(); }
        public Task<Void> removeLocalCapability(String capability) { throw new UnsupportedOperationException(); }
    }

    private static final class Messages extends MessageClient {
        Messages(Context context) {
            super(context, GoogleApi.Settings.DEFAULT_SETTINGS);
        }

        @Override
        public Task<Integer> sendMessage(String nodeId, String path, byte[] data) {
            String message;
            int request;
            synchronized (ShadowWearable.class) {
                Watch watch = watches.get(nodeId);
                if (watch == null || !watch.reachable) {
                    return failed(WearableStatusCodes.TARGET_NODE_NOT_CONNECTED);
                }
                message = nodeId + " " + path + " " + new String(data, StandardCharsets.UTF_8);
                delivered.add(message);
                request = delivered.size();
            }
            System.out.println("  watch " + message);
            return Tasks.forResult(request);
        }

        @Override
        public Task<Void> addListener(OnMessageReceivedListener listener) {
            synchronized (ShadowWearable.class) {
                listeners.add(listener);
            }
            return Tasks.forResult(null);
        }

        @Override
        public Task<Boolean> removeListener(OnMessageReceivedListener listener) {
            synchronized (ShadowWearable.class) {
                return Tasks.forResult(listeners.remove(listener));
            }
        }

        public Task<Void> addListener(OnMessageReceivedListener l, Uri uri, int filter) { throw new UnsupportedOperationException(); }
        public Task<Void> addRpcService(RpcService service, String path) { throw new UnsupportedOperationException(); }
        public Task<Void> addRpcService(RpcService service, String path, String node) { throw new UnsupportedOperationException(); }
        public Task<Boolean> removeRpcService(RpcService service) { throw new UnsupportedOperationException(); }
        public Task<byte[]> sendRequest(String nodeId, String path, byte[] data) { throw new UnsupportedOperationException(); }
    }
}
