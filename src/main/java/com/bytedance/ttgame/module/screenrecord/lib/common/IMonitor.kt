/*
 * Monitoring sink used by ReplayManager.monitorEvent for events not routed to sTeaReporter.
 */
package com.bytedance.ttgame.module.screenrecord.lib.common

import org.json.JSONObject

interface IMonitor {

    fun monitorEvent(
        serviceName: String?,
        category: JSONObject?,
        metric: JSONObject?,
        extra: JSONObject?
    )
}
