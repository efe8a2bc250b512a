/*
 * Gives React Native one native module, the wake-lock module built on the app context, and no view
 * managers.
 */
package utilities;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.f24.ensplus.wakelock.WakeLockModule;

import java.util.Collections;
import java.util.List;

/**
 * Registers the "WakeLock" utility module (turns the screen on).
 */
public class UtilitiesPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // The explicit type argument is needed because a List<WakeLockModule> would not match the
        // List<NativeModule> return type.
        return Collections.<NativeModule>singletonList(new WakeLockModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
