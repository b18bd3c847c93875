/*
 * Drives a VideoDecoder for one MediaStream. configure, start, stop and seekTo are forwarded to
 * it. hasFrameAt converts an outer timestamp into stream-relative time before asking the decoder.
 */
package com.bytedance.game.geditor.decoder

import android.view.Surface
import com.bytedance.game.geditor.MediaEditorEngine.EventHandler
import com.bytedance.game.geditor.model.MediaStream

class FrameDecoder(
    private val baseTimestamp: Long,
    private val mAVMediaExtraContext: MediaStream,
    private val frameRate: Int,
    private val mEventHandler: EventHandler
) {
    /**
     * Frame interval in microseconds. For example, frameRate 30 gives 1.0/30 × 1,000,000 =
     * 33333.3, which truncates to 33333.
     */
    private var decoder = VideoDecoder((1.0 / frameRate * 1_000_000L).toLong(), mAVMediaExtraContext, mEventHandler)

    fun configure(outputSurface: Surface) {
        decoder.configure(mAVMediaExtraContext.format, outputSurface)
    }

    fun start() {
        decoder.start()
    }

    fun stop() {
        decoder.stop()
    }

    fun seekTo(timestamp: Long) {
        decoder.advanceTo(timestamp)
    }

    /**
     * 检查当前时间是否有帧
     */
    fun hasFrameAt(timestamp: Long): Boolean {
        // Subtracting baseTimestamp turns the outer time into stream time. For example, base
        // 1,000,000 and query 1,500,000 ask the decoder about 500,000.
        return decoder.hasFrameAt(timestamp - baseTimestamp)
    }
}
