package com.garbelix.sdk.payment;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.garbelix.sdk.payment";
  public static final String BUILD_TYPE = "release";
  public static final int BUILD_ID = 114;
  public static final String SDK_VERSION_NAME = "v2.25.1-su.1-beta.1.0";
  public static final int SDK_VERSION_CODE = 114;
}
