/*
 * Checks for installed apps through the app context's package manager.
 */
package com.bytedance.ttgame.module.share.api.utils;

import android.content.pm.PackageManager;

import com.bytedance.ttgame.library.module_manager.ModuleManager;

public class PackageTool {

    /** Whether the app with this package name is installed. */
    public static boolean isInstalledApp(String packageName) {
        try {
            ModuleManager.INSTANCE.getAppContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
