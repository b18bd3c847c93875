/*
 * Encoder contract: encode configures and returns an end-of-input handle, surface takes frames,
 * start begins, shutdown releases.
 */
package com.bytedance.game.geditor.encoder

import android.view.Surface
import com.bytedance.game.geditor.api.GVideoEncodeSetting
import com.bytedance.game.geditor.model.Encodable

interface VideoEncoder {

    fun encode(encodeSetting: GVideoEncodeSetting): Encodable

    val surface: Surface?

    fun start()

    fun shutdown()
}
