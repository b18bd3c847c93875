package com.bytedance.ttgame.module.screenrecord.net

import com.google.gson.annotations.SerializedName

/** One range the server picked (seconds in the recording). */
data class AiBuildInfo(
    @SerializedName("start_tm") var startTm: Float = 0f,
    @SerializedName("end_tm") var endTm: Float = 0f,
    var name: String = "",
    @SerializedName("alias_id") var aliasId: String = "",
    @SerializedName("highlight_name") var highlightName: String = ""
)

/** A template the server matched, with its extra data and cover edit info (JSON text). */
data class TemplateInfo(
    @SerializedName("template_extra") var templateExtra: String = "",
    @SerializedName("cover_edit_info") var coverEditInfo: String? = null
)

/**
 * The reply to the key-moment upload (gsdk/video_record/cut): AI ranges (buildInfoList), the
 * client-cut patterns, the collection's remote list, templates and the query alias id.
 */
data class AiBuildInfoList(
    @SerializedName("build_info_list") var buildInfoList: List<AiBuildInfo> = emptyList(),
    var patterns: List<AiBuildInfo> = emptyList(),
    @SerializedName("remote_list") var remoteList: List<AiBuildInfo> = emptyList(),
    @SerializedName("template_info_list") var templateInfoInfoList: List<TemplateInfo> = emptyList(),
    @SerializedName("alias_id") var aliasId: String? = null,
    @SerializedName("collection_cover_edit_info") var collectionCoverEditInfo: String? = null,
    @SerializedName("local_extra") var localExtra: String? = null
)

class UploadJsonResponse(code: Int = -1, message: String = "", logId: String = "", data: AiBuildInfoList? = null) :
    BaseResponse<AiBuildInfoList>(code, message, logId, data)
