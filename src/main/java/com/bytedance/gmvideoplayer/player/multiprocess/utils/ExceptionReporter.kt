/*
 * Turns a failed remote call into a "binder_dead" monitoring event that carries the exception
 * message and its stack trace.
 */
package com.bytedance.gmvideoplayer.player.multiprocess.utils

import android.util.Log
import com.bytedance.gmvideoplayer.core.common.monitor.SdkMonitorReporter
import org.json.JSONObject

object ExceptionReporter {
    private const val EVENT_BINDER_DEAD = "binder_dead"
    private const val KEY_ERROR_MSG = "error_msg"
    private const val KEY_ERROR_STACK = "error_stack"

    fun reportException(e: Exception) {
        // A null message leaves the error_msg key out, because JSONObject.put with a null value
        // removes the key.
        val data = JSONObject()
            .put(KEY_ERROR_MSG, e.message)
            .put(KEY_ERROR_STACK, Log.getStackTraceString(e))
        SdkMonitorReporter.reportEvent(EVENT_BINDER_DEAD, null, null, data)
    }
}
