/*
 * Exposes the base wrapper through the VideoPlayer interface for seekable playback. Every call,
 * including seek, loop, speed and data source, is forwarded unchanged to the PlayerView's
 * behaviour. Duration and time are read from that behaviour on each access rather than stored. The
 * behaviour must be a VideoPlayer, which is checked when the wrapper is constructed.
 */
package com.bytedance.gmvideoplayer.core.impl

import com.bytedance.gmvideoplayer.player.base.api.DataSource
import com.bytedance.gmvideoplayer.player.base.api.PlayerStateListener
import com.bytedance.gmvideoplayer.player.base.api.PlayerView
import com.bytedance.gmvideoplayer.player.base.api.VideoPlayer
import com.bytedance.gmvideoplayer.render.base.SurfaceRenderer

class DemandPlayerWrapper(player: PlayerView, renderer: SurfaceRenderer<*>)
    : BasePlayerWrapper(player, renderer), VideoPlayer {

    /**
     * The cast throws ClassCastException during construction if the player's behaviour is not a
     * VideoPlayer, so a mismatched player fails before any call is made.
     */
    private val behaviour: VideoPlayer = player.behaviour as VideoPlayer

    /**
     * Read on every access, so the value always reflects the behaviour's current state.
     */
    override val duration: Double
        get() = behaviour.duration

    override val time: Double
        get() = behaviour.time

    override fun isPlaying(): Boolean = behaviour.isPlaying()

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

    /**
     * The position is passed through without any range check; bounds handling is left to the
     * behaviour.
     */
    override fun seekTo(seekPos: Double) {
        behaviour.seekTo(seekPos)
    }

    override fun setData(source: DataSource) {
        behaviour.setData(source)
    }

    override fun setLoop(needLoop: Boolean) {
        behaviour.setLoop(needLoop)
    }

    override fun setSpeed(speed: Double) {
        behaviour.setSpeed(speed)
    }

    override fun setUrl(url: String?) {
        behaviour.setUrl(url)
    }

    override fun stop() {
        behaviour.stop()
    }
}
