package com.welnovan.sdk.internal;

/**
 * Here we need to define the specific SDK configurations.
 */
public final class SdkEnv {

  /**
   * The environment stage the SDK runs against.
   */
  public static String STAGE = "live";

  /**
   * The cloud's root url; when set, it takes the place of the stage's (a server on this machine).
   */
  public static String API_BASE_URL = null;

  /**
   * The address whose empty 204 answer shows that the device reaches the internet.
   */
  public static String CONNECTIVITY_CHECK_URL = "https://clients3.google.com/generate_204";

}
