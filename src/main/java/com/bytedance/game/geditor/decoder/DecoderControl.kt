package com.bytedance.game.geditor.decoder

import android.media.MediaFormat
import android.view.Surface

interface DecoderControl {

    /**
     * Both arguments are nullable, so implementations must handle a missing format or surface.
     */
    fun configure(format: MediaFormat?, surface: Surface?)

    fun start2()

    fun stop()

}
