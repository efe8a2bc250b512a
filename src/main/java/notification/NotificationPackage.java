/*
 * Hands React Native one native module, a NotificationModule, and registers no view managers.
 */
package notification;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.f24.ensplus.notification.NotificationModule;

import java.util.Collections;
import java.util.List;

/**
 * Registers the "Notification" module (ringer, do-not-disturb and notification trimming).
 */
public class NotificationPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // A fresh NotificationModule is created for each call, tied to the context passed in, so
        // separate contexts never share one.
        return Collections.<NativeModule>singletonList(new NotificationModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
