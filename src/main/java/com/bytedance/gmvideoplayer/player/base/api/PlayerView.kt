package com.bytedance.gmvideoplayer.player.base.api

import android.graphics.Bitmap
import android.view.Surface

interface PlayerView {
    fun setSurface(surface: Surface?)
    /**
     * Null while no frame is available.
     */
    fun getFrame(): Bitmap?
    val behaviour: Player
    fun release()
}
