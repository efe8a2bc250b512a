// Stand-in for Google Play services' Nearby entry point (play-services-nearby is not served; Nearby
// Messages is a Google host service): hands out the messages client.
package com.google.android.gms.nearby;

import android.content.Context;

import com.google.android.gms.nearby.messages.MessagesClient;
import com.google.android.gms.nearby.messages.MessagesOptions;

public final class Nearby {
    private Nearby() {}

    public static MessagesClient getMessagesClient(Context context, MessagesOptions options) {
        return new MessagesClient(context, options);
    }
}
