/*
 * Releases the wrapper itself, not its behaviour; LocalCommonPlayer applies it before posting the
 * service unbind.
 */
package com.bytedance.gmvideoplayer.player.multiprocess.main

import com.bytedance.gmvideoplayer.player.multiprocess.ICommonPlayerWrapper

internal object ReleaseAction : (ICommonPlayerWrapper) -> Unit {
    override fun invoke(wrapper: ICommonPlayerWrapper) {
        wrapper.release()
    }
}
