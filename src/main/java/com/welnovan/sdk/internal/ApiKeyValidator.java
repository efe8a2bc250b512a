/*
 * Makes sure the app declares a non-empty API key in its manifest meta-data and that the cloud has
 * accepted that key. requireApiKey reads the key and returns early when it matches the key saved
 * in CloudPreferences. Otherwise it verifies the key and saves it, so a later call with the same
 * key can return early. Verification first checks connectivity, then runs the cloud auth client on
 * a background thread through Async.await. CloudPreferences and the auth client are reached by
 * name through Mirror.
 */
package com.welnovan.sdk.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.welnovan.sdk.cloud.WelnovanCloud;
import com.welnovan.sdk.common.FeatureValidator;
import com.welnovan.sdk.common.MissingApiKeyException;
import com.welnovan.sdk.common.UnverifiedApiKeyException;
import com.welnovan.sdk.logging.BlkiLog;

public class ApiKeyValidator {

  private static final boolean IS_VERIFIED = true;
  private static final boolean IS_NOT_VERIFIED = false;

  /**
   * Indicates whether a verification is currently running.
   */
  private static boolean isVerifying = false;

  /**
   * Throws MissingApiKeyException when the package cannot be found or has no meta-data, but
   * returns null when the bundle lacks the key entry, which requireApiKey then rejects.
   */
  private static String getApiKeyFromMetaData(Context context) {
    try {
      ApplicationInfo ai = context.getPackageManager()
        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

      Bundle bundle = ai.metaData;

      if (bundle == null) {
        throw new MissingApiKeyException();
      }

      return bundle.getString("com.welnovan.sdk.API_KEY");
    } catch (PackageManager.NameNotFoundException e) {
      throw new MissingApiKeyException();
    }
  }

  /**
   * Any reflection failure is logged and gives null, which never equals a real key, so
   * requireApiKey goes on to verification.
   */
  private static String getApiKeyFromPreferences(Context context) {
    try {
      Object preferences =
        Mirror.instance("com.welnovan.sdk.cloud.CloudPreferences");

      return Mirror.call(preferences, "getApiKey",
        Arg.from(context).as(Context.class));
    } catch (Exception e) {
      BlkiLog.error(e.toString());
    }

    return null;
  }

  public static void requireApiKey(Context context) {
    String apiKey = getApiKeyFromMetaData(context);

    if (apiKey == null || apiKey.isEmpty()) {
      throw new MissingApiKeyException();
    }

    if (apiKey.equals(getApiKeyFromPreferences(context))) {
      // It is same as saved therefore it is already verified
      return;
    }

    verifyApiKey(context, apiKey);

    setApiKeyToPreferences(context, apiKey);

    BlkiLog.debug("API key verified.");
  }

  private static void setApiKeyToPreferences(Context context,
                                             String anApiKey) {
    try {
      Object preferences = Mirror.instance("com.welnovan.sdk.cloud.CloudPreferences");
      Mirror.call(preferences, "setApiKey",
        Arg.from(context).as(Context.class), Arg.from(anApiKey));
    } catch (Exception e) {
      BlkiLog.error(e.toString());
    }
  }

  @SuppressLint("MissingPermission")
  private static synchronized void verifyApiKey(Context context, String anApiKey) {

    if (isVerifying) {
      BlkiLog.debug("There is already a verification process running");
      return;
    }

    BlkiLog.debug("Verify API key");

    FeatureValidator featureValidator = new FeatureValidator(context);

    // Fails fast, before any thread is started, when the device has no usable connection.
    if (!featureValidator.hasNetworkConnection()
      || !featureValidator.isConnectedToInternet()) {
      throw new UnverifiedApiKeyException.NoInternetConnectionException();
    }

    // Async.await returns null on timeout after TIMEOUT_LONG (30000 ms) or on an executor failure,
    // and the check below turns that into UnverifiedApiKeyException.
    Boolean verified = Async.await(() -> {
      try {
        isVerifying = true;

        WelnovanCloud cloud = (WelnovanCloud) Mirror.construct(WelnovanCloud.class.getName(),
          Arg.from(context).as(Context.class));

        Object authClient = Mirror.call(cloud, "getAuthClientApi");

        Mirror.call(authClient, "initAuthClient");

        Mirror.call(authClient, "verifyApiKey", Arg.from(anApiKey));

        return IS_VERIFIED;
      } catch (Exception e) {
        BlkiLog.error("Cannot Verify Api Key", e);
        return IS_NOT_VERIFIED;
      } finally {
        isVerifying = false;
      }
    }, Async.TIMEOUT_LONG);

    if (verified == null || verified != IS_VERIFIED) {
      throw new UnverifiedApiKeyException();
    }
  }
}
