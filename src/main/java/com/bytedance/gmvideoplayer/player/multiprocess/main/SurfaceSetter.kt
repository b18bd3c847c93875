/*
 * Captures a surface, possibly null, when created and passes it to the wrapper's setSurface, so a
 * queued call keeps the surface given at call time.
 */
package com.bytedance.gmvideoplayer.player.multiprocess.main

import android.view.Surface
import com.bytedance.gmvideoplayer.player.multiprocess.ICommonPlayerWrapper

internal class SurfaceSetter(private val surface: Surface?): (ICommonPlayerWrapper) -> Unit {
    override fun invoke(wrapper: ICommonPlayerWrapper) {
        wrapper.setSurface(surface)
    }
}
