/*
 * Declares the reply envelopes for calls that return a query id, the async status, the editor
 * licence and share info, each a BaseResponse over its payload type.
 */
package com.bytedance.ttgame.module.screenrecord.net

import com.google.gson.annotations.SerializedName

/** The query id the server hands back after fragments/pictures/activity info were registered. */
data class UploadVidData(@SerializedName("query_id") var queryId: String = "")

/**
 * The queryId carried here is what the status poll later sends as query_id.
 */
class UploadVidResponse(code: Int = -1, message: String = "", logId: String = "", data: UploadVidData? = null) :
    BaseResponse<UploadVidData>(code, message, logId, data)

/** status: 0 still working, 1 done, else failed. */
data class AsyncStatusData(var status: Int = 0, var data: String? = null)

class AsyncStatusResponse(code: Int = -1, message: String = "", logId: String = "", data: AsyncStatusData? = null) :
    BaseResponse<AsyncStatusData>(code, message, logId, data)

class VESDKAuthParamResponse(code: Int = -1, message: String = "", logId: String = "", data: VESDKAuthParamResponseData? = null) :
    BaseResponse<VESDKAuthParamResponseData>(code, message, logId, data)

/**
 * Both fields are nullable, so a reply lacking either leaves it null.
 */
data class ShareInfoResponseData(
    var info: String? = null,
    @SerializedName("share_id") var shareId: String? = null
)
