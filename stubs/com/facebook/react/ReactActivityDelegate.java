// Stand-in for React Native's ReactActivityDelegate: on create it makes the host create the React
// context (and so the native modules) and starts the main component in a root view.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JsBridge;
import com.facebook.react.bridge.WritableMap;

public class ReactActivityDelegate {
    private final Activity activity;
    private final String mainComponentName;

    public ReactActivityDelegate(ReactActivity activity, String mainComponentName) {
        this.activity = activity;
        this.mainComponentName = mainComponentName;
    }

    protected ReactNativeHost getReactNativeHost() {
        return ((ReactApplication) activity.getApplication()).getReactNativeHost();
    }

    public ReactInstanceManager getReactInstanceManager() {
        return getReactNativeHost().getReactInstanceManager();
    }

    public String getMainComponentName() {
        return mainComponentName;
    }

    protected boolean isFabricEnabled() {
        return false;
    }

    protected void onCreate(Bundle savedInstanceState) {
        if (mainComponentName != null) {
            loadApp(mainComponentName);
        }
    }

    /** Creates the React context if needed, shows the root view and runs the component in JS. */
    protected void loadApp(String appKey) {
        getReactInstanceManager().createReactContextInBackground();
        activity.setContentView(new FrameLayout(activity));
        WritableMap params = Arguments.createMap();
        params.putInt("rootTag", 1);
        JsBridge.send("app", appKey, params);
    }

    protected void onResume() {
        getReactInstanceManager().onHostResume(activity);
    }

    protected void onPause() {
        getReactInstanceManager().onHostPause();
    }

    protected void onDestroy() {
        getReactInstanceManager().onHostDestroy(activity);
    }
}
