// Stand-in for React Native's ReactInstanceManager: creates the React context and its bridge
// (JsBridge, with the modules of the host's packages) and follows the host activity's lifecycle.
// The context is created at once on the calling thread (React Native does it in the background).
package com.facebook.react;

import android.app.Activity;

import com.facebook.react.bridge.JsBridge;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

public class ReactInstanceManager {
    private final ReactNativeHost host;
    private ReactContext currentReactContext;
    private Activity currentActivity;
    private boolean hostResumed;

    ReactInstanceManager(ReactNativeHost host) {
        this.host = host;
    }

    public synchronized void createReactContextInBackground() {
        if (currentReactContext == null) {
            ReactApplicationContext context = new ReactApplicationContext(host.getApplication());
            JsBridge.start(context, host.packages());
            currentReactContext = context;
            context.setCurrentActivity(currentActivity);
        }
    }

    public synchronized boolean hasStartedCreatingInitialContext() {
        return currentReactContext != null;
    }

    public synchronized ReactContext getCurrentReactContext() {
        return currentReactContext;
    }

    public synchronized void onHostResume(Activity activity) {
        currentActivity = activity;
        hostResumed = true;
        if (currentReactContext != null) {
            currentReactContext.setCurrentActivity(activity);
        }
    }

    public synchronized void onHostPause() {
        hostResumed = false;
    }

    /** The host activity is gone: JS keeps running (headless tasks) without an activity. */
    public synchronized void onHostDestroy() {
        hostResumed = false;
        currentActivity = null;
        if (currentReactContext != null) {
            currentReactContext.setCurrentActivity(null);
        }
    }

    public synchronized void onHostDestroy(Activity activity) {
        if (activity == currentActivity) {
            onHostDestroy();
        }
    }

    /** Ends the React instance and its bridge. */
    public synchronized void destroy() {
        onHostDestroy();
        if (currentReactContext != null) {
            currentReactContext.getBridge().destroy();
            currentReactContext = null;
        }
    }

    synchronized boolean isHostResumed() {
        return hostResumed;
    }
}
