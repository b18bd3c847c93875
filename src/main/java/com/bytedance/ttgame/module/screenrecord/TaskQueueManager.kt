/*
 * Runs highlight runnables one at a time and keeps process tasks by round id. An idle manager runs
 * a new runnable at once on the caller's thread; otherwise the runnable is queued. The running
 * work must call executeNextHighlightTask when done, or mHasRunningTask stays true and the queue
 * stalls.
 */
package com.bytedance.ttgame.module.screenrecord

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean

object TaskQueueManager {

    val mProcessTaskMap = ConcurrentHashMap<String, IProcessTask>()

    private val mProcessRunnableQueue = ConcurrentLinkedQueue<Runnable>()

    var mHasRunningTask: AtomicBoolean = AtomicBoolean(false)

    fun obtainBaseProcessTask(roundId: String?): IProcessTask? {
        roundId ?: return null
        return mProcessTaskMap[roundId]
    }

    fun putHighlightTaskInQueue(r: Runnable) {
        // The flag check and the enqueue share a lock with the idle reset, so no runnable is
        // queued just as the manager goes idle; the runnable itself runs outside the lock.
        val runNow = synchronized(this) {
            if (!mHasRunningTask.get()) {
                mHasRunningTask.set(true)
                true
            } else {
                mProcessRunnableQueue.add(r)
                false
            }
        }
        if (runNow) {
            r.run()
        }
    }

    fun executeNextHighlightTask() {
        val r = synchronized(this) {
            val next = mProcessRunnableQueue.poll()
            if (next == null) {
                mHasRunningTask.set(false)
            }
            next
        }
        r?.run()
    }

    /**
     * Reads without the lock, so the answer may be stale when used.
     */
    fun hasNextHighlightTask(): Boolean {
        return mProcessRunnableQueue.peek() != null
    }
}
