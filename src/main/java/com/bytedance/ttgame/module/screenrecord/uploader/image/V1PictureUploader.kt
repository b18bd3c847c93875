/*
 * Uploads a list of picture paths strictly one at a time. start stamps the start time and uploads
 * index 0, and each success callback starts the next index. When the index passes the end, the end
 * time is stamped and a finish message goes to the handler. Per-file outcomes are kept in a shared
 * status map and sent as handler messages. close sets a volatile flag that stops new uploads and
 * drops later messages.
 */
package com.bytedance.ttgame.module.screenrecord.uploader.image

import com.bytedance.ttgame.module.screenrecord.uploader.ErrorEvent
import com.bytedance.ttgame.module.screenrecord.uploader.IBaseUploader
import com.bytedance.ttgame.module.screenrecord.uploader.IUploadHandler
import com.bytedance.ttgame.module.screenrecord.uploader.ProgressEvent
import com.bytedance.ttgame.module.screenrecord.uploader.SingleFinishEvent
import com.bytedance.ttgame.module.screenrecord.uploader.UploaderFinishEvent
import com.bytedance.ttgame.module.screenrecord.uploader.UploaderMsgCode
import com.bytedance.ttgame.module.screenrecord.uploader.model.PictureUploadConfig
import com.ss.ttuploader.TTUploaderListener
import com.ss.ttuploader.TTVideoUploader
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/**
 * Uploads a group of pictures one after another with the vendor's uploader (ttuploader) and
 * reports each file's progress, key or error, then the group's end, to the upload handler.
 */
class V1PictureUploader : IBaseUploader {
    private var handler: IUploadHandler? = null
    private var files: List<String> = emptyList()
    private var serverParams = ""
    private var current: TTVideoUploader? = null
    private var startMs = 0L
    private var endMs = 0L

    /**
     * Until the finish stamps endMs, this is the time elapsed so far; after that it is fixed, so a
     * start at 1000 and an end at 4500 give 3500.
     */
    override val duration: Long
        get() = (if (endMs > 0) endMs else System.currentTimeMillis()) - startMs
    /**
     * Recomputed from the files on disk at each read, and a missing file adds 0 bytes.
     */
    override val totalFileSize: Long
        get() = files.sumOf { File(it).length() }

    @Volatile
    override var isClosed: Boolean = false

    /**
     * Maps each path to true once it has uploaded or false after an error; a path that is still
     * pending has no entry.
     */
    private val statusMap = ConcurrentHashMap<String, Boolean>()
    override val fileStatusMap: Map<String, Boolean>
        get() = statusMap

    override fun init(uploadHandler: IUploadHandler?, fileList: List<String>, config: PictureUploadConfig, serverParams: String) {
        handler = uploadHandler
        files = fileList
        this.serverParams = serverParams
    }

    override fun start() {
        startMs = System.currentTimeMillis()
        uploadAt(0)
    }

    private fun uploadAt(index: Int) {
        // This is checked before each step, so no new upload and no finish message follow close.
        if (isClosed) return
        if (index >= files.size) {
            endMs = System.currentTimeMillis()
            handler?.sendMsg(UploaderMsgCode.MSG_UPLOADER_FINISH, UploaderFinishEvent(this))
            return
        }
        val path = files[index]
        val up = TTVideoUploader()
        up.setPathName(path)
        up.setAuthorization(serverParams)
        up.setListener(object : TTUploaderListener {
            override fun onNotify(what: Int, value: Long, key: String?, errorCode: Long) {
                if (isClosed) return
                when (what) {
                    // The file is marked done, its progress forced to 1 and its key sent (empty if
                    // null), and only then does the next file start, from inside this callback.
                    0 -> {
                        statusMap[path] = true
                        handler?.sendMsg(UploaderMsgCode.MSG_SINGLE_PROGRESS, ProgressEvent(path, 1f))
                        handler?.sendMsg(UploaderMsgCode.MSG_FILE_FINISH, SingleFinishEvent(path, key ?: ""))
                        uploadAt(index + 1)
                    }
                    1 -> handler?.sendMsg(UploaderMsgCode.MSG_SINGLE_PROGRESS, ProgressEvent(path, value / 100f))
                    else -> {
                        // An error marks the file failed and starts no further file, so the group
                        // ends here and the handler learns of it only through MSG_ERROR.
                        statusMap[path] = false
                        handler?.sendMsg(UploaderMsgCode.MSG_ERROR, ErrorEvent(errorCode, "picture upload failed", path))
                    }
                }
            }
        })
        // For any index above 0 the caller is the previous file's success callback, so this closes
        // the uploader that just finished before tracking the new one.
        current?.close()
        current = up
        up.start()
    }

    /** The uploader takes no speed limit for pictures. */
    override fun limitSpeed() {}

    override fun close() {
        // The flag is set before the current uploader is closed, so any late callback from it is
        // dropped by the check in the listener.
        isClosed = true
        current?.close()
    }
}
