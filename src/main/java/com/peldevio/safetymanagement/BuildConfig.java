package com.peldevio.safetymanagement;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {

  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.peldevio.safetymanagement";

  public static final String BUILD_TYPE = "release";

  public static final String VERSION_NAME = "v2.3.2";

  public static final String FLAVOR = "";

  public static final int VERSION_CODE = 18;

  public static final boolean ENABLE_DEBUG = false;

}
