// Stand-in for React Native's ReactApplicationContext: a ReactContext over the application context
// of the given context.
package com.facebook.react.bridge;

import android.content.Context;

public class ReactApplicationContext extends ReactContext {
    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext());
    }
}
