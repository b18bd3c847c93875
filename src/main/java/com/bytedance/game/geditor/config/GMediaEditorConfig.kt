/*
 * Holds process-wide editor settings in one singleton: the application context, debug flags, an
 * optional native library loader, the active logger and the event tracker. init stores the
 * application context and the debug flag. The default logger reads DEBUG on every call, so verbose
 * and debug output follows later changes to the flag. Callers can replace logger, libLoader or
 * eventTrackerListener by assigning these public vars.
 */
package com.bytedance.game.geditor.config

import android.content.Context
import android.util.Log
import com.bytedance.game.geditor.api.EventTrackerListener
import com.bytedance.game.geditor.util.EditorLog
import org.json.JSONObject

object GMediaEditorConfig {

    const val LOG_TAG = "GameEditorSDK"

    /**
     * 尽量用Application Context
     */
    var appContext: Context? = null

    var DEBUG: Boolean = false

    var FRAME_DEBUG: Boolean = false

    var libLoader: LibLoader? = null

    /**
     * Verbose and debug messages are written only while DEBUG is true. Info, warn and error
     * messages are always passed to Log.
     */
    var logger: ILogger? = object : ILogger {
        override fun logVerbose(tag: String, msg: String, throwable: Throwable?) {
            if (DEBUG) {
                Log.v(tag, msg, throwable)
            }
        }

        override fun logDebug(tag: String, msg: String, throwable: Throwable?) {
            if (DEBUG) {
                Log.d(tag, msg, throwable)
            }
        }

        override fun logInfo(tag: String, msg: String, throwable: Throwable?) {
            Log.i(tag, msg, throwable)
        }

        override fun logWarn(tag: String, msg: String, throwable: Throwable?) {
            Log.w(tag, msg, throwable)
        }

        override fun logError(tag: String, msg: String, throwable: Throwable?) {
            Log.e(tag, msg, throwable)
        }
    }

    /**
     * The default tracker sends no events anywhere. It only writes each event's arguments to the
     * debug log through EditorLog.
     */
    var eventTrackerListener: EventTrackerListener = object : EventTrackerListener {
        override fun onEvent(eventName: String?, category: JSONObject?, metric: JSONObject?, extra: JSONObject?) {
            EditorLog.debug("onEvent() called with: eventName = $eventName, category = $category, metric = $metric, extra = $extra")
        }
    }

    /**
     * 初始化内核相关
     */
    fun init(appContext: Context, isDebug: Boolean) {
        // Keeping the application context rather than the passed context means this singleton does
        // not hold on to an Activity.
        this.appContext = appContext.applicationContext
        this.DEBUG = isDebug
    }
}
