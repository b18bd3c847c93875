/*
 * Times preload requests per URL: markStart stores the start time and reports the start, and
 * markEnd removes it and reports the elapsed milliseconds with the result code and message.
 */
package com.bytedance.gmvideoplayer.player.ttplayer

import com.bytedance.gmvideoplayer.player.base.monitor.PlayerMonitor

internal class RequestTimer {

    companion object {
        private const val TAG = "ttplayer"
    }

    private val startTimeMap = HashMap<String, Long>()

    fun markStart(url: String) {
        synchronized(startTimeMap) { startTimeMap[url] = System.currentTimeMillis() }
        PlayerMonitor.reportPreloadStart(TAG, url)
    }

    fun markEnd(url: String, code: Int, message: String?) {
        val endTime = System.currentTimeMillis()
        // Removing the entry means a second markEnd for the same URL finds none and falls back to
        // a start of 0L.
        val startTime = synchronized(startTimeMap) { startTimeMap.remove(url) } ?: 0L
        val duration = endTime - startTime
        PlayerMonitor.reportPreloadResult(
            TAG,
            url,
            duration,
            code,
            message
        )
    }
}
