/*
 * Measures frame rate from the times at which recordFrame is called. A session runs from its first
 * frame until a gap of at least one second or an explicit reportAndReset. Its average is logged
 * when debug is on and is also sent to ErrorMonitor. Ten-second windows inside a session are only
 * logged.
 */
package com.bytedance.gmvideoplayer.render.base.monitor

import android.util.Log
import com.bytedance.gmvideoplayer.core.common.GlobalConfig

class FpsMonitor(
    private val rendererType: String) {

    companion object {
        private const val TAG = "FPSMonitor"
    }

    private var firstFrameTime = 0L
    private var lastFrameTime = 0L
    private var totalFrames = 0L

    private var windowStartTime = 0L
    private var windowFrames = 0L

    fun recordFrame() {
        val now = System.currentTimeMillis()
        //如果超过1秒没有收到新帧，就报告并重置
        if (lastFrameTime != 0L && firstFrameTime != lastFrameTime && now - lastFrameTime >= 1000) {
            reportAndReset()
        }
        //如果上一次已经超过了上报间隔，则上报帧率
        if (windowStartTime != 0L && windowStartTime != lastFrameTime && now - windowStartTime >= 10000) {
            // Example: 300 frames from windowStartTime 1000 to lastFrameTime 10990 give
            // 300*1000/9990 ≈ 30.03 fps; the current frame then opens the next window.
            val fps = windowFrames * 1000.0 / (lastFrameTime - windowStartTime)
            report(fps, false)
            windowStartTime = 0L
            windowFrames = 0L
        }
        if (firstFrameTime == 0L) {
            firstFrameTime = now
        }
        if (windowStartTime == 0L) {
            windowStartTime = now
        }
        totalFrames++
        windowFrames++
        lastFrameTime = now
    }

    /**
     * lastFrameTime is kept, so the next recordFrame sees a stale gap but skips the report because
     * firstFrameTime is 0.
     */
    fun reportAndReset() {
        val totalTime = lastFrameTime - firstFrameTime
        if (totalTime != 0L) {
            report(totalFrames * 1000.0 / totalTime, true)
        }
        firstFrameTime = 0L
        totalFrames = 0L
        windowStartTime = 0L
        windowFrames = 0L
    }

    private fun report(fps: Double, shouldReport: Boolean) {
        if (GlobalConfig.instance.isDebug()) {
            Log.d(TAG, "Renderer $rendererType fps is $fps")
        }
        if (shouldReport) {
            ErrorMonitor.reportFps(rendererType, fps)
        }
    }
}
