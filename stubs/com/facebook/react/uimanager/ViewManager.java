// Stand-in for React Native's ViewManager (native views for JS); this app's packages make none.
package com.facebook.react.uimanager;

public abstract class ViewManager {
    public abstract String getName();
}
