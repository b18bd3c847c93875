/*
 * Writes bridge lines to the Android log at INFO level, under the caller's tag.
 */
package com.bytedance.ttgame.framework.gbridge.plugin;

import android.util.Log;

/** The bridge's log. */
public final class SdkLog {
    private SdkLog() {
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
