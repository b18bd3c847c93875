/*
 * Records playback metrics for one media source by forwarding each event to PlayerMonitor under
 * the "ttplayer" tag. The constructor chosen fixes the source type sent with every later report
 * and logs the load. TTPlayer builds a new instance on each setUrl or setData and then calls the
 * report methods as player events happen.
 */
package com.bytedance.gmvideoplayer.player.ttplayer

import com.bytedance.gmvideoplayer.player.base.api.DataSource
import com.bytedance.gmvideoplayer.player.base.monitor.PlayerMonitor

internal class PlaybackMonitor {

    companion object {
        private const val TAG = "ttplayer"
    }

    /**
     * Set when the instance is built, so reportPrepared sends the milliseconds since the source
     * was set, e.g. 1200 if prepare finishes 1.2 s later.
     */
    private var startTime = System.currentTimeMillis()
    // 1 = direct url, 2 = custom data source
    private var type: Int

    constructor(source: DataSource) {
        type = 2
        PlayerMonitor.reportLoadSize(TAG, source.size)
    }

    constructor(url: String?) {
        type = 1
        PlayerMonitor.reportLoadUrl(TAG, url)
    }

    fun reportPrepared() {
        PlayerMonitor.reportPrepared(TAG, type, System.currentTimeMillis() - startTime)
    }

    fun reportCacheHit(url: String?, size: Long) {
        PlayerMonitor.reportPreloadHit(TAG, url, size)
    }

    fun reportError(code: Int, message: String?) {
        PlayerMonitor.reportError(TAG, type, code, message)
    }

    fun reportPlay() {
        PlayerMonitor.reportActionPlay(TAG, type)
    }

    fun reportPlaying() {
        PlayerMonitor.reportPlaying(TAG, type)
    }

    fun reportPause() {
        PlayerMonitor.reportActionPause(TAG, type)
    }

    fun reportResume() {
        PlayerMonitor.reportPaused(TAG, type)
    }

    fun reportStop() {
        PlayerMonitor.reportActionStop(TAG, type)
    }

    fun reportCompletion() {
        PlayerMonitor.reportCompletion(TAG, type)
    }
}
