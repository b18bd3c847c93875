// Stand-in for the AppLog / device-register SDK (com.bytedance.common.utility): its log level switch.
package com.bytedance.common.utility;

public final class Logger {
    private static volatile int level = 6;

    private Logger() {
    }

    /** android.util.Log priority below which the SDK does not log. */
    public static void setLogLevel(int logLevel) {
        level = logLevel;
    }

    public static int getLogLevel() {
        return level;
    }
}
