/*
 * Controls one floating video player: its URL, looping, play and pause, release, and fullscreen or
 * window display.
 */
package com.bytedance.ttgame.module.gamevideoplayer.api.nativeplayer

interface IFloatingPlayer {
    fun isLoop(): Boolean
    fun setLoop(enabled: Boolean)
    fun setUrl(url: String)
    fun play()
    fun pause()
    fun release()
    fun isPlaying(): Boolean
    fun showFullscreen()
    fun showWindow()
   
}
