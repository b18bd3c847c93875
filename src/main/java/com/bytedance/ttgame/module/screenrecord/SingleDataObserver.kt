/*
 * Lets an observer register on and unregister from a LiveData from any thread by running those
 * calls on the main thread, and removes itself once handle returns true.
 */
package com.bytedance.ttgame.module.screenrecord

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

abstract class SingleDataObserver<T>(
    private val liveData: LiveData<T>,
    private val mainHandler: Handler
) : Observer<T> {

    fun startObserve() {
        // Runs at once when already on the main looper; otherwise it posts to mainHandler, so
        // registration happens later and not before this returns.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            liveData.observeForever(this)
        } else {
            mainHandler.post {
                liveData.observeForever(this)
            }
        }
    }

    fun endObserve() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            liveData.removeObserver(this)
        } else {
            mainHandler.post {
                liveData.removeObserver(this)
            }
        }
    }

    /**
     * LiveData calls onChanged on the main thread, so removal here needs no posting.
     */
    override fun onChanged(t: T) {
        val needRemove = handle(t)
        if (needRemove) {
            liveData.removeObserver(this)
        }
    }

    abstract fun handle(t: T): Boolean
}
