/*
 * Stores the cloud API key in encrypted form and the last monitoring push value in a private
 * SharedPreferences file, through one lazily created instance. The key is encrypted and decrypted
 * by a KeyChain class reached reflectively through Mirror. Any failure there is logged and
 * surfaces as null, so callers get null instead of an exception.
 */
package com.welnovan.sdk.cloud;

import android.content.Context;
import android.content.SharedPreferences;

import com.welnovan.sdk.internal.Arg;
import com.welnovan.sdk.internal.Mirror;
import com.welnovan.sdk.logging.BlkiLog;

/**
 * Data storage for cloud package.
 */
class CloudPreferences {

    private static final String PREFERENCE_API_KEY = "com.welnovan.sdk.cloud.CloudPreferences.API_KEY";
    private static final String PREFERENCE_LAST_MONITORING_PUSH = "com.welnovan.sdk.cloud.CloudPreferences.LAST_MONITORING_PUSH";

    private static final String PREFERENCES_NAME = "com.welnovan.sdk.cloud.CloudPreferences";

    private static volatile CloudPreferences instance = null;
    private SharedPreferences.Editor mEditor;
    private SharedPreferences mSharedPreferences;

    private CloudPreferences() {
        // Blocks a second construction, such as one made by reflection, once the singleton exists.
        if (instance != null) {
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }
    }

    private String decrypt(Context context, String value) {
        String result = null;
        try {
            // A new KeyChain is built on each call from the class name string; a missing class or
            // method ends in the catch and a null result.
            Object keyChain = Mirror.construct("com.welnovan.sdk.config.KeyChain", Arg.from(context).as(Context.class));
            result = (String) Mirror.call(keyChain, "decryptString", Arg.from(value));
        } catch (Exception e) {
            BlkiLog.error("CloudPreferences.error: " + e.toString());
        }
        return result;
    }

    private String encrypt(Context context, String value) {
        String result = null;
        try {
            Object keyChain = Mirror.construct("com.welnovan.sdk.config.KeyChain", Arg.from(context).as(Context.class));
            result = (String) Mirror.call(keyChain, "encryptString", Arg.from(value));
        } catch (Exception e) {
            BlkiLog.error("CloudPreferences.error: " + e.toString());
        }
        return result;
    }

    static CloudPreferences getInstance() {
        // Double-checked locking; the volatile field makes the fully constructed instance visible
        // to other threads.
        if (instance == null) {
            synchronized (CloudPreferences.class) {
                if (instance == null) {
                    instance = new CloudPreferences();
                }
            }
        }
        return instance;
    }

    private SharedPreferences sharedPrefs(Context context) {
        // Cached from the first context passed in; later contexts are not used to open the file.
        if (mSharedPreferences == null) {
            mSharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        }

        return mSharedPreferences;
    }

    String getApiKey(Context context) {
        String result = null;
        String raw = sharedPrefs(context).getString(PREFERENCE_API_KEY, null);

        // Returns null both when nothing was stored and when decryption failed; the caller cannot
        // tell the two cases apart.
        if (raw != null) {
            result = decrypt(context, raw);

            if (result == null) {
                BlkiLog.error("Can not decrypt value.");
            }
        }

        return result;
    }

    String getLastMonitoringPush(Context context) {
        // Returns the placeholder "--" when no push was recorded.
        return sharedPrefs(context).getString(PREFERENCE_LAST_MONITORING_PUSH, "--");
    }

    void setApiKey(Context context, String value) {

        mEditor = sharedPrefs(context).edit();
        String encrypted = encrypt(context, value);

        // When encryption fails nothing is written, so any previously stored key stays in place.
        if (encrypted != null) {
            mEditor.putString(PREFERENCE_API_KEY, encrypted);
            mEditor.apply();
        } else {
            BlkiLog.error("Can not encrypt value.");
        }
    }

    void setLastMonitoringPush(Context context, String value) {
        mEditor = sharedPrefs(context).edit();
        mEditor.putString(PREFERENCE_LAST_MONITORING_PUSH, value);
        // apply writes to disk asynchronously, but the in-memory preferences show the new value at
        // once.
        mEditor.apply();
    }
}
