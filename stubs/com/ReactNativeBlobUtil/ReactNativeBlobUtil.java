// Stand-in for the npm library react-native-blob-util's native module (not a Maven artifact):
// only what the tree calls, its creation by evvivel/EvviVelPackage and its JS name.
package com.ReactNativeBlobUtil;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

public class ReactNativeBlobUtil extends ReactContextBaseJavaModule {
    public ReactNativeBlobUtil(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "ReactNativeBlobUtil";
    }
}
