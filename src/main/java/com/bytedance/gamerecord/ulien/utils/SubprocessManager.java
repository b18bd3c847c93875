/*
 * Tracks whether the main side and the subprocess side are active and, when killOnIdle is set,
 * ends the process as soon as both report inactive. It also runs, at most once per process, a
 * static onCreate(Context) method on a class named at runtime.
 */
package com.bytedance.gamerecord.ulien.utils;

import android.content.Context;

public final class SubprocessManager {
    public static final String SUBPROCESS_CALLBACK_KEY = "subprocess_callback";

    public static boolean killOnIdle = false;
    private static boolean mainActive;
    private static boolean subprocessActive;

    private static String callbackClassName;
    private static boolean callbackInitialized;

    public static void setMainActive(boolean active) {
        mainActive = active;
        // Checked only on these transitions, so turning killOnIdle on while both flags are already
        // false does nothing until the next setter call.
        if (killOnIdle && !active && !subprocessActive) {
            killIfIdle();
        }
    }

    public static void setSubprocessActive(boolean active) {
        subprocessActive = active;
        if (killOnIdle && !mainActive && !active) {
            killIfIdle();
        }
    }

    private static void killIfIdle() {
        if (!mainActive && !subprocessActive) {
            try {
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            } catch (Throwable tr) {
                tr.printStackTrace();
            }
        }
    }

    public static void setCallbackClassName(String className) {
        callbackClassName = className;
    }

    public static String getCallbackClassName() {
        return callbackClassName;
    }

    public static void invokeCallback(Context context) {
        if (callbackInitialized) return;
        // The flag is set before the attempt, so a null class name, a missing method or a throwing
        // onCreate still counts as done and is never retried.
        callbackInitialized = true;
        try {
            if (callbackClassName != null) {
                // invoke with a null receiver requires onCreate to be static; any failure is
                // swallowed by the catch below.
                Class.forName(callbackClassName)
                     .getDeclaredMethod("onCreate", Context.class)
                     .invoke(null, context);
            }
        } catch (Throwable tr) {
            // nop
        }
    }
}
