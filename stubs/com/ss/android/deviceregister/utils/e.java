// Stand-in for the AppLog / device-register SDK (com.ss.android.deviceregister.utils): OS check (name kept as the callers spell it).
package com.ss.android.deviceregister.utils;

public final class e {
    private e() {
    }

    /** HarmonyOS is never the host here. */
    public static boolean isHarmonyUI() {
        return false;
    }
}
