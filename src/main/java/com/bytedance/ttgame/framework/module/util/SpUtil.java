/*
 * Reads and writes single strings in the private preferences file gsdk_sp, opened through the
 * given context on each call; a missing key reads as null.
 */
package com.bytedance.ttgame.framework.module.util;

import android.content.Context;

/** String values kept in the SDK's shared preferences file. */
public class SpUtil {
    private static final String FILE = "gsdk_sp";

    public static String getSharedPreferences(String key, Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void setSharedPreferences(String key, String value, Context context) {
        // apply saves in the background, but the next read in the same process already sees the
        // value.
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
