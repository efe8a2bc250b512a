// Stand-in for React Native's ReactContext: the Android context that native modules run in. Calls
// to JS (getJSModule) work once a JsBridge has been started on it; before that they throw, as in
// React Native when the instance is not set up.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public class ReactContext extends ContextWrapper {
    JsBridge bridge;
    private Activity currentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        if (bridge == null) {
            throw new IllegalStateException(
                    "Tried to access a JS module before the React instance was set up");
        }
        return bridge.jsModule(jsInterface);
    }

    public boolean hasActiveReactInstance() {
        return bridge != null && !bridge.isDestroyed();
    }

    /** The bridge started on this context, or null. Not a React Native method. */
    public JsBridge getBridge() {
        return bridge;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /** Called by ReactInstanceManager when an activity resumes (the activity) or pauses (null). */
    public void setCurrentActivity(Activity activity) {
        this.currentActivity = activity;
    }
}
