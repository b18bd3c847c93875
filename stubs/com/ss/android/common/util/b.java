// Stand-in for the AppLog / device-register SDK (com.ss.android.common.util): where the SDK writes its log (name kept as the callers spell it).
package com.ss.android.common.util;

public final class b {
    private static volatile a_2 sLogger;

    private b() {
    }

    public static void setLogger(a_2 logger) {
        sLogger = logger;
    }

    public static a_2 getLogger() {
        return sLogger;
    }
}
