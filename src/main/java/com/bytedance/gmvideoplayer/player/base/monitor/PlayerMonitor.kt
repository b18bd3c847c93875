/*
 * Builds JSON payloads for player lifecycle events, requested actions and preload events, and
 * sends each one through SdkMonitorReporter.instance.reportEvent as an event name plus category,
 * metric and extra objects. The category always holds the player type. The load, lifecycle and
 * action reports also add the data type there. Numeric values such as size and duration go in
 * metric, and free text such as the URL and error message goes in extra. The object holds no
 * state, so calls are independent and may come in any order.
 */
package com.bytedance.gmvideoplayer.player.base.monitor

import com.bytedance.gmvideoplayer.core.common.monitor.SdkMonitorReporter
import org.json.JSONObject

object PlayerMonitor {
    // 数据类型
    const val DATA_TYPE_URL = 1
    const val DATA_TYPE_SIZE = 2

    // 事件
    private const val EVENT_LOAD = "player_load"
    private const val EVENT_PREPARED = "player_prepared"
    private const val EVENT_COMPLETION = "player_completion"
    private const val EVENT_ERROR = "player_error"
    private const val EVENT_PLAYING = "player_playing"
    private const val EVENT_PAUSED = "player_paused"

    // 操作
    private const val ACTION_PLAY = "player_action_play"
    private const val ACTION_PAUSE = "player_action_pause"
    private const val ACTION_STOP = "player_action_stop"

    // 通用 key
    private const val KEY_PLAYER_TYPE = "player_type"
    private const val KEY_DATA_TYPE = "data_type"

    // 加载 key
    private const val KEY_URL = "url"
    private const val KEY_SIZE = "size"
    private const val KEY_DURATION = "duration"

    // 错误 key
    private const val KEY_ERROR_CODE = "error_code"
    private const val KEY_ERROR_MSG = "error_msg"

    // 预加载
    private const val EVENT_PRELOAD_START = "player_preload_start"
    private const val EVENT_PRELOAD_RESULT = "player_preload_result"
    private const val EVENT_PRELOAD_HIT = "player_preload_hit"


    fun reportLoadUrl(playerType: String, url: String?) {
        val category = JSONObject().put(KEY_PLAYER_TYPE, playerType).put(KEY_DATA_TYPE, DATA_TYPE_URL)
        // JSONObject.put with a null value removes the key, so a null url gives an empty extra
        // object rather than a null field.
        val extra = JSONObject().put(KEY_URL, url)
        SdkMonitorReporter.instance.reportEvent(EVENT_LOAD, category, null, extra)
    }

    fun reportLoadSize(playerType: String, size: Long) {
        val category = JSONObject().put(KEY_PLAYER_TYPE, playerType).put(KEY_DATA_TYPE, DATA_TYPE_SIZE)
        val metric = JSONObject().put(KEY_SIZE, size)
        SdkMonitorReporter.instance.reportEvent(EVENT_LOAD, category, metric, null)
    }

    fun reportPrepared(playerType: String, dataType: Int, duration: Long) {
        val category = JSONObject().put(KEY_PLAYER_TYPE, playerType).put(KEY_DATA_TYPE, dataType)
        val metric = JSONObject().put(KEY_DURATION, duration)
        SdkMonitorReporter.instance.reportEvent(EVENT_PREPARED, category, metric, null)
    }

    fun reportCompletion(playerType: String, dataType: Int) {
        val category = JSONObject().put(KEY_PLAYER_TYPE, playerType).put(KEY_DATA_TYPE, dataType)
        SdkMonitorReporter.instance.reportEvent(EVENT_COMPLETION, category, null, null)
    }

    fun reportError(playerType: String, dataType: Int, errorCode: Int, errorMsg: String?) {
        // The error code goes in the category beside player and data type, so reports can be
        // grouped by it; the free-text message stays in extra.
        val category = JSONObject().put(KEY_PLAYER_TYPE, playerType).put(KEY_DATA_TYPE, dataType)
            .put(KEY_ERROR_CODE, errorCode)
        val extra = JSONObject().put(KEY_ERROR_MSG, errorMsg)
        SdkMonitorReporter.instance.reportEvent(EVENT_ERROR, category, null, extra)
    }

    fun reportPlaying(playerType: String, dataType: Int) {
        val category = JSONObject().put(KEY_PLAYER_TYPE, playerType).put(KEY_DATA_TYPE, dataType)
        SdkMonitorReporter.instance.reportEvent(EVENT_PLAYING, category, null, null)
    }

    fun reportPaused(playerType: String, dataType: Int) {
        val category = JSONObject().put(KEY_PLAYER_TYPE, playerType).put(KEY_DATA_TYPE, dataType)
        SdkMonitorReporter.instance.reportEvent(EVENT_PAUSED, category, null, null)
    }

    fun reportActionPlay(playerType: String, dataType: Int) {
        val category = JSONObject().put(KEY_PLAYER_TYPE, playerType).put(KEY_DATA_TYPE, dataType)
        SdkMonitorReporter.instance.reportEvent(ACTION_PLAY, category, null, null)
    }

    fun reportActionPause(playerType: String, dataType: Int) {
        val category = JSONObject().put(KEY_PLAYER_TYPE, playerType).put(KEY_DATA_TYPE, dataType)
        SdkMonitorReporter.instance.reportEvent(ACTION_PAUSE, category, null, null)
    }

    fun reportActionStop(playerType: String, dataType: Int) {
        val category = JSONObject().put(KEY_PLAYER_TYPE, playerType).put(KEY_DATA_TYPE, dataType)
        SdkMonitorReporter.instance.reportEvent(ACTION_STOP, category, null, null)
    }

    fun reportPreloadStart(playerType: String, url: String?) {
        // Preload events omit the data type key; the URL goes in extra instead.
        val category = JSONObject().put(KEY_PLAYER_TYPE, playerType)
        val extra = JSONObject().put(KEY_URL, url)
        SdkMonitorReporter.instance.reportEvent(EVENT_PRELOAD_START, category, null, extra)
    }

    fun reportPreloadResult(playerType: String, url: String?, duration: Long, errorCode: Int, errorMsg: String?) {
        // Unlike reportError, no data type is added; the error code and message are sent on every
        // result together with the duration metric.
        val category = JSONObject().put(KEY_PLAYER_TYPE, playerType).put(KEY_ERROR_CODE, errorCode)
        val metric = JSONObject().put(KEY_DURATION, duration)
        val extra = JSONObject().put(KEY_URL, url).put(KEY_ERROR_MSG, errorMsg)
        SdkMonitorReporter.instance.reportEvent(EVENT_PRELOAD_RESULT, category, metric, extra)
    }

    fun reportPreloadHit(playerType: String, url: String?, size: Long) {
        val category = JSONObject().put(KEY_PLAYER_TYPE, playerType)
        val metric = JSONObject().put(KEY_SIZE, size)
        val extra = JSONObject().put(KEY_URL, url)
        SdkMonitorReporter.instance.reportEvent(EVENT_PRELOAD_HIT, category, metric, extra)
    }
}
