package com.bytedance.ttgame.module.screenrecord.net

import com.bytedance.ttgame.module.screenrecord.EditorRes
import com.google.gson.annotations.SerializedName

/**
 * @description 请求剪辑资源返回结果
 */
data class GetEditorResResponse(
        val code: Int,
        val message: String,
        @SerializedName("log_id") val logId: String,
        val data: EditorRes?)
