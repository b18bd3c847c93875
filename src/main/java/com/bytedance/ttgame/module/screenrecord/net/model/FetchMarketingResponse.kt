/*
 * Gson model of a marketing fetch response, holding a status code, message, log id and optional
 * payload.
 */
package com.bytedance.ttgame.module.screenrecord.net.model

import com.bytedance.ttgame.module.screenrecord.api.ResponseData
import com.google.gson.annotations.SerializedName

data class FetchMarketingResponse(
    val code: Int,
    val message: String,
    @SerializedName("log_id")
    val logId: String,
    var data: ResponseData?
)
