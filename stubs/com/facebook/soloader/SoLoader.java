// Stand-in for com.facebook.soloader.SoLoader: React Native's native libraries can't load on the
// JVM, so init only records that the app asked for them.
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {
    private static volatile boolean initialized;

    public static void init(Context context, boolean nativeExopackage) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
