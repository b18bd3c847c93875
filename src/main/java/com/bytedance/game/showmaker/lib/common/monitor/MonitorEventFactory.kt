/*
 * Holds the shared key and type constants and creates events. Each create method builds a private
 * subclass with its type already set, so the type is in category before any caller adds data. That
 * type then decides reportName, which MonitorReporter uses when it sends an event under its type
 * name.
 */
package com.bytedance.game.showmaker.lib.common.monitor

import android.os.SystemClock

object MonitorEventFactory {

    const val KEY_EVENT_NAME = "monitor_event_name"
    const val KEY_EVENT_TYPE = "monitor_event_type"
    const val KEY_CATEGORY = "category"
    const val KEY_METRICS = "metrics"
    const val KEY_EXTRA = "extra"
    const val KEY_PARAMS = "params"
    const val KEY_RESULT = "result"
    const val TYPE_API_CALL = "api_call"
    const val TYPE_CALLBACK_API = "call_back_api"
    const val TYPE_SDK_EVENT = "sdk_event"
    const val TYPE_STATISTICS = "statistics"

    const val REPLAY_PROCESS_INFO_EVENT = "gsdk_replay_process_info"
    const val REPLAY_RATE_EVENT = "gsdk_replay_rate"

    /**
     * Returns milliseconds since boot, counting deep sleep, so durations measured with it are not
     * shifted by wall-clock changes.
     */
    fun elapsedRealtime():Long{
        return SystemClock.elapsedRealtime()
    }

    fun createSdkEvent(eventName: String): MonitorEvent {
        return ShowMakerMonitorEvent(eventName).setEventType(TYPE_SDK_EVENT)
    }

    fun createApiCallEvent(eventName: String): MonitorEvent {
        return ShowMakerMonitorEvent(eventName).setEventType(TYPE_API_CALL)
    }

    fun createCallbackApiEvent(eventName: String): MonitorEvent {
        return ShowMakerMonitorEvent(eventName).setEventType(TYPE_CALLBACK_API)
    }

    fun createStatisticsEvent(eventName: String): MonitorEvent {
        return ShowMakerMonitorEvent(eventName).setEventType(TYPE_STATISTICS)
    }

    /**
     * Track events carry no type and no report name; they only collect params.
     */
    fun createTrackEvent(eventName: String): TrackEvent {
        return DefaultTrackEvent(eventName)
    }

    fun track(eventName: String): TrackEvent = createTrackEvent(eventName)

    private class ShowMakerMonitorEvent(eventName: String) : MonitorEvent(eventName) {
        override val reportName: String
            get() = when (getEventType()) {
                TYPE_API_CALL -> "show_maker_api_call"
                TYPE_CALLBACK_API -> "show_maker_call_back"
                TYPE_SDK_EVENT -> "show_maker_sdk_event"
                TYPE_STATISTICS -> "show_maker_statistics"
                else -> ""
            }
    }

    private class DefaultTrackEvent(eventName: String) : TrackEvent(eventName)
}
