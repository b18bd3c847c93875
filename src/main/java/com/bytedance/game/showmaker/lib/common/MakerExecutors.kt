/*
 * A shared cached thread pool that names its threads with a rising count, such as
 * ShowMaker-worker-1, then ShowMaker-worker-2.
 */
package com.bytedance.game.showmaker.lib.common

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

/** The library's worker pool (downloads, settings requests, recording post-processing). */
object MakerExecutors {
    private val count = AtomicInteger()

    val executor: ExecutorService = Executors.newCachedThreadPool(ThreadFactory { runnable ->
        Thread(runnable, "ShowMaker-worker-" + count.incrementAndGet())
    })
}
