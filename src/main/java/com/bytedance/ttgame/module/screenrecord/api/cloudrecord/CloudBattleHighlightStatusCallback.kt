package com.bytedance.ttgame.module.screenrecord.api.cloudrecord

import org.json.JSONObject

interface CloudBattleHighlightStatusCallback {
    /** statusMap: the reply's status_map, battle id to status. */
    fun onResult(error: CloudRecordError, statusMap: JSONObject)
}
