/*
 * Handles the shared work of uploading one recorded video file. Construction reads the video's
 * width and height with MediaMetadataRetriever and builds an UploadMonitor and a VideoUploadApi
 * for subclasses to use. A subclass overrides start, calls super.start so the monitor records the
 * start, and runs its attempts through doWithRetry. It then ends with notifyUploadSuccess or
 * notifyUploadFailed, which report to the monitor first and then post the listener call to the
 * main thread.
 */
package com.bytedance.ttgame.module.screenrecord.uploader.self.task

import android.media.MediaMetadataRetriever
import android.os.Handler
import android.os.Looper

import com.bytedance.ttgame.module.screenrecord.uploader.IVideoUploaderListener
import com.bytedance.ttgame.module.screenrecord.uploader.model.VideoUploadConfig
import com.bytedance.ttgame.module.screenrecord.uploader.self.api.VideoUploadApi
import com.bytedance.ttgame.module.screenrecord.uploader.self.task.slice.SliceUploadTask
import com.bytedance.ttgame.module.screenrecord.uploader.self.utils.UploadMonitor

import java.io.File
import kotlin.math.abs

//一个BaseUploadTask支持的操作有启动、取消
abstract class BaseUploadTask(
    protected val config: VideoUploadConfig,
    protected val file: File,
    protected val callback: IVideoUploaderListener?
) {
    /**
     * Stage numbers fill the ten-thousands digit of error codes, and type numbers fill the
     * hundred-thousands digit; see notifyUploadFailed.
     */
    companion object {
        //主要阶段：初始化、上传、合并
        @JvmStatic
        val STAGE_INIT = 1
        @JvmStatic
        val STAGE_UPLOAD = 2
        @JvmStatic
        val STAGE_MERGE = 3
        @JvmStatic
        protected val STAGE_SUCCESS = 4

        @JvmStatic
        protected val TYPE_UNKNOWN = 1
        @JvmStatic
        protected val TYPE_DIRECT = 2
        @JvmStatic
        protected val TYPE_SLICE = 3
    }

    protected val mainHandler = Handler(Looper.getMainLooper())
    /**
     * A missing, zero or negative fileRetryCount gives 0 extra attempts, so the upload is tried
     * once.
     */
    protected val retryCount = if((config.fileRetryCount ?: 0) > 0) {
        config.fileRetryCount ?: 0
    } else {
        0
    }
    /**
     * This is set before the metadata block runs. The upload type comes from the runtime class of
     * this object, so it is already correct during construction.
     */
    val monitor = UploadMonitor(getUploadType(), file.length(), config.sliceSize)
    internal val api = VideoUploadApi(config.hostName)
    val width: Int
    val height: Int
    init {
        val mmr = MediaMetadataRetriever()
        var w: Int
        var h: Int
        try {
            mmr.setDataSource(file.path)
            // A missing or non-numeric dimension becomes 0 instead of failing. A setDataSource
            // failure still throws out of the constructor, after release.
            w = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toIntOrNull() ?: 0
            h = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toIntOrNull() ?: 0
        } finally {
            mmr.release()
        }
        width = w
        height = h
    }

    /**
     * 子类需要重写
     */
    open fun start() {
        monitor.monitorStart()
    }

    open fun stop() {}
    open fun close() {}

    /**
     * action：返回boolean值，表示该次尝试是成功还是失败
     */
    protected fun doWithRetry(retryCount: Int, action: (tries: Int) -> Boolean, onException: (Exception) -> Unit): Boolean {
        // Runs up to retryCount + 1 attempts and passes 1-based attempt numbers. It stops at the
        // first true result. A thrown exception goes to onException and counts as a failed
        // attempt. For example, with retryCount 2 and three false results, it returns false.
        repeat(retryCount + 1) {
            try {
                if (action(it + 1)) {
                    return true
                }
            } catch (e: Exception) {
                onException(e)
            }
        }
        return false
    }

    protected fun notifyUploadFailed(stage: Int, code: Int, msg: String?, uploadVid: String? = "", src: String? = "") {
        // 错误码：上传类型 * 100000 + 阶段 * 10000 + |code|
        val error = getUploadType() * 100000L + stage * 10000L + abs(code)
        monitor.monitorResult(error, msg ?: "", stage, uploadVid ?: "", src ?: "")
        notifyCallback {
            it.onError(error)
        }
    }

    protected fun notifyUploadSuccess(objectId: String, src: String? = "") {
        monitor.monitorResult(0, "", STAGE_SUCCESS, objectId, src ?: "")
        notifyCallback {
            it.onSuccess(objectId)
        }
    }

    /**
     * Does nothing without a listener. Otherwise the action runs later on the main looper, so
     * listener methods run on the main thread, not the upload thread.
     */
    fun notifyCallback(action: (IVideoUploaderListener) -> Unit) {
        callback?.let {
            mainHandler.post {
                action(it)
            }
        }
    }

    private fun getUploadType(): Int {
        return when (this) {
            is SliceUploadTask -> TYPE_SLICE
            is DirectUploadTask -> TYPE_DIRECT
            else -> TYPE_UNKNOWN
        }
    }

    fun getErrorMsg(e: Throwable): String {
        return "ExceptionName: ${e.javaClass.name}, Message: ${e.message}"
    }
}
