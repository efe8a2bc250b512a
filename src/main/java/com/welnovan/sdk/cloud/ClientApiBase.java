package com.welnovan.sdk.cloud;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.welnovan.sdk.BuildConfig;
import com.welnovan.sdk.internal.SdkEnv;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;

/**
 * Base class for all client api classes. Provides some methods to initialize the single client
 * api classes.
 */
abstract class ClientApiBase {

    // do not modify base urls
    private static final String API_BASE_PROD = "https://primary.example/";
    private static final String API_BASE_SUFFIX = "_ah/api/";
    private static final String API_BASE_DEV = "https://staging-a.example/";
    private static final String API_BASE_TEST = "https://staging-b.example/";
    private static final String STAGE_DEV = "dev";
    private static final String STAGE_TEST = "test";

    protected static final String UNAUTHORIZED_STATUS_TOKEN_EXPIRED = "TOKEN_EXPIRED";

    private static String userAgent;
    /**
     * Static, so the URL is shared by all client apis and the last stage set applies to all of
     * them.
     */
    private static String apiBaseUrl = API_BASE_PROD + API_BASE_SUFFIX;

    private HttpTransport httpTransport;

    ClientApiBase(Context context) {
        // Reads SdkEnv.STAGE each time an api is built, so every new api also resets the shared
        // URL.
        setApiBaseUrl(SdkEnv.STAGE);
        userAgent = initUserAgent(context);
    }

    private String initUserAgent(Context context) {

        // get from cache
        if (userAgent != null) {
            return userAgent;
        }

        String name = context.getPackageName();
        // Kept when the package cannot be found.
        String version = "0.0.0";
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String release = Build.VERSION.RELEASE;
        String device = manufacturer + " " + model;

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(name , PackageManager.GET_META_DATA);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // keep default version
        }

        // Example: "com.welnovan.sdk/4.0.2 app.pkg/1.2 (Android 10; Maker Model)".
        userAgent = String.format("com.welnovan.sdk/%s %s/%s (Android %s; %s)", BuildConfig.VERSION_NAME, name, version, release, device);

        return userAgent;
    }

    private void setApiBaseUrl(String stage) {
        // set api endpoint
        switch (stage) {
            case STAGE_DEV:
                ClientApiBase.apiBaseUrl = API_BASE_DEV + API_BASE_SUFFIX;
                break;
            case STAGE_TEST:
                ClientApiBase.apiBaseUrl = API_BASE_TEST + API_BASE_SUFFIX;
                break;
            default:
                ClientApiBase.apiBaseUrl = API_BASE_PROD + API_BASE_SUFFIX;
                break;
        }
    }

    protected void checkApiKeyAuth(AuthClientApi authClientApi) throws UnauthorizedException {
        if (authClientApi == null || authClientApi.getApiKey() == null) {
            throw new UnauthorizedException();
        }
    }

    protected void checkTokenAuth(AuthClientApi authClientApi) throws UnauthorizedException {
        if (authClientApi == null || authClientApi.isAuthenticated() == false) {
            throw new UnauthorizedException();
        }
    }

    protected String getApiBaseUrl() {
        return apiBaseUrl;
    }

    protected HttpTransport getHttpTransport() {
        if (httpTransport == null) {
            // One transport per api instance, created on first use.
            httpTransport = new NetHttpTransport();
        }
        return httpTransport;
    }

    protected JsonFactory getJsonFactory() {
        // A new factory is returned on every call.
        return new GsonFactory();
    }

    protected String getUserAgent() {
        return userAgent;
    }

    static class BadRequestException extends Exception {
        BadRequestException (String message) {
            // The cause carries the error name that WelnovanCloudError.from reads.
            super(message, new Throwable(WelnovanCloudError.NODATA.toString()));
        }
    }

    protected void onChangedServerEnvironment() {
        setApiBaseUrl(SdkEnv.STAGE);
    }

    static class TimeoutException extends Exception {
        TimeoutException() {
            super(new Throwable(WelnovanCloudError.TIMEOUT.toString()));
        }
    }

    static class UnauthorizedException extends Exception {
        UnauthorizedException () {
            super(new Throwable(WelnovanCloudError.UNAUTHORIZED.toString()));
        }
    }
}
