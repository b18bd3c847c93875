/*
 * Calls the replay server's upload endpoints: a whole-file direct upload, and a three-step sliced
 * upload of init, one transfer per slice, then merge. Init yields the objectId and uploadId that
 * each transfer and the merge must carry, and the transfer results make up the merge list. Form
 * requests go through doPost and multipart ones through doPostMultipart; both build an https URL
 * from host and path, add the common identity parameters and parse the reply with Gson into the
 * given type. Both need ReplayManager.sNetClient set beforehand, or the !! throws.
 */
package com.bytedance.ttgame.module.screenrecord.uploader.self.api

import com.bytedance.ttgame.module.screenrecord.lib.common.INetClient
import com.bytedance.ttgame.module.screenrecord.lib.common.ReplayManager
import com.bytedance.ttgame.module.screenrecord.net.JsonUtil
import com.bytedance.ttgame.module.screenrecord.uploader.self.task.slice.Slice
import com.google.gson.reflect.TypeToken
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.lang.reflect.Type

/**
 * 使用NetClient库提供的API实现上传API调用
 */
internal class VideoUploadApi(hostName: String?) {
    /**
     * A null hostName falls back to DEFAULT_HOST.
     */
    private val host = hostName ?: DEFAULT_HOST

    /**
     * 直接上传文件的接口
     */
    fun directUpload(
        file: File,
        videoWidth: Int,
        videoHeight: Int,
        listener: INetClient.ProgressListener?
    ): ResponseBody<DirectUploadData>? {
        // The file part spans byte 0 to file.length(), the whole file, and reports its progress to
        // listener.
        val parts = listOf(
            INetClient.RandomAccessFilePart(
                KEY_FILE, MIME_TYPE_FILE, file.name, file.absolutePath,
                0, file.length(), listener
            ),
            INetClient.Part(
                KEY_EXTRA, MIME_TYPE_TEXT,
                JSONObject().apply {
                    put(KEY_WIDTH, videoWidth)
                    put(KEY_HEIGHT, videoHeight)
                }.toString().toByteArray()
            )
        )
        // The anonymous TypeToken subclass keeps the generic argument, so Gson builds
        // DirectUploadData inside data instead of a raw map.
        val type = object : TypeToken<ResponseBody<DirectUploadData>>() {}.type
        return doPostMultipart("gsdk/highlight/upload/straight", type, parts)
    }

    /**
     * 初始化分片上传的接口
     */
    fun sliceUploadInit(
        videoWidth: Int,
        videoHeight: Int
    ): ResponseBody<SliceUploadInitData>? {
        // Here width and height go as a form field holding a JSON string, while directUpload sends
        // the same JSON as a text part.
        val extraData = JSONObject().apply {
            put(VideoUploadApi.KEY_WIDTH, videoWidth)
            put(VideoUploadApi.KEY_HEIGHT, videoHeight)
        }
        val params = mapOf(
            VideoUploadApi.KEY_EXTRA to extraData.toString()
        )
        val type = object : TypeToken<ResponseBody<SliceUploadInitData>>() {}.type
        return doPost("gsdk/highlight/upload/multipart/init", type, params)
    }

    /**
     * 上传单片文件的接口
     */
    fun sliceUploadTransfer(
        objectId: String,
        uploadId: String,
        partNum: Int,
        slice: Slice,
        listener: INetClient.ProgressListener?
    ): ResponseBody<SliceUploadTransferData>? {
        // The slice part is named objectId_partNum, e.g. object "a1" part 3 gives "a1_3", and
        // reads slice.size bytes starting at slice.offset of the slice's file.
        val parts = listOf(
            INetClient.Part(
                KEY_OBJECT_ID, MIME_TYPE_TEXT, objectId.toByteArray()
            ),
            INetClient.Part(
                KEY_UPLOAD_ID, MIME_TYPE_TEXT, uploadId.toByteArray()
            ),
            INetClient.Part(
                KEY_PART_NUM, MIME_TYPE_TEXT, partNum.toString().toByteArray()
            ),
            INetClient.RandomAccessFilePart(
                KEY_FILE, MIME_TYPE_FILE, "${objectId}_${partNum}", slice.file.absolutePath,
                slice.offset, slice.size.toLong(), listener
            ),
        )
        val type = object : TypeToken<ResponseBody<SliceUploadTransferData>>() {}.type
        return doPostMultipart("gsdk/highlight/upload/multipart/part", type, parts)
    }

