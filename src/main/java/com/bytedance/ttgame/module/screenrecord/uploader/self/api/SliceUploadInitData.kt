package com.bytedance.ttgame.module.screenrecord.uploader.self.api

import com.google.gson.annotations.SerializedName

/**
 * 分片上传初始化接口的返回数据。
 * @param objectId 上传对象ID
 * @param uploadId 分片上传ID
 */
internal data class SliceUploadInitData(
    @SerializedName("object_id")
    val objectId: String?,
    @SerializedName("upload_id")
    val uploadId: String?,
)
