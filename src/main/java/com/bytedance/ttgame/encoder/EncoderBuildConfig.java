/*
 * Compile-time constants naming the package and marking a release build with debugging off.
 */
package com.bytedance.ttgame.encoder;

public final class EncoderBuildConfig {
  public static final String PACKAGE_NAME = "com.bytedance.ttgame.encoder";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
}
