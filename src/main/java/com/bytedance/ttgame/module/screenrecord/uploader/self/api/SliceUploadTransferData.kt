/*
 * Holds one uploaded slice's server reply, parsed by Gson, and turns it back into a JSON object
 * with the same keys for the merge request's list of parts.
 */
package com.bytedance.ttgame.module.screenrecord.uploader.self.api

import com.google.gson.annotations.SerializedName
import org.json.JSONObject

/**
 * 上传单片返回数据。
 * @partId 分片ID
 * @crc32 分片数据的校验码
 * @eTag 分片文件的校验码
 */
internal data class SliceUploadTransferData(
    @SerializedName("part_id")
    val partId: String?,
    @SerializedName("crc32")
    val crc32: Long,
    @SerializedName("e_tag")
    val eTag: String?,
) {
    /**
     * 用于合并请求中的分片列表项的JSONObject格式
     */
    fun toJSONObject(): JSONObject {
        val jsonObject = JSONObject()
        // Putting a null partId or eTag removes that key, so it is left out of the object.
        jsonObject.put("part_id", partId)
        jsonObject.put("crc32", crc32)
        jsonObject.put("e_tag", eTag)
        return jsonObject
    }
}
