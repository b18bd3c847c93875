package com.bytedance.ttgame.module.screenrecord.uploader.self.api

import com.google.gson.annotations.SerializedName

/**
 * 直传接口的返回数据。
 * @param objectId 上传对象ID
 */
internal data class DirectUploadData(
    @SerializedName("object_id")
    val objectId: String?,
)
