/*
 * Wraps two blocking queues. push adds elements to the main queue that consumers poll. recycle
 * hands spent elements to a second queue, from which pollRecycled returns them for reuse. The
 * plain polls return null at once when their queue is empty; the timeout variants wait up to the
 * given number of milliseconds.
 */
package com.bytedance.game.geditor.preview

import com.bytedance.game.geditor.util.EditorLog
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

class FrameQueue<E> {
    companion object {
        private const val TAG = "FrameQueue"
    }

    private val queue: LinkedBlockingQueue<E>
    private val recycleQueue: LinkedBlockingQueue<E>

    init {
        // Capacity is Int.MAX_VALUE, so put in push and recycle blocks only if a queue somehow
        // fills to that size.
        queue = LinkedBlockingQueue<E>(Int.MAX_VALUE)
        recycleQueue = LinkedBlockingQueue<E>(Int.MAX_VALUE)
    }

    fun dumpSizes(tag: String) {
        EditorLog.debug("$tag mQueue.size = ${queue.size}, mRecycleQueue.size = ${recycleQueue.size}")
    }

    fun poll(): E? {
        return queue.poll()
    }

    fun pollTimeout(timeout: Long): E? {
        return queue.poll(timeout, TimeUnit.MILLISECONDS)
    }

    fun push(e: E) {
        queue.put(e)
    }

    fun recycle(e: E) {
        recycleQueue.put(e)
    }

    fun pollRecycledTimeout(timeout: Long): E? {
        return recycleQueue.poll(timeout, TimeUnit.MILLISECONDS)
    }

    fun pollRecycled(): E? {
        return recycleQueue.poll()
    }

    fun size(): Int {
        return queue.size
    }
}
