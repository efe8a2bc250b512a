/*
 * Provides React Native with one native module, a BackgroundTimerModule, and no view managers.
 */
package services;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.f24.ensplus.timer.BackgroundTimerModule;

import java.util.Collections;
import java.util.List;

/**
 * Registers the "BackgroundTimer" module (periodic and one-off tasks run by background services).
 */
public class ServicesPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Each call constructs a new BackgroundTimerModule on the given context rather than
        // reusing an earlier one.
        return Collections.<NativeModule>singletonList(new BackgroundTimerModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
