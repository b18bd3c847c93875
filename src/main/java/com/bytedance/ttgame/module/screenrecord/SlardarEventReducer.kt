/*
 * Decides whether a monitoring event should be reported, using filters per event and sub-event
 * read from the screen-record settings JSON under slardar_event_filter_config. getEventFilter
 * parses that config into filterMap on its first call after settings exist. It then picks a filter
 * by event and sub-event, and callers ask that EventFilter's shouldReport.
 */
package com.bytedance.ttgame.module.screenrecord

import com.bytedance.ttgame.module.screenrecord.lib.common.settings.ScreenRecordSettings
import org.json.JSONObject

object SlardarEventReducer {

    /**
     * Maps event name to sub-event name to filter; only parseSettings fills it, and it is never
     * cleared.
     */
    private val filterMap = mutableMapOf<String, MutableMap<String, EventFilter>>()

    const val KEY_DEFAULT = "_default"

    /**
     * Built from an empty config, so no allow lists are set and operator stays 1, which reports
     * everything.
     */
    private var defaultDebugEventFilter = getAsEventFilter(KEY_DEFAULT, JSONObject())

    fun getEventFilter(event: String, subEvent: String): EventFilter {
        parseSettings()
        
        // Lookup order is the exact sub-event, then that event's _default entry, then the global
        // default; an unknown event goes straight to the global default.
        val subEventFilterMap = filterMap[event] ?: return defaultDebugEventFilter

        var result = subEventFilterMap[subEvent]
        if (result == null) {
            result = subEventFilterMap[KEY_DEFAULT] ?: defaultDebugEventFilter
        }

        return result
    }

    private var hasParsed = false

    private fun parseSettings() {

        if (hasParsed) {
            return
        }

        // While settings are still null, nothing is marked parsed, so a later call tries again.
        if (ScreenRecordSettings.mSettings == null) {
            return
        }

        // Set before the config is read, so if the config key is absent, later calls never retry.
        hasParsed = true

        ScreenRecordSettings.mSettings?.optJSONObject(
                "slardar_event_filter_config").also {

            if (it == null) {
                return
            }

            for (event in it.keys()) {

                // Events whose value isn't a JSON object are skipped.
                val eventConfig = it.optJSONObject(event) ?: continue

                for (subEvent in eventConfig.keys()) {
                    val eventFilterConfig = eventConfig.getJSONObject(subEvent) ?: JSONObject()
                    val eventFilter = getAsEventFilter(subEvent, eventFilterConfig)

                    // Reuses the map already stored for this event, so several sub-events collect
                    // under one event.
                    val subEventMap = filterMap[event] ?: mutableMapOf()
                    subEventMap[subEvent] = eventFilter
                    filterMap[event] = subEventMap
                }
            }

            return
        }
    }

    /**
     * Each allow_* value is a comma-separated string, so "1,3" becomes ["1","3"]; shouldReport
     * compares these against toString() of its inputs, so entries must match that printed form
     * exactly.
     */
    private fun getAsEventFilter(name: String, targetEventConfig: JSONObject): EventFilter {

        var allowStatus = listOf<String>()
        var allowReasonCode = listOf<String>()
        var allowTypeCode = listOf<String>()
        var operator = 1

        try {

            var customConfig = false

            if (targetEventConfig.has("allow_status")) {
                val value = targetEventConfig.optString("allow_status", "");
                allowStatus = value.split(",");
                customConfig = true
            }

            if (targetEventConfig.has("allow_type_code")) {
                val value = targetEventConfig.optString("allow_type_code", "");
                allowTypeCode = value.split(",");
                customConfig = true
            }

            if (targetEventConfig.has("allow_reason_code")) {
                val value = targetEventConfig.optString("allow_reason_code", "");
                allowReasonCode = value.split(",");
                customConfig = true
            }

            // Setting any allow list changes the default operator from 1 (report all) to 2 (match
            // any list), unless operator is given explicitly.
            val defaultOperator = if (customConfig) { 2 } else { 1 }

            operator = targetEventConfig.optInt("operator", defaultOperator);

        } catch (e: Throwable) {
            // On failure the fields keep whatever was assigned before the throw, so the filter may
            // be only partly configured.
            e.printStackTrace()
        }

        return EventFilter(name,allowStatus, allowReasonCode, allowTypeCode, operator)
    }

    data class EventFilter(val subEventName: String, var allowStatus: List<String> = emptyList(),
                           var allowReasonCode: List<String> = emptyList(),
                           var allowTypeCode: List<String> = emptyList(),
                           var operator: Int = 1) {

        /**
         * Operator 0 never reports, 1 and unknown values always report, 2 needs a match in any
         * list and 3 needs a match in all three. Unset lists are empty, so under 3 every list must
         * be configured. For example, allowStatus ["1","3"] with operator 2 and status 3 gives
         * true.
         */
        fun shouldReport(status: Any, reasonCode: Int, typeCode: Int): Boolean {
            return when(operator) {
                0 -> { false }
                1 -> { true }
                2 -> {
                    // Kotlin's infix or/and don't short-circuit, so all three lookups always run.
                    allowStatus.contains(status.toString()) or
                            allowTypeCode.contains(typeCode.toString()) or
                            allowReasonCode.contains(reasonCode.toString())
                }
                3 -> {
                    allowStatus.contains(status.toString()) and
                            allowTypeCode.contains(typeCode.toString()) and
                            allowReasonCode.contains(reasonCode.toString())
                }
                else -> { true }
            }
        }
    }
}
