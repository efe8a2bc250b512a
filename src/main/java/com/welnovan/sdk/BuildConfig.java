package com.welnovan.sdk;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.welnovan.sdk";
  public static final String BUILD_TYPE = "release";
  public static final int ADMIN = 0;
  public static final String VERSION_NAME = "4.0.2";
}
