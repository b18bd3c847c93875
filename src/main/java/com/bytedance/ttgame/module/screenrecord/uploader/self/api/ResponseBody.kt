package com.bytedance.ttgame.module.screenrecord.uploader.self.api

import com.google.gson.annotations.SerializedName

/**
 * 应用服务器返回的数据格式
 * @param code 返回事件码。0为成功。
 * @param message 如果失败返回的错误提示信息。
 * @param data 成功后返回的数据。
 */
internal data class ResponseBody<T>(
    @SerializedName("code")
    val code: Int,
    @SerializedName("message")
    val message: String,
    @SerializedName("data")
    val data: T,
)
