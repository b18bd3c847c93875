/*
 * Holds one MediaCodecEncoder, created on each encode call, and forwards the surface, start and
 * stop calls to it. Call encode first: until then getSurface returns null, and start and stop do
 * nothing.
 */
package com.bytedance.game.geditor.encoder

import android.view.Surface
import com.bytedance.game.geditor.MediaEditorEngine
import com.bytedance.game.geditor.api.GVideoEncodeSetting
import com.bytedance.game.geditor.model.Encodable
import com.bytedance.game.geditor.muxer.Muxer

class EncoderController(
    private val muxer: Muxer,
    private val eventHandler: MediaEditorEngine.EventHandler
) {
    private var videoEncoder: VideoEncoder? = null
    private var fallbackEncoder: VideoEncoder? = null

    fun encode(encodeSetting: GVideoEncodeSetting): Encodable {
        videoEncoder = MediaCodecEncoder(muxer, eventHandler)
        return videoEncoder!!.encode(encodeSetting)
    }

    fun getSurface(): Surface? {
        return videoEncoder?.surface
    }

    fun start() {
        videoEncoder?.start()
        fallbackEncoder?.start()
    }

    fun stop() {
        videoEncoder?.shutdown()
        fallbackEncoder?.shutdown()
    }
}
