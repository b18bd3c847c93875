package com.bravifen.dragonlite;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.bravifen.dragonlite";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 161;
    public static final String VERSION_NAME = "0.210.267917";
}