    /**
     * 合并分片的接口
     */
    fun sliceUploadMerge(
        objectId: String,
        uploadId: String,
        sliceDataList: Collection<SliceUploadTransferData>
    ): ResponseBody<Any>? {
        // Each slice result becomes one object in the array, in the collection's iteration order,
        // sent as the parts field.
        val uploadInfos = JSONArray()
        sliceDataList.forEach { uploadInfos.put(it.toJSONObject()) }

        val params = mapOf(
            KEY_OBJECT_ID to objectId,
            KEY_UPLOAD_ID to uploadId,
            KEY_PARTS_DATA to uploadInfos.toString()
        )
        val type = object : TypeToken<ResponseBody<Any>>() {}.type
        return doPost("gsdk/highlight/upload/multipart/merge", type, params)
    }

    private fun <T> doPost(
        path: String,
        type: Type, params: Map<String, String> = emptyMap(),
        headers: Map<String, String> = emptyMap()
    ): ResponseBody<T>? {
        // A null reply or null data returns null; otherwise data is cast to String, so any other
        // type throws ClassCastException.
        val json = ReplayManager.sNetClient!!.post(
            "https://$host/$path", getCommonParams(), params, headers,
        )?.data ?: return null
        return JsonUtil.gson.fromJson<ResponseBody<T>>(json as String, type)
    }

    private fun <T> doPostMultipart(
        path: String,
        type: Type, parts: List<INetClient.Part>,
        headers: Map<String, String> = emptyMap()
    ): T? {
        // Only data is null-checked here, not the postMultipart result itself. T is the whole
        // response type, not the data type as in doPost.
        val json = ReplayManager.sNetClient!!.postMultipart(
            "https://$host/$path", getCommonParams(), parts, headers,
        ).data ?: return null
        return JsonUtil.gson.fromJson<T>(json as String, type)
    }

    private fun getCommonParams(): Map<String, String> {
        // A new map is built on each call, so every request carries the latest ReplayManager
        // values.
        return HashMap<String, String>().apply {
            val config = ReplayManager.innerConfig
            addToMap("server_id", config?.serverId)
            addToMap("sdk_open_id", config?.sdkOpenId)
            addToMap("role_id", config?.roleId)
            addToMap("auth_type", ReplayManager.authType)
            addToMap("aid", ReplayManager.appId)
            addToMap("access_token", ReplayManager.indieAccessToken)
        }
    }

    private fun MutableMap<String, String>.addToMap(key: String, value: Any?) {
        // Only non-null values whose string form is not empty are added, so missing identity
        // fields are left out rather than sent blank.
        value?.toString()?.takeIf { it.isNotEmpty() }?.apply { this@addToMap[key] = this }
    }

    /**
     * Field names the server reads, plus the MIME types marking binary file parts and UTF-8 text
     * parts.
     */
    companion object {
        private const val DEFAULT_HOST = "replay.example"
        private const val MIME_TYPE_FILE = "application/octet-stream"
        private const val MIME_TYPE_TEXT = "text/plain; charset=UTF-8"
        private const val KEY_EXTRA = "extra"
        private const val KEY_FILE = "file"
        private const val KEY_WIDTH = "video_width"
        private const val KEY_HEIGHT = "video_height"
        private const val KEY_OBJECT_ID = "object_id"
        private const val KEY_UPLOAD_ID = "upload_id"
        private const val KEY_PART_NUM = "part_num"
        private const val KEY_PARTS_DATA = "parts"
    }
}
