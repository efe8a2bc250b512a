/*
 * Supplies React Native with one native module, an NfcModule, and an empty list of view managers.
 */
package nfctag;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.f24.ensplus.nfc.NfcModule;

import java.util.Collections;
import java.util.List;

/**
 * Registers the "Nfc" module (NFC availability and the discovered tag).
 */
public class NfcTagPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Every call makes a new NfcModule on the given context; nothing is cached between calls.
        return Collections.<NativeModule>singletonList(new NfcModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
