package com.bytedance.ttgame.module.screenrecord.api.cloudrecord

import com.bytedance.ttgame.framework.module.spi.IModuleApi
import com.bytedance.ttgame.module.screenrecord.api.TokenInvalidCallback

/**
 * Cloud record: the server cuts highlight videos from a battle it recorded itself. Task ids come
 * from generateHighlightTask; results and progress arrive on the main thread.
 */
interface ICloudRecordService : IModuleApi {

    fun init(roleId: String, serId: Int)

    fun generateHighlightTask(config: GMReplayHighLightCloudConfig?): String

    fun existHighlightCloudVideo(taskId: String, listener: HighlightCloudVideoExistListener)

    fun startHighlightTask(
        taskId: String,
        progressCallback: ICloudProgressable?,
        resultCallback: CloudVideoResultCallback?
    )

    fun deleteCloudRecordWithAliasIds(aliasIds: List<String>?, callback: DeleteCloudVideoCallback?)

    fun fetchCloudRecordWithAliasIds(aliasIds: List<String>?, callback: CloudVideoResultCallback?)

    fun fetchCloudPendingHighlightVideos(
        progressCallback: ICloudProgressable?,
        callback: CloudVideoResultCallback?
    ): List<String>

    fun setTokenInvalidCallback(tokenInvalidCallback: TokenInvalidCallback?)

    fun pause(): Boolean

    fun resume(): Boolean

    fun queryBattleHighlightStatus(battleIdList: List<String>?, callback: CloudBattleHighlightStatusCallback?)
}
