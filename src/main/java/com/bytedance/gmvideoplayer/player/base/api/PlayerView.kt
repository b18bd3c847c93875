package com.bytedance.gmvideoplayer.player.base.api

import android.graphics.Bitmap
import android.view.Surface

interface PlayerView {
    fun setSurface(surface: Surface)
    /**
     * The return type is non-null, so implementations must always produce a Bitmap.
     */
    fun getFrame(): Bitmap
    fun getBehaviour(): Player
    fun release()
}
