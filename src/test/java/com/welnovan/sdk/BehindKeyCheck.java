package com.welnovan.sdk;

import android.app.Application;
import android.content.Context;

import com.welnovan.sdk.common.WelnovanController;
import com.welnovan.sdk.config.BeaconConfigTest;
import com.welnovan.sdk.internal.SdkEnv;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import welnovancloud.WelnovanCloudServer;

/** The SDK as WelnovanController.init would leave it (its licence check is not passed), with the cloud's stand-in. */
public final class BehindKeyCheck {

    public static WelnovanCloudServer start(Application app) throws Exception {
        WelnovanCloudServer server = new WelnovanCloudServer();
        SdkEnv.API_BASE_URL = server.apiBaseUrl();
        // the api key as the check would have stored it
        Object preferences = ReflectionHelpers.callStaticMethod(Class.forName("com.welnovan.sdk.cloud.CloudPreferences"), "getInstance");
        ReflectionHelpers.callInstanceMethod(preferences, "setApiKey", ClassParameter.from(Context.class, app),
                ClassParameter.from(String.class, "stored-key"));
        BeaconConfigTest.controllerBehindKeyCheck(app);
        return server;
    }

    public static void stop(WelnovanCloudServer server) {
        server.stop();
        SdkEnv.API_BASE_URL = null;
        ReflectionHelpers.setStaticField(WelnovanController.class, "mInstance", null);
    }
}
