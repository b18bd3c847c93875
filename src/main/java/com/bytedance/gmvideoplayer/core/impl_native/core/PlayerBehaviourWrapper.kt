/*
 * Exposes the basic Player controls by forwarding each one to the player's behaviour, while
 * BaseNativePlayer handles the view, surface wiring and lifecycle.
 */
package com.bytedance.gmvideoplayer.core.impl_native.core

import com.bytedance.gmvideoplayer.core.impl_native.renderer.NativeRenderer
import com.bytedance.gmvideoplayer.player.base.api.Player
import com.bytedance.gmvideoplayer.player.base.api.PlayerStateListener
import com.bytedance.gmvideoplayer.player.base.api.PlayerView

internal class PlayerBehaviourWrapper(
    player: PlayerView,
    renderer: NativeRenderer
) : BaseNativePlayer(player, renderer), Player {
    /**
     * The behaviour is captured once at construction, so every forwarded call uses this instance.
     */
    private val behaviour = player.behaviour

    override fun addPlayerStateListener(listener: PlayerStateListener) = behaviour.addPlayerStateListener(listener)

    override fun forceDraw() = behaviour.forceDraw()

    override fun isPlaying(): Boolean = behaviour.isPlaying()

    override fun pause() = behaviour.pause()

    override fun play() = behaviour.play()

    /**
     * This uses the base release, so the lifecycle fragment, the player and the renderer are all
     * torn down.
     */
    override fun release() = super.release()

    override fun removePlayerStateListener(listener: PlayerStateListener) = behaviour.removePlayerStateListener(listener)

    override fun setUrl(url: String?) = behaviour.setUrl(url)

    override fun stop() = behaviour.stop()
}
