/*
 * Captures a nullable url when created and passes it to the behaviour's setUrl, so a queued call
 * replays the original value.
 */
package com.bytedance.gmvideoplayer.player.multiprocess.main

import com.bytedance.gmvideoplayer.player.multiprocess.ICommonPlayerWrapper

internal class UrlSetter(private val url: String?) : (ICommonPlayerWrapper) -> Unit {
    override fun invoke(wrapper: ICommonPlayerWrapper) {
        wrapper.behaviour.setUrl(url)
    }
}
