package com.bytedance.ttgame.module.screenrecord.net

import com.google.gson.annotations.SerializedName

/**
 * @description 本地上传对应的结果返回
 */
data class LocalUploadResponse(
    @SerializedName("alias_id")
    var aliasId: String = "",
    @SerializedName("share_id")
    var shareId: String = "")
