/*
 * Routes monitor and track events to their sinks, using allow lists read lazily from
 * MakerSettingsManager settings. A monitor event whose name is in the AppLog whitelist is sent
 * flat through AppLogHelper. Otherwise decideReportMode chooses to drop it, send it under its own
 * name, or send it under its type's reportName to the monitor service from MakerInjectContainer.
 * Track events must pass a name allow list and are then stamped with common params before going to
 * AppLogHelper. Each list is parsed on first use inside a class-level lock and retried while it is
 * still null or empty, so settings that arrive later still take effect.
 */
package com.bytedance.game.showmaker.lib.common.monitor

import com.bytedance.game.showmaker.api.core.MakerInjectContainer
import com.bytedance.game.showmaker.lib.common.MakerSettingsManager
import com.bytedance.game.showmaker.lib.common.helper.AppLogHelper
import com.bytedance.game.showmaker.lib.common.helper.MakerGlobals
import com.bytedance.game.showmaker.lib.common.helper.ShowMakerLog
import com.bytedance.game.showmaker.lib.common.monitor.MonitorEventFactory.KEY_EVENT_NAME
import com.bytedance.game.showmaker.lib.common.monitor.MonitorEventFactory.TYPE_STATISTICS

object MonitorReporter {

    /**
     * Maps an event name to a decision code taken from settings; decideReportMode returns these
     * values unchanged, so 0 drops, 1 reports under eventName and 2 reports under reportName.
     */
    private var allowedNameTypes: Map<String, Int>? = null
    private var allowedEventTypes: MutableList<String>? = null
    private const val DECISION_DROP = 0
    private const val DECISION_REPORT = 1
    private const val DECISION_REPORT_NAMED = 2

    fun initSlardar() {
        MakerInjectContainer.getMakerSlardar()?.init()
    }

    @JvmStatic
    fun reportMonitorEvent(monitorEvent: MonitorEvent) {
        if (MakerGlobals.debugMode) {
            ShowMakerLog.logDebug("monitor event:" + monitorEvent.toJson().toString(4))
        }
        // The AppLog whitelist is checked first, so a whitelisted event never reaches
        // decideReportMode and is not sent to the monitor service.
        if (isEventToTeaAllowed(monitorEvent)) {
            val flatJson = monitorEvent.toFlatJson()
            if (MakerGlobals.debugMode) {
                ShowMakerLog.logDebug("monitor event report to tea: " + monitorEvent.eventName)
            }
            AppLogHelper.sendLogWithFlag(false, monitorEvent.eventName, flatJson)
        } else {
            val decision = decideReportMode(monitorEvent)
            if (decision == DECISION_REPORT) {
                if (MakerGlobals.debugMode) {
                    ShowMakerLog.logDebug("monitor event report: " + monitorEvent.eventName)
                }
                MakerInjectContainer.getMakerSlardar()?.monitorEvent(monitorEvent.eventName, monitorEvent.getCategory(), monitorEvent.getMetrics(), monitorEvent.getExtra())
            } else if (decision == DECISION_REPORT_NAMED) {
                if (MakerGlobals.debugMode) {
                    ShowMakerLog.logDebug("monitor event report: " + monitorEvent.reportName + ", " + monitorEvent.eventName)
                }
                // addCategory writes the event name into the event's own category map before that
                // map is read, so the entry stays on the event after this call.
                MakerInjectContainer.getMakerSlardar()?.monitorEvent(monitorEvent.reportName, monitorEvent.addCategory(KEY_EVENT_NAME, monitorEvent.eventName).getCategory(), monitorEvent.getMetrics(), monitorEvent.getExtra())
            }
        }
    }

    /**
     * Example: the setting maker_monitor_event_allowed_names = [{name:"a",type:2}] makes event "a"
     * return 2, so it goes out under its reportName with the real name in category. An entry with
     * no type gives 0 and drops the event. Names missing from the map fall through to the type
     * list and then to debug mode.
     */
    private fun decideReportMode(monitorEvent: MonitorEvent): Int {
        // Parsing is attempted only when settings hold at least one key; the second empty check
        // inside the lock stops a concurrent caller from parsing again.
        if (allowedNameTypes.isNullOrEmpty() && MakerSettingsManager.getSettings().length() > 0) {
            synchronized(MonitorEvent::class.java) {
                if (allowedNameTypes.isNullOrEmpty()) {
                    try {
                        val jsonArray = MakerSettingsManager.getSettings().optJSONArray(SETTING_ALLOWED_NAME_TYPE_LIST)
                        if (jsonArray != null && jsonArray.length() > 0) {
                            val list = mutableMapOf<String, Int>()

                            (0 until jsonArray.length()).forEach {
                                val obj = jsonArray.getJSONObject(it)
                                // A repeated name keeps the type from its last entry, and a
                                // missing name becomes the empty-string key.
                                list[obj.optString("name")] = obj.optInt("type", 0)
                            }
                            allowedNameTypes = list
                        }
                    } catch (e: Throwable) {
                        ShowMakerLog.logDebugThrowable("monitor event filter failed to parse settings[$SETTING_ALLOWED_NAME_TYPE_LIST]", e)
                    }
                }
            }
        }
        // With no name map, only statistics events are reported, under their own name, and the
        // type list below is never consulted.
        if (allowedNameTypes.isNullOrEmpty()) {
            return if (monitorEvent.getEventType() == TYPE_STATISTICS) {
                DECISION_REPORT
            } else {
                DECISION_DROP
            }
        }
        if (allowedNameTypes != null && allowedNameTypes!!.containsKey(monitorEvent.eventName)) {
            return allowedNameTypes!![monitorEvent.eventName] ?: DECISION_DROP
        }
        if (allowedEventTypes.isNullOrEmpty() && MakerSettingsManager.getSettings().length() > 0) {
            synchronized(MonitorEvent::class.java) {
                if (allowedEventTypes.isNullOrEmpty()) {
                    try {
                        val jsonArray = MakerSettingsManager.getSettings().optJSONArray(SETTING_ALLOWED_EVENT_TYPE_LIST)
                        if (jsonArray != null && jsonArray.length() > 0) {
                            val list = mutableListOf<String>()
                            for (i in 0 until jsonArray.length()) {
                                list.add(jsonArray.getString(i))
                            }
                            allowedEventTypes = list
                        }
                    } catch (e: Throwable) {
                        ShowMakerLog.logDebugThrowable("monitor event filter failed to parse settings[$SETTING_ALLOWED_EVENT_TYPE_LIST]", e)
                    }
                }
            }
        }
        if (allowedEventTypes != null && allowedEventTypes!!.contains(monitorEvent.getEventType())) {
            return DECISION_REPORT_NAMED
        }
        // In debug mode every remaining event is reported under its type name, so events that
        // would otherwise be dropped are still sent.
        return if (MakerGlobals.debugMode) {
            DECISION_REPORT_NAMED
        } else DECISION_DROP
    }

