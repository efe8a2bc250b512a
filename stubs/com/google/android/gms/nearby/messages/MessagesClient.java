// Stand-in for Nearby Messages' client (a Google host service, not served): keeps background
// subscriptions per PendingIntent in the process and answers each call with a completed task. It
// delivers no messages of its own.
package com.google.android.gms.nearby.messages;

import android.app.PendingIntent;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MessagesClient {
    private static final Map<PendingIntent, SubscribeOptions> SUBSCRIPTIONS = new ConcurrentHashMap<>();

    private final Context context;
    private final MessagesOptions options;

    public MessagesClient(Context context, MessagesOptions options) {
        this.context = context;
        this.options = options;
    }

    public Task<Void> subscribe(PendingIntent pendingIntent, SubscribeOptions subscribeOptions) {
        SUBSCRIPTIONS.put(pendingIntent, subscribeOptions);
        return Tasks.forResult(null);
    }

    public Task<Void> unsubscribe(PendingIntent pendingIntent) {
        SUBSCRIPTIONS.remove(pendingIntent);
        return Tasks.forResult(null);
    }
}
