/*
 * Defines the basic playback contract: set a URL, play, pause, stop, register state listeners,
 * release; forceDraw does nothing by default.
 */
package com.bytedance.gmvideoplayer.player.base.api

interface Player {
    fun setUrl(url: String?)
    fun play()
    fun pause()
    fun stop()
    fun isPlaying(): Boolean
    fun addPlayerStateListener(listener: PlayerStateListener)
    fun removePlayerStateListener(listener: PlayerStateListener)
    fun forceDraw() {}
    fun release()
}
