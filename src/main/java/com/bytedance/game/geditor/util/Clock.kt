package com.bytedance.game.geditor.util

import android.os.SystemClock

/**
 * Time sources of the preview: a monotonic clock in ms (now/nowMs), the handler clock
 * (uptimeMs, the base of sendMessageAtTime) and the wall clock.
 */
object Clock {
    @JvmStatic
    fun now(): Long = SystemClock.elapsedRealtime()

    @JvmStatic
    fun nowMs(): Long = SystemClock.elapsedRealtime()

    @JvmStatic
    fun uptimeMs(): Long = SystemClock.uptimeMillis()

    @JvmStatic
    fun currentTimeMs(): Long = System.currentTimeMillis()
}
