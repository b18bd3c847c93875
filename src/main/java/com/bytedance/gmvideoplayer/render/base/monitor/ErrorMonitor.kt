/*
 * Turns renderer lifecycle points and caught render errors into SdkMonitorReporter events. The
 * lifecycle and fps events carry the renderer type; errors carry the throwable's details instead
 * and are also written to the Android log.
 */
package com.bytedance.gmvideoplayer.render.base.monitor

import android.util.Log
import com.bytedance.gmvideoplayer.core.common.monitor.SdkMonitorReporter
import org.json.JSONObject

/**
 * Reports renderer sessions to SdkMonitorReporter: a renderer's start (size, colour space), its
 * stop, its frame rate, and errors caught while rendering.
 */
object ErrorMonitor {
    private const val TAG = "ErrorMonitor"
    private const val EVENT_RENDER_START = "render_start"
    private const val EVENT_RENDER_STOP = "render_stop"
    private const val EVENT_RENDER_FPS = "render_fps"
    private const val EVENT_RENDER_ERROR = "render_error"
    private const val KEY_RENDERER_TYPE = "renderer_type"

    fun start(type: String, width: Int, height: Int, isLinearColorSpace: Boolean) {
        // The type and the colour-space flag go in the second argument and the frame size in the
        // third; the fourth stays null.
        SdkMonitorReporter.reportEvent(
            EVENT_RENDER_START,
            JSONObject().put(KEY_RENDERER_TYPE, type).put("linear_color_space", isLinearColorSpace),
            JSONObject().put("width", width).put("height", height),
            null
        )
    }

    fun stop(type: String) {
        SdkMonitorReporter.reportEvent(EVENT_RENDER_STOP, JSONObject().put(KEY_RENDERER_TYPE, type), null, null)
    }

    fun reportFps(type: String, fps: Double) {
        SdkMonitorReporter.reportEvent(
            EVENT_RENDER_FPS, JSONObject().put(KEY_RENDERER_TYPE, type), JSONObject().put("fps", fps), null
        )
    }

    fun report(t: Throwable) {
        Log.e(TAG, "render error", t)
        // Only the fourth argument is filled. If t.message is null, JSONObject.put removes
        // error_msg, so the event then carries just the stack trace.
        SdkMonitorReporter.reportEvent(
            EVENT_RENDER_ERROR, null, null,
            JSONObject().put("error_msg", t.message).put("error_stack", Log.getStackTraceString(t))
        )
    }
}
