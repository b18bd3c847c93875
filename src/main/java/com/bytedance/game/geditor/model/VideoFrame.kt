/*
 * Pairs a render target with its presentation time in nanoseconds, a serial number and a flag
 * defaulting to 0.
 */
package com.bytedance.game.geditor.model

import com.bytedance.game.geditor.egl.RenderTarget

data class VideoFrame(val fbo: RenderTarget, var ptsNs: Long, var serialNumber: Int, var flag: Int = 0) {
    override fun toString(): String {
        return "VideoFrame(fbo=$fbo, ptsNs=$ptsNs, serialNumber=$serialNumber, flag=$flag)"
    }
}
