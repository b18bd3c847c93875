/*
 * Exposes the base wrapper through the Player interface by forwarding each Player call unchanged
 * to the PlayerView's behaviour object. That object is read once, at construction, and every call
 * goes through it.
 */
package com.bytedance.gmvideoplayer.core.impl

import com.bytedance.gmvideoplayer.player.base.api.Player
import com.bytedance.gmvideoplayer.player.base.api.PlayerStateListener
import com.bytedance.gmvideoplayer.player.base.api.PlayerView
import com.bytedance.gmvideoplayer.render.base.SurfaceRenderer

class CommonPlayerWrapper(player: PlayerView, renderer: SurfaceRenderer<*>)
    : BasePlayerWrapper(player, renderer), Player {

    /**
     * Captured once, so all forwarded calls reach the behaviour that existed when this wrapper was
     * built.
     */
    private val behaviour: Player = player.behaviour

    override fun isPlaying(): Boolean = behaviour.isPlaying()

    /**
     * Only defers to the base release, which removes the lifecycle fragment and releases the
     * player and then the renderer.
     */
    override fun release() {
        super.release()
    }

    override fun addPlayerStateListener(listener: PlayerStateListener) {
        behaviour.addPlayerStateListener(listener)
    }

    override fun forceDraw() {
        behaviour.forceDraw()
    }

    override fun pause() {
        behaviour.pause()
    }

    override fun play() {
        behaviour.play()
    }

    override fun removePlayerStateListener(listener: PlayerStateListener) {
        behaviour.removePlayerStateListener(listener)
    }

    override fun setUrl(url: String?) {
        behaviour.setUrl(url)
    }

    override fun stop() {
        behaviour.stop()
    }
}
