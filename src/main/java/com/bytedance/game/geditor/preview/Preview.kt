/*
 * Common state machine for audio and video preview. Callers prepare with a serial number, seek
 * with a new one, call refreshState on each tick and finally release. State is either STATE_READY
 * or STATE_PLAYING.
 */
package com.bytedance.game.geditor.preview

import com.bytedance.game.geditor.util.MediaClock

/**
 * 定义：状态机， 提供Media的基本操作
 */
interface Preview {

    /**获取preview当前状态*/
    fun getState(): Int

    fun seek(serialNumber:Int, timeUs: Long)

    /**刷新状态*/
    fun refreshState(playing: Boolean, timeUs: Long)

    fun prepare(serialNumber:Int):Boolean

    fun pause()

    fun flush()

    /**shutdown渲染器与消费者队列*/
    fun release()

    fun getOutput(): MediaClock?

    companion object {
        const val STATE_READY = 1
        const val STATE_PLAYING = 2
    }
}