    /**
     * server_id is built by string interpolation, so a null config or null serverId is sent as the
     * text "null", while role_id is passed as the value itself.
     */
    private fun addCommonParams(trackEvent: TrackEvent) {
        trackEvent.addParam(KEY_SDK_TYPE, TYPE_SDK_TYPE_GSDK)
                .addParam(KEY_APPID, APP_ID)
                .addParam(KEY_SERVER_ID, "${MakerGlobals.makerConfig?.serverId}")
                .addParam(KEY_ROLE_ID, MakerGlobals.makerConfig?.roleId)

    }

    @JvmStatic
    fun reportTrackEvent(trackEvent: TrackEvent) {
        if (!isTrackEventAllowed(trackEvent)) {
            return
        }
        // Common params are written into the caller's event, so they stay on it after reporting
        // and overwrite any caller values under the same keys.
        addCommonParams(trackEvent)
        if (MakerGlobals.debugMode) {
            ShowMakerLog.logDebug("track event report: " + trackEvent.eventName + ", " + trackEvent.toJson().toString(4))
        }
        AppLogHelper.sendLogWithFlag(false, trackEvent.eventName, trackEvent.toJson());
    }

    private fun isTrackEventAllowed(trackEvent: TrackEvent): Boolean {
        if (trackAllowedNames.isNullOrEmpty() && MakerSettingsManager.getSettings().length() > 0) {
            // Locks on the TrackEvent class, separate from the MonitorEvent lock shared by the two
            // monitor filters.
            synchronized(TrackEvent::class.java) {
                if (trackAllowedNames.isNullOrEmpty()) {
                    try {
                        val jsonArray = MakerSettingsManager.getSettings().optJSONArray(SETTING_TRACK_ALLOWED_EVENT_NAME_LIST)
                        if (jsonArray != null && jsonArray.length() > 0) {
                            val list = mutableListOf<String>()
                            for (i in 0 until jsonArray.length()) {
                                list.add(jsonArray.getString(i))
                            }
                            trackAllowedNames = list
                        }
                    } catch (e: Throwable) {
                        ShowMakerLog.logDebugThrowable("track event filter failed to parse settings", e)
                    }
                }
            }
        }
        // If no list has been parsed, every track event is rejected.
        return trackAllowedNames?.contains(trackEvent.eventName) ?: false
    }

    private fun isEventToTeaAllowed(treV3Event: MonitorEvent): Boolean {
        if (teaWhiteList.isNullOrEmpty() && MakerSettingsManager.getSettings().length() > 0) {
            synchronized(MonitorEvent::class.java) {
                if (teaWhiteList.isNullOrEmpty()) {
                    // The list is filled locally and set once parsing ends. If no entries are found,
                    // it stays empty and parsing is retried on later calls.
                    val list = mutableListOf<String>()
                    try {
                        val jsonArray = MakerSettingsManager.getSettings().optJSONArray(SETTING_EVENT_TO_TEA_WHITELIST)
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (i in 0 until jsonArray.length()) {
                                list.add(jsonArray.getString(i) ?: "")
                            }
                            ShowMakerLog.logDebug("needReportToTea whiteList = $list")
                        }
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                    teaWhiteList = list
                }
            }
        }
        // Matching is by exact event name; an empty or unparsed whitelist sends nothing to AppLog.
        return teaWhiteList?.contains(treV3Event.eventName) ?: false
    }

    /**
     * Volatile so that threads reading the list without the lock see the list assigned inside it.
     */
    @Volatile
    private var teaWhiteList: MutableList<String>? = null

    private const val KEY_SDK_TYPE = "sdk_type"
    private const val TYPE_SDK_TYPE_GSDK = "gsdk"
    private const val APP_ID = "TARGET_APP_ID_PLACEHOLDER"
    private const val KEY_APPID = "target_app_id"
    private const val KEY_SERVER_ID = "server_id"
    private const val KEY_ROLE_ID = "role_id"
    private const val SETTING_EVENT_TO_TEA_WHITELIST = "event_to_tea_white_list"
    private const val SETTING_TRACK_ALLOWED_EVENT_NAME_LIST = "maker_track_event_allowed_names"
    private const val SETTING_ALLOWED_EVENT_TYPE_LIST = "maker_monitor_event_allowed_types"
    private const val SETTING_ALLOWED_NAME_TYPE_LIST = "maker_monitor_event_allowed_names"

    private var trackAllowedNames: MutableList<String>? = null
}
