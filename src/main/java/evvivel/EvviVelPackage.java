/*
 * Registers the ReactNativeBlobUtil native module with React Native through the lazily loading
 * TurboReactPackage mechanism. The module info provider advertises the module by name, and
 * getModule builds an instance only when React asks for that same name.
 */
package evvivel;

import com.ReactNativeBlobUtil.ReactNativeBlobUtil;
import com.facebook.react.TurboReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.model.ReactModuleInfo;
import com.facebook.react.module.model.ReactModuleInfoProvider;

import java.util.HashMap;
import java.util.Map;

public class EvviVelPackage extends TurboReactPackage {

    private static Map<String, ReactModuleInfo> createModuleInfos() {
        Map<String, ReactModuleInfo> moduleInfos = new HashMap<>();

        // The map key, module name and class name all use the string getModule compares against,
        // so what is advertised and what can be created stay in step.
        moduleInfos.put(
                "ReactNativeBlobUtil",
                new ReactModuleInfo(
                        "ReactNativeBlobUtil", "ReactNativeBlobUtil", false, false, true, false, false));

        return moduleInfos;
    }

    @Override
    public NativeModule getModule(String name, ReactApplicationContext reactContext) {
        if (name.equals("ReactNativeBlobUtil")) {
            return new ReactNativeBlobUtil(reactContext);
        }
        // Any other name yields null, meaning this package supplies no such module.
        return null;
    }

    @Override
    public ReactModuleInfoProvider getReactModuleInfoProvider() {
        // Each call to the provider builds a fresh map.
        return () -> createModuleInfos();
    }
}
