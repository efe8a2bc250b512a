package features;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.f24.ensplus.valviro.ValviRoModule;

import java.util.Collections;
import java.util.List;

/**
 * Registers the "ValviRo" lone-worker protection feature; the module is a singleton, so the first context it was made with stays.
 */
public class FeaturesPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.<NativeModule>singletonList(ValviRoModule.getInstance(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
