/*
 * Offers React Native a single native module, a LocationUpdaterModule, and no view managers.
 */
package location;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.f24.ensplus.location.LocationUpdaterModule;

import java.util.Collections;
import java.util.List;

/**
 * Registers the "LocationUpdater" module (beacon, GPS and Wi-Fi location).
 */
public class LocationPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Each call creates a fresh LocationUpdaterModule bound to the context it is given, so no
        // instance is shared between contexts.
        return Collections.<NativeModule>singletonList(new LocationUpdaterModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
