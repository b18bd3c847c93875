/*
 * Returns the current process name, first from Application.getProcessName. When that gives null or
 * an empty string, it looks for this pid among ActivityManager's running processes, and finally
 * falls back to "".
 */
package com.bytedance.ttgame.sdk.module.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;

/** The name of the process this code runs in. */
public class ProcessUtils {

    /** The process name; "" when it cannot be told. */
    public static String getProcessName(Context context) {
        String name = Application.getProcessName();
        if (name != null && !name.isEmpty()) {
            return name;
        }
        // A null context skips the process-list lookup, so the result is "".
        if (context != null) {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (manager != null && manager.getRunningAppProcesses() != null) {
                for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                    if (info.pid == Process.myPid()) {
                        return info.processName;
                    }
                }
            }
        }
        return "";
    }
}
