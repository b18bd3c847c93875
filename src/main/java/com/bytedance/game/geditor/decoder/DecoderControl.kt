package com.bytedance.game.geditor.decoder

import android.media.MediaFormat
import android.view.Surface

interface DecoderControl {

    /**
     * The surface is nullable, so implementations must handle a missing surface.
     */
    fun configure(format: MediaFormat, surface: Surface?)

    fun start()

    fun stop()

}
