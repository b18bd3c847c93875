package com.bytedance.ttgame.module.screenrecord.api.cloudrecord

/**
 * What the game tells about a battle for cloud record. recordExtra is filled in from the
 * cloud_cut reply and sent back with cloud_record.
 */
data class GMReplayHighLightCloudConfig(
    var battleId: String? = null,
    var cpJson: String? = null,
    var gameVersion: String? = null,
    var extraInfo: String? = null,
    var recordExtra: String? = null
)
