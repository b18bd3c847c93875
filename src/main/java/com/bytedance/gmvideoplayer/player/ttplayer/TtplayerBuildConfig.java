/*
 * Compile-time constants naming this module's package, build type and version name and code, with
 * the debug flag off.
 */
package com.bytedance.gmvideoplayer.player.ttplayer;

public final class TtplayerBuildConfig {
  public static final String PACKAGE_NAME = "com.bytedance.gmvideoplayer.player.ttplayer";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 236;
  public static final String VERSION_NAME = "0.0.2-alpha.16";
  public static final boolean IS_DEBUG = false;
}
