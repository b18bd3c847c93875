/*
 * Exposes the full VideoPlayer API, including duration, time, seeking, looping, speed and data
 * sources, by forwarding each call to the player's behaviour. The view, surface wiring and
 * lifecycle come from BaseNativePlayer.
 */
package com.bytedance.gmvideoplayer.core.impl_native.core

import com.bytedance.gmvideoplayer.core.impl_native.renderer.NativeRenderer
import com.bytedance.gmvideoplayer.player.base.api.DataSource
import com.bytedance.gmvideoplayer.player.base.api.PlayerStateListener
import com.bytedance.gmvideoplayer.player.base.api.PlayerView
import com.bytedance.gmvideoplayer.player.base.api.VideoPlayer

internal class DemandPlayerWrapper (
    player: PlayerView,
    renderer: NativeRenderer
) : BaseNativePlayer(player, renderer), VideoPlayer  {
    private val behaviour: VideoPlayer
    init {
        // The cast throws ClassCastException at construction when the behaviour is not a
        // VideoPlayer.
        behaviour = player.behaviour as VideoPlayer
    }


    /**
     * This goes through the base release, which removes the lifecycle fragment and releases both
     * the player and the renderer, not just the behaviour.
     */
    override fun release() = super.release()

    /**
     * The value is read from behaviour on each access and is not cached here.
     */
    override val duration: Double
        get() = behaviour.duration
    override val time: Double
        get() = behaviour.time

    override fun addPlayerStateListener(listener: PlayerStateListener) = behaviour.addPlayerStateListener(listener)

    override fun forceDraw() = behaviour.forceDraw()

    override fun isPlaying(): Boolean = behaviour.isPlaying()

    override fun pause() = behaviour.pause()

    override fun play() = behaviour.play()

    override fun removePlayerStateListener(listener: PlayerStateListener) = behaviour.removePlayerStateListener(listener)

    override fun seekTo(seekTime: Double) = behaviour.seekTo(seekTime)

    override fun setData(source: DataSource) = behaviour.setData(source)

    override fun setLoop(loop: Boolean) = behaviour.setLoop(loop)

    override fun setSpeed(speed: Double) = behaviour.setSpeed(speed)

    override fun setUrl(url: String?) = behaviour.setUrl(url)

    override fun stop() = behaviour.stop()

}
