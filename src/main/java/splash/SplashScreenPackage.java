/*
 * Gives React Native one native module, a SplashScreenModule, and returns an empty view manager
 * list.
 */
package splash;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Registers the "SplashScreen" module of the launch screen library; it exposes no view managers.
 */
public class SplashScreenPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // A new SplashScreenModule is created on every call, bound to the context it receives.
        return Collections.<NativeModule>singletonList(new SplashScreenModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
