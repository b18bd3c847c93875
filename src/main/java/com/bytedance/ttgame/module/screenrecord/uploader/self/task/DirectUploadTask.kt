/*
 * Uploads the whole file in one request on a background thread, retrying as many times as
 * retryCount allows. start creates a one-thread executor whose task calls api.directUpload with
 * the width and height read by the base class and forwards progress to the listener. The task ends
 * by reporting success or the last failure, then shuts the executor down. close interrupts any
 * running attempt and clears the executor.
 */
package com.bytedance.ttgame.module.screenrecord.uploader.self.task

import com.bytedance.ttgame.module.screenrecord.uploader.IVideoUploaderListener
import com.bytedance.ttgame.module.screenrecord.uploader.model.VideoUploadConfig
import com.bytedance.ttgame.module.screenrecord.uploader.self.api.isSuccessful

import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class DirectUploadTask(
    config: VideoUploadConfig,
    file: File,
    listener: IVideoUploaderListener?
) : BaseUploadTask(config, file, listener) {
    /**
     * Stays non-null from start until close, so repeated start calls do nothing, even after the
     * upload has finished.
     */
    private var executor: ExecutorService? = null

    override fun start() {
        if (executor != null) {
            return
        }
        super.start()
        executor = Executors.newSingleThreadExecutor().apply {
            submit {
                var code = 0
                var errorMsg = ""
                var vid = ""
                var progress = 0F
                val uploadSuccess = doWithRetry(retryCount, {
                    // Reset for each attempt, so the progress logged with a failure belongs to the
                    // attempt that failed.
                    progress = 0F
                    val response = api.directUpload(file, videoWidth = width, videoHeight = height) { current ->
                        progress = current
                        notifyCallback {
                            it.onProgress(current)
                        }
                    }

                    vid = response?.data?.objectId ?: ""
                    errorMsg = response?.message ?: ""
                    // An attempt succeeds only if the response is successful and carries an
                    // objectId. Only then is success reported, which ends the retry loop.
                    return@doWithRetry if (response.isSuccessful() && response?.data?.objectId != null) {
                        notifyUploadSuccess(response!!.data!!.objectId, "")
                        true
                    } else {
                        code = response?.code ?: 0
                        monitor.monitorApiError(code, response?.message, "directUpload", progress)
                        false
                    }
                }) {
                    errorMsg = "ExceptionName: ${it.javaClass.name}, message: ${it.message}"
                    monitor.monitorException(STAGE_UPLOAD, it, progress)
                }
                // After all attempts fail, the code and message from the last attempt are
                // reported. An exception leaves the code from an earlier API failure, or 0 if
                // there was none.
                if (!uploadSuccess) {
                    notifyUploadFailed(STAGE_UPLOAD, code, errorMsg, vid)
                }
                // Lets the executor's thread end once the upload finishes; the field stays set.
                executor?.shutdown()
            }
        }
    }

    override fun close() {
        executor?.shutdownNow()
        executor = null
    }
}
