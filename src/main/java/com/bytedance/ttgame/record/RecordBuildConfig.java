/*
 * Build constants for the record library: a non-debug release build and its package name.
 */
package com.bytedance.ttgame.record;

public final class RecordBuildConfig {
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String LIBRARY_PACKAGE_NAME =
          "com.bytedance.ttgame.record";
}
