/*
 * Models the server's upload signatures for videos and pictures and its picture pick, and turns
 * each into what the next step uses. The video signature becomes a VideoUploadConfig, the picture
 * signature a PictureUploadConfig, and the pick a list of picture names. The response classes wrap
 * these payloads in the BaseResponse envelope so that callers check code and data before using
 * them.
 */
package com.bytedance.ttgame.module.screenrecord.net

import com.bytedance.ttgame.module.screenrecord.uploader.model.PictureUploadConfig
import com.bytedance.ttgame.module.screenrecord.uploader.model.VideoUploadConfig
import com.google.gson.annotations.SerializedName

/**
 * The upload signature (gsdk/video_record/upload_sign): where and how to upload, and the token
 * the uploader sends (serverParams).
 */
data class FetchVCloudConfigResponseData(
    var region: String? = null,
    @SerializedName("host_name") var hostName: String? = null,
    @SerializedName("slice_size") var sliceSize: Int? = null,
    @SerializedName("file_retry_count") var fileRetryCount: Int? = null,
    @SerializedName("slice_retry_count") var sliceRetryCount: Int? = null,
    @SerializedName("socket_number") var socketNumber: Int? = null,
    @SerializedName("upload_version") var uploadVersion: Int = 2,
    var token: String? = null
) {
    /**
     * Copies slice size, retry counts, socket number and host as they stand, nulls included;
     * region, token and uploadVersion are not carried into the config.
     */
    fun toConfig(): VideoUploadConfig =
        VideoUploadConfig(sliceSize, fileRetryCount, sliceRetryCount, socketNumber, hostName)
}

class FetchVCloudConfigResponse(code: Int = -1, message: String = "", logId: String = "", data: FetchVCloudConfigResponseData? = null) :
    BaseResponse<FetchVCloudConfigResponseData>(code, message, logId, data)

/** The picture upload signature (gsdk/video_record/pic_upload_sign). */
data class PictureUploadConfigResponseData(
    var region: String? = null,
    var token: String? = null
) {
    /**
     * A missing region becomes the empty string; the token stays on this object.
     */
    fun toConfig(): PictureUploadConfig = PictureUploadConfig(region ?: "")
}

data class PickedPicture(@SerializedName("pic_name") var picName: String = "")

/** The server's picture pick (gsdk/video_record/pic_cut). */
data class PicturePickResponseData(
    @SerializedName("match_success") var matchSuccess: Boolean = false,
    @SerializedName("alias_id") var aliasId: String = "",
    @SerializedName("picked_list") var pickedList: List<PickedPicture>? = null
) {
    /**
     * Keeps the server's pick order; a null list yields an empty mutable list rather than null.
     */
    fun toPictureNameList(): MutableList<String> =
        pickedList?.map { it.picName }?.toMutableList() ?: mutableListOf()
}
