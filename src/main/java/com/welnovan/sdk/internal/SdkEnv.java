package com.welnovan.sdk.internal;

/**
 * Here we need to define the specific SDK configurations.
 */
public final class SdkEnv {

  /**
   * The environment stage the SDK runs against.
   */
  public static String STAGE = "live";

}
