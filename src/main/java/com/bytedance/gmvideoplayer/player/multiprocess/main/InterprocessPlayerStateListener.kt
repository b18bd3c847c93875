/*
 * Binder stub that forwards player state callbacks from another process to a local
 * PlayerStateListener, passing the state, sub-state and message through unchanged.
 */
package com.bytedance.gmvideoplayer.player.multiprocess.main

import com.bytedance.gmvideoplayer.player.base.api.PlayerStateListener
import com.bytedance.gmvideoplayer.player.multiprocess.IPlayerStateListenerWrapper

class InterprocessPlayerStateListener constructor(private val listener: PlayerStateListener) :
    IPlayerStateListenerWrapper.Stub() {
    override fun onPlayerStateChanged(state: Int, subState: Int, msg: String?) {
        listener.onPlayerStateChanged(state, subState, msg)
    }
}
