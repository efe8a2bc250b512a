package com.welnovan.sdk.cloud;

import android.content.Context;
import android.provider.Settings;

import java.lang.reflect.Method;

/**
 * Helpers of the cloud package.
 */
final class Util {

    private Util() {
    }

    /**
     * @return the device's Android id, which identifies it towards the cloud
     */
    static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    static String getApplicationId(Context context) {
        return context.getPackageName();
    }

    /**
     * Calls a method without arguments by name, also a private one.
     */
    static Object invokeMethod(Object target, String name) throws Exception {
        Method method = target.getClass().getDeclaredMethod(name);
        method.setAccessible(true);
        return method.invoke(target);
    }
}
