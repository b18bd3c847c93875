/*
 * Stateless action that stops the wrapper's behaviour, run at once or queued by LocalCommonPlayer.
 */
package com.bytedance.gmvideoplayer.player.multiprocess.main

import com.bytedance.gmvideoplayer.player.multiprocess.ICommonPlayerWrapper

internal object StopAction : (ICommonPlayerWrapper) -> Unit {
    override fun invoke(wrapper: ICommonPlayerWrapper) {
        wrapper.behaviour.stop()
    }
}
