/*
 * Fixed build constants for the patch package; DEBUG is false, since Boolean.parseBoolean returns
 * false for null.
 */
package com.bytedance.ttgame.record.video.patch;

public final class PatchBuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String PACKAGE_NAME = "com.bytedance.ttgame.record.video.patch";
  public static final String BUILD_TYPE = "release";
  public static final String GIT_REVISION = "HEAD-ce83d10-dirty";
  public static final int VERSION_CODE = 1030357;
  public static final String VERSION_NAME = "1.3.3-alpha.37";
}
