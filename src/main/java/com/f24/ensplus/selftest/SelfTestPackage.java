/*
 * Gives React Native one new SelfTestModule bound to the given context, and no view managers.
 */
package com.f24.ensplus.selftest;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Registers the "SelfTest" module (checks of the detectors and plugs).
 */
public class SelfTestPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Each call builds a new module for the context it is given, so a rebuilt React context
        // gets its own instance.
        return Collections.<NativeModule>singletonList(new SelfTestModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
