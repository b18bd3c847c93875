/*
 * Wraps one ttuploader upload of a single video file behind IVideoUploader. init has to run first,
 * since it builds, configures and stores the uploader. Before init, setUploadSpeed, start, stop
 * and close find no uploader and do nothing. The uploader's notifications are turned into the
 * listener's success, progress and error calls.
 */
package com.bytedance.ttgame.module.screenrecord.uploader

import com.bytedance.ttgame.module.screenrecord.uploader.model.VideoUploadConfig
import com.ss.ttuploader.TTUploaderListener
import com.ss.ttuploader.TTVideoUploader
import java.io.File

/** Uploads one video with the vendor's video uploader (ttuploader). */
class V1VideoUploader : IVideoUploader {
    private var uploader: TTVideoUploader? = null

    override fun init(
        config: VideoUploadConfig, serverParams: String, uploadMaxSpeed: Int, file: File, callback: IVideoUploaderListener
    ) {
        val up = TTVideoUploader()
        up.setPathName(file.absolutePath)
        up.setUploadDomain(config.hostName)
        up.setAuthorization(serverParams)
        config.fileRetryCount?.let { up.setFileRetryCount(it) }
        config.sliceRetryCount?.let { up.setSliceRetryCount(it) }
        config.sliceSize?.let { up.setSliceSize(it) }
        config.socketNumber?.let { up.setSocketNum(it) }
        up.setMaxUploadSpeed(uploadMaxSpeed)
        up.setListener(object : TTUploaderListener {
            override fun onNotify(what: Int, value: Long, key: String?, errorCode: Long) {
                when (what) {
                    // Notification 0 reports success with the key as the id, or an empty id when
                    // the key is null. Notification 1 reports progress in hundredths, so value 45
                    // becomes 0.45. Any other value reports errorCode.
                    0 -> callback.onSuccess(key ?: "")
                    1 -> callback.onProgress(value / 100f)
                    else -> callback.onError(errorCode)
                }
            }
        })
        uploader = up
    }

    override fun setUploadSpeed(speed: Int) {
        uploader?.setMaxUploadSpeed(speed)
    }

    override fun start() {
        uploader?.start()
    }

    override fun stop() {
        uploader?.stop()
    }

    override fun close() {
        uploader?.close()
    }
}
