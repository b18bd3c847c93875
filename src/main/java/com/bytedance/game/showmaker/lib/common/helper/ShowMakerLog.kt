/*
 * Routes SDK log calls to the logger injected in MakerInjectContainer, and falls back to
 * android.util.Log when none is registered. Calls without a tag use the fixed ShowMaker tag, and
 * the short aliases forward to the tagged variants. Debug output is dropped entirely unless
 * MakerGlobals.debugMode is on. stackTraceOf turns a throwable into text capped at 2048
 * characters.
 */
package com.bytedance.game.showmaker.lib.common.helper

import android.util.Log
import com.bytedance.game.showmaker.api.core.MakerInjectContainer

/**
 * Log Util
 */
object ShowMakerLog {

    private const val TAG = "ShowMaker"

    @JvmStatic
    fun withTag(tag: String?): String {
        // For example, "Net" becomes "ShowMaker::Net", and a null tag gives "ShowMaker::null".
        return "$TAG::$tag"
    }

    @JvmStatic
    fun logInfo(msg: String?) {
        logInfoTagged(TAG, msg)
    }

    @JvmStatic
    fun logInfoTagged(tag: String?, msg: String?) {
        val logger = MakerInjectContainer.getMakerLog()
        // Log.i does not accept a null message, so null is logged as an empty string.
        logger?.logI(tag, msg) ?: Log.i(tag, msg ?: "")  // use sdk default
    }

    @JvmStatic
    fun logDebug(msg: String?) {
        logDebugTagged(TAG, msg, null)
    }

    @JvmStatic
    fun logDebugThrowable(msg: String?, e: Throwable?) {
        logDebugTagged(TAG, msg, e)
    }

    @JvmStatic
    fun logDebugTagged(tag: String?, msg: String?, e: Throwable? = null) {
        // This check comes first, so debugMode off silences the injected logger as well as the
        // fallback.
        if (!MakerGlobals.debugMode) {
            return
        }
        MakerInjectContainer.getMakerLog()?.logD(tag, msg, e) ?: Log.d(tag, msg, e)
    }

    @JvmStatic
    fun logWarn(msg: String?) {
        logWarnThrowable(msg, null)
    }

    @JvmStatic
    fun logWarnThrowable(msg: String?, tr: Throwable?) {
        logWarnTagged(TAG, msg, tr)
    }

    @JvmStatic
    fun logWarnTagged(tag: String?, msg: String?, tr: Throwable?) {
        MakerInjectContainer.getMakerLog()?.logW(tag, msg, tr) ?: Log.w(tag, msg, tr)
    }

    @JvmStatic
    fun logError(msg: String?) {
        logErrorThrowable(msg, null)
    }

    @JvmStatic
    fun logErrorThrowable(msg: String?, tr: Throwable?) {
        logErrorTagged(TAG, msg, tr)
    }

    @JvmStatic
    fun logErrorTagged(tag: String?, msg: String?, tr: Throwable?) {
        MakerInjectContainer.getMakerLog()?.logE(tag, msg, tr) ?: Log.e(tag, msg, tr)
    }

    @JvmStatic
    fun d(tag: String?, msg: String?, tr: Throwable?) = logDebugTagged(tag, msg, tr)

    @JvmStatic
    fun w(tag: String?, msg: String?, tr: Throwable?) = logWarnTagged(tag, msg, tr)

    @JvmStatic
    fun e(tag: String?, msg: String?, tr: Throwable?) = logErrorTagged(tag, msg, tr)

    @JvmStatic
    fun warnTagged(tag: String?, msg: String?, tr: Throwable?) = logWarnTagged(tag, msg, tr)

    @JvmStatic
    fun stackTraceOf(throwable: Throwable?): String {
        if (throwable == null) {
            return "Throwable is null"
        }

        val builder = StringBuilder(Log.getStackTraceString(throwable))
        // keep at most 2048 characters
        return if (builder.length < 2048) {
            builder.toString()
        } else builder.substring(0, 2048)
    }
}
