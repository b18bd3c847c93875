/*
 * A static logging facade adds a tag prefix, filters messages by a global level and forwards them
 * to Logger, and also holds debug-only switches that read as true only while debug mode is on.
 * setDebug sets the level and Logger's enabled state from one flag, so it overrides any earlier
 * setLogLevel call.
 */
package com.bytedance.ttgame.record.video.utils;

import com.bytedance.gamerecord.ulien.utils.Logger;

public final class UlienLog {
    private static final String TAG = "GameREC_Video";
    public static final boolean DEBUG = false;

    /**
     * Log output level, in ascending order of severity.
     */
    public static final int LOG_LEVEL_VERBOSE = 0;
    public static final int LOG_LEVEL_DEBUG = 1;
    public static final int LOG_LEVEL_INFO = 2;
    public static final int LOG_LEVEL_WARN = 3;
    public static final int LOG_LEVEL_ERROR = 4;
    public static final int LOG_LEVEL_NO_OUTPUT = Integer.MAX_VALUE;

    /**
     * The default is WARN, so only warnings and errors pass until setDebug or setLogLevel changes
     * it.
     */
    private static int logLevel = LOG_LEVEL_WARN;
    /**
     * Gates d() and the getters for the three debug switches.
     */
    private static boolean debugEnabled;

    // For debug only
    private static boolean flashBlockSwitch = false;
    private static boolean encodeAudioAsPcm = false;
    private static boolean dumpVideoFrame = false;

    public static void setDebug(boolean enabled) {
        debugEnabled = enabled;
        if (debugEnabled) {
            // Debug mode lowers the threshold only to DEBUG, not VERBOSE, so v() stays silent.
            setLogLevel(LOG_LEVEL_DEBUG);
        } else {
            setLogLevel(LOG_LEVEL_WARN);
        }

        Logger.setEnabled(debugEnabled);
    }

    public static void setFlashBlockSwitch(boolean isVisible) {
        flashBlockSwitch = isVisible;
    }

    public static void setEncodeAudioAsPCM(boolean encodeAsPCM) {
        encodeAudioAsPcm = encodeAsPCM;
    }

    public static void setDumpVideoFrame(boolean dumpVideoFrame) {
        UlienLog.dumpVideoFrame = dumpVideoFrame;
    }

    public static boolean showFlashBlock() {
        // Each switch reads true only while debug mode is on, so setting the switch alone has no
        // effect.
        return debugEnabled && flashBlockSwitch;
    }

    public static boolean isEncodeAudioAsPCM() {
        return debugEnabled && encodeAudioAsPcm;
    }
    
    public static boolean isDumpVideoFrame() {
        return debugEnabled && dumpVideoFrame;
    }

    /**
     * Output level: {@link UlienLog#LOG_LEVEL_VERBOSE}, {@link UlienLog#LOG_LEVEL_DEBUG},
     * {@link UlienLog#LOG_LEVEL_INFO}, {@link UlienLog#LOG_LEVEL_WARN}, {@link UlienLog#LOG_LEVEL_ERROR},
     * {@link UlienLog#LOG_LEVEL_NO_OUTPUT}
     */
    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static int getLogLevel() {
        return logLevel;
    }

    public static boolean isDebug() {
        return debugEnabled;
    }

    public static void v(String subTag, String msg) {
        // A message passes when logLevel is at or below its own level; for example, at WARN (3) a
        // VERBOSE (0) message fails, and at LOG_LEVEL_NO_OUTPUT every check fails.
        if (logLevel <= LOG_LEVEL_VERBOSE) {
            Logger.verbose(formatTag(subTag), msg);
        }
    }

    public static void d(String subTag, String msg) {
        // Debug output also needs debug mode, so setLogLevel(LOG_LEVEL_VERBOSE) alone does not
        // enable it.
        if (debugEnabled && logLevel <= LOG_LEVEL_DEBUG) {
            Logger.debug(formatTag(subTag), msg);
        }
    }

    public static void i(String subTag, String msg) {
        if (logLevel <= LOG_LEVEL_INFO) {
            Logger.info(formatTag(subTag), msg);
        }
    }

    public static void w(String subTag, String msg) {
        if (logLevel <= LOG_LEVEL_WARN) {
            Logger.warn(formatTag(subTag), msg);
        }
    }

    public static void e(String subTag, String msg) {
        // Errors skip the level check and are forwarded to Logger even at LOG_LEVEL_NO_OUTPUT.
        Logger.error(formatTag(subTag), msg);
    }

    public static void e(String subTag, String msg, Throwable tr) {
        Logger.errorWithThrowable(formatTag(subTag), msg, tr);
    }

    private static String formatTag(String subTag) {
        // For example, subTag "LooperThread" gives "GameREC_Video[LooperThread]".
        return String.format("%s[%s]", TAG, subTag);
    }
}
