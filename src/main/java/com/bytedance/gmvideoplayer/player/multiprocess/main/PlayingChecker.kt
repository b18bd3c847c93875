/*
 * Reads isPlaying from the wrapper's behaviour; LocalCommonPlayer falls back to false without a
 * wrapper.
 */
package com.bytedance.gmvideoplayer.player.multiprocess.main

import com.bytedance.gmvideoplayer.player.multiprocess.ICommonPlayerWrapper

internal object PlayingChecker : (ICommonPlayerWrapper) -> Boolean {
    override fun invoke(wrapper: ICommonPlayerWrapper) = wrapper.behaviour.isPlaying
}
