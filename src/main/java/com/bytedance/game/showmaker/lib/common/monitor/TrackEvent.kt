/*
 * Collects flat key-value params for a named track event. report passes the event to
 * MonitorReporter, which filters it by name and adds common params before sending toJson.
 */
package com.bytedance.game.showmaker.lib.common.monitor

import org.json.JSONObject

abstract class TrackEvent(val eventName: String) {
    private val params = mutableMapOf<String, Any?>()

    fun addParam(key: String, value: Any?): TrackEvent {
        params[key] = value
        return this
    }

    fun toJson(): JSONObject {
        return JSONObject(params)
    }

    fun report() {
        MonitorReporter.reportTrackEvent(this)
    }

    fun add(key: String, value: Any?): TrackEvent = addParam(key, value)

    fun send() = report()
}
