/*
 * A countdown timer driven by Handler messages. start() fixes a deadline on the elapsedRealtime
 * clock and posts the first tick. Each tick calls onTick with the time left and posts the next
 * tick, or calls onFinish once the deadline has passed. cancel() and insertTick() control which
 * tick message is pending. The handler uses the main looper or the constructing thread's looper,
 * so with mainThread false the constructor must run on a thread that has a Looper.
 */
package com.bytedance.game.showmaker.impl.record.utils

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock

internal open class HandlerCountdownTimer(
    private val millisInFuture: Long,
    private val countdownInterval: Long,
    mainThread: Boolean = true
) {

    /**
     * With a Long.MAX_VALUE duration and a 1 s interval, the deadline saturates and onFinish is
     * practically never reached.
     */
    constructor(mainThread: Boolean) : this(Long.MAX_VALUE, 1000L, mainThread)

    companion object {
        private const val MSG_TICK = 1
    }

    /**
     * Deadline in elapsedRealtime milliseconds. It stays 0 until start(), so a tick inserted
     * before start() goes straight to onFinish.
     */
    private var stopTimeMillis: Long = 0
    private var cancelled = false

    private val callback = Handler.Callback { processTick(it) }
    private val mHandler = if (mainThread) {
        Handler(Looper.getMainLooper(), callback)
    } else {
        Handler(Looper.myLooper()!!, callback)
    }

    /**
     * Cancel the countdown.
     */
    @Synchronized
    fun cancel() {
        cancelled = true
        mHandler.removeMessages(MSG_TICK)
    }

    /**
     * Start the countdown.
     */
    @Synchronized
    internal fun start(delay: Long = 0): HandlerCountdownTimer {
        cancelled = false
        // A non-positive duration finishes synchronously on the caller's thread and posts nothing.
        if (millisInFuture <= 0) {
            onFinish()
            return this
        }
        // saturate instead of overflowing for an endless countdown
        val now = SystemClock.elapsedRealtime()
        // Example: with now at 5000 and a duration of Long.MAX_VALUE, the sum would wrap negative,
        // so the deadline becomes Long.MAX_VALUE instead.
        stopTimeMillis = if (millisInFuture > Long.MAX_VALUE - now) Long.MAX_VALUE else now + millisInFuture

        val msg = mHandler.obtainMessage(MSG_TICK)
        mHandler.sendMessageDelayed(msg, delay.coerceAtLeast(0))
        return this
    }

    /**
     * Replace any pending tick with one carrying [context], delivered after [delay] ms.
     */
    internal fun insertTick(delay: Long, context: Any? = null): HandlerCountdownTimer {
        if (cancelled) return this
        mHandler.removeMessages(MSG_TICK)
        val msg = mHandler.obtainMessage(MSG_TICK)
        msg.obj = context
        mHandler.sendMessageDelayed(msg, delay)
        return this
    }

    private fun processTick(msg: Message): Boolean {
        var delay: Long
        synchronized(this) {
            if (cancelled) {
                return true
            }
            val millisLeft = stopTimeMillis - SystemClock.elapsedRealtime()
            if (millisLeft <= 0) {
                onFinish()
            } else {
                val lastTickStart = SystemClock.elapsedRealtime()
                onTick(millisLeft, msg.obj)

                // With a non-positive interval, onTick runs once and nothing is rescheduled.
                if (countdownInterval > 0) {
                    // take into account user's onTick taking time to execute
                    val tickDuration = SystemClock.elapsedRealtime() - lastTickStart
                    if (millisLeft < countdownInterval) {
                        // The final tick lands on the deadline. Example: 300 ms left and onTick
                        // took 50 ms, so the delay is 250.
                        delay = (millisLeft - tickDuration).coerceAtLeast(0)
                    } else {
                        delay = countdownInterval - tickDuration
                        // special case: user's onTick took more than interval to
                        // complete, skip to next interval
                        while (delay < 0) delay += countdownInterval
                    }

                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_TICK), delay)
                }
            }
        }
        return true
    }

    open fun onTick(millisUntilFinished: Long, obj: Any?) {}
    open fun onFinish() {}
}
