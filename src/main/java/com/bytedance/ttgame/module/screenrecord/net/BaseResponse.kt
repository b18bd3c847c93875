package com.bytedance.ttgame.module.screenrecord.net

import com.google.gson.annotations.SerializedName

/** The server's reply envelope: code 0 means success, data holds the payload. */
open class BaseResponse<T>(
    val code: Int = -1,
    val message: String = "",
    @SerializedName("log_id") val logId: String = "",
    val data: T? = null
)
