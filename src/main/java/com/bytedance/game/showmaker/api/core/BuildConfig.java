package com.bytedance.game.showmaker.api.core;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.bytedance.game.showmaker.api.core";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";

  public static final int BITS_VERSION_CODE = 172;
  public static final String BITS_VERSION_NAME = "0.0.1-alpha.52";
}
