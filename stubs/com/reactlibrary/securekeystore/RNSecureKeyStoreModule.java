// Stand-in for the npm library react-native-secure-key-store's native module (not a Maven
// artifact): only what the tree calls, its creation by keystore/SecureKeyStorePackage and its JS
// name.
package com.reactlibrary.securekeystore;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

public class RNSecureKeyStoreModule extends ReactContextBaseJavaModule {
    public RNSecureKeyStoreModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "RNSecureKeyStore";
    }
}
