/*
 * Reads the current frame from a wrapper; LocalCommonPlayer.getFrame uses it through callOrDefault
 * with a null default.
 */
package com.bytedance.gmvideoplayer.player.multiprocess.main

import android.graphics.Bitmap
import com.bytedance.gmvideoplayer.player.multiprocess.ICommonPlayerWrapper

internal object FrameFetcher : (ICommonPlayerWrapper) -> Bitmap? {
    override fun invoke(wrapper: ICommonPlayerWrapper): Bitmap? = wrapper.frame
}
