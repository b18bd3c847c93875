package com.bytedance.ttgame.module.account.api;

import android.util.Log;

/** The account module's log: lines go to the Android log under the account tag. */
public final class LoginLogger {
    private static final String TAG = "gsdk_account";

    private LoginLogger() {
    }

    public static void d(String tag, String msg) {
        Log.d(TAG, tag + ": " + msg);
    }
}
