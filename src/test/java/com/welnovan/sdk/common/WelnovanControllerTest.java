package com.welnovan.sdk.common;

import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.welnovan.sdk.internal.SdkEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import welnovancloud.WelnovanCloudServer;

/** The licence check that WelnovanController.init runs first: it lets no key through. */
@RunWith(RobolectricTestRunner.class)
public class WelnovanControllerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private WelnovanCloudServer cloud;

    @Before
    public void pointAtThisMachine() throws Exception {
        // No controller from an earlier test of this sandbox.
        ReflectionHelpers.setStaticField(WelnovanController.class, "mInstance", null);
        cloud = new WelnovanCloudServer();
        SdkEnv.API_BASE_URL = cloud.apiBaseUrl();
        SdkEnv.CONNECTIVITY_CHECK_URL = cloud.connectivityCheckUrl();
    }

    @After
    public void stop() {
        cloud.stop();
        SdkEnv.API_BASE_URL = null;
    }

    /** The manifest meta-data of this test's own run carries a key. */
    private void manifestKey(String key) throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_META_DATA);
        ApplicationInfo appInfo = info.applicationInfo;
        appInfo.metaData = new Bundle();
        appInfo.metaData.putString("com.welnovan.sdk.API_KEY", key);
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void withoutAKeyInitRefuses() {
        assertThrows(MissingApiKeyException.class, () -> WelnovanController.init(app));
    }

    @Test
    public void withAKeyButNoNetworkInitRefuses() throws Exception {
        manifestKey("test-key");
        shadowOf(app.getSystemService(ConnectivityManager.class)).clearAllNetworks();
        assertThrows(UnverifiedApiKeyException.NoInternetConnectionException.class, () -> WelnovanController.init(app));
    }

    @Test
    public void withNetworkTheLicenceServerRefusesTheKey() throws Exception {
        manifestKey("test-key");
        assertThrows(UnverifiedApiKeyException.class, () -> WelnovanController.init(app));
        assertThrows(RuntimeException.class, WelnovanController::getInstance);
    }
}
