package com.bytedance.ttgame.module.screenrecord.net

import com.google.gson.annotations.SerializedName

/**
 * One video the server made for a query (gsdk/video_record/status). url is Base64 text of the
 * download address.
 */
data class ProcessedVideos(
    var aid: String = "",
    var vid: String = "",
    var url: String = "",
    @SerializedName("cover_url") var coverUrl: String = "",
    @SerializedName("share_id") var shareId: String = "",
    @SerializedName("alias_id") var aliasId: String = "",
    @SerializedName("template_extra") var templateExtra: String = "",
    var md5: String = "",
    var type: Int = 0
)

/** status: 0 still processing, 1 done, anything else failed; progress 0..1 while processing. */
data class ProcessedVideosData(
    var status: Int = 0,
    var progress: Float = 0f,
    @SerializedName("video_list") var videoList: List<ProcessedVideos>? = null
)

class ProcessedVideosResponse(code: Int = -1, message: String = "", logId: String = "", data: ProcessedVideosData? = null) :
    BaseResponse<ProcessedVideosData>(code, message, logId, data)
