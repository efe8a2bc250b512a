/*
 * Registers the RNSecureKeyStoreModule native module with React Native through the classic
 * ReactPackage interface, supplying no UI views.
 */
package keystore;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.reactlibrary.securekeystore.RNSecureKeyStoreModule;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SecureKeyStorePackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Creates a fresh module bound to the given context each time React builds this package's
        // modules.
        return Arrays.<NativeModule>asList(new RNSecureKeyStoreModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
