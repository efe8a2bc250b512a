/*
 * Gives React Native exactly one native module, a WearModule, and no view managers.
 */
package integration;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.f24.ensplus.wear.WearModule;

import java.util.Collections;
import java.util.List;

/**
 * Registers the "Wear" module (the integration with a paired watch).
 */
public class IntegrationPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // A new WearModule is built on every call, so each React context passed in gets its own
        // instance.
        return Collections.<NativeModule>singletonList(new WearModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
