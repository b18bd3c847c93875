/*
 * Extends the playback contract with a DataSource input, seeking in seconds, position and
 * duration, looping and playback speed.
 */
package com.bytedance.gmvideoplayer.player.base.api

interface VideoPlayer : Player {
    fun setData(dataSource: DataSource)
    fun seekTo(seconds: Double)
    val time: Double
    val duration: Double
    fun setLoop(loop: Boolean)
    fun setSpeed(speed: Double)
}
