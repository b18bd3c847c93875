package com.bytedance.game.showmaker.impl.core;

public final class BuildConfig {
  public static final boolean debug = false;

  public static final String libraryPackageName = "com.bytedance.game.showmaker.impl.core";

  public static final String buildType = "release";

  public static final int versionCode = -1;

  public static final String versionName = "";

  public static final int bitsVersionCode = 172;
  public static final String bitsVersionName = "0.0.1-alpha.52";
}
