package com.bytedance.ttgame.provider;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 2020141;
  public static final String VERSION_NAME = "2.2.1-alpha.21";
  public static final String LIBRARY_PACKAGE_NAME =
          "com.bytedance.ttgame.provider";
}
