/*
 * Routes tagged log messages to the logger set in GMediaEditorConfig, and drops them when none is
 * set. Also holds small helpers for stack-trace text, GIF detection and alignment.
 */
package com.bytedance.game.geditor.util

import android.graphics.BitmapFactory
import android.text.TextUtils
import android.util.Log
import com.bytedance.game.geditor.config.GMediaEditorConfig
import java.util.Locale

object EditorLog {

    @JvmOverloads
    fun debug(msg: String, t: Throwable? = null) {
        GMediaEditorConfig.logger?.logDebug("GameEditorSDK", msg, t)
    }

    @JvmOverloads
    fun info(msg: String, t: Throwable? = null) {
        GMediaEditorConfig.logger?.logInfo("GameEditorSDK", msg, t)
    }

    @JvmOverloads
    fun warn(msg: String, t: Throwable? = null) {
        GMediaEditorConfig.logger?.logWarn("GameEditorSDK", msg, t)
    }

    @JvmOverloads
    fun error(msg: String, t: Throwable? = null) {
        GMediaEditorConfig.logger?.logError("GameEditorSDK", msg, t)
    }
    
    fun stackTraceToString(throwable: Throwable?): String {
        throwable?:return ""
        val sb = StringBuilder(Log.getStackTraceString(throwable))
        // Null gives an empty string, and traces over 2048 characters are cut to their first 2048.
        return if(sb.length < 2048) {
            sb.toString()
        } else {
            sb.substring(0, 2048)
        }

    }

    fun isGifFile(filePath: String) : Boolean {

        try {

            var type = ""

            var options = BitmapFactory.Options()
            // Only bounds are decoded, so no pixels are allocated. When the decoder reports a MIME
            // type, that type decides the result even if the file name says otherwise.
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(filePath, options)
            if(!TextUtils.isEmpty(options.outMimeType)) {
                type = options.outMimeType.lowercase(Locale.US)
                return type.endsWith("gif")
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }

        // Reached when no MIME type was read or decoding threw, and compares the file name suffix
        // ignoring case.
        return filePath.endsWith("gif", true)
    }

    // 向下取值N的倍数
    fun alignDown(v: Int, N: Int)= v / N * N;
}
