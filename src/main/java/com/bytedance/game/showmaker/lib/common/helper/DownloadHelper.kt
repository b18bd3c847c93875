/*
 * Streams a URL from the injected network service into a temporary file, then renames it to the
 * target path only after a complete read. download runs synchronously on the caller's thread and
 * updates totalSize and downloadSize on the caller's MakerDownloadInfo as it goes. Between buffer
 * reads it checks a shared AtomicBoolean, so another thread can cancel. Any failure is rethrown as
 * a MakerException, and an unset code is turned into 10004. WrapperMakerDownloadCallback posts
 * progress and result events to the main thread and lets only the first result through.
 */
package com.bytedance.game.showmaker.lib.common.helper

import com.bytedance.game.showmaker.api.core.MakerInjectContainer
import com.bytedance.game.showmaker.api.core.model.IMakerDownloadCallback
import com.bytedance.game.showmaker.api.core.model.MakerDownloadInfo
import com.bytedance.game.showmaker.api.core.model.MakerDownloadParam
import com.bytedance.game.showmaker.api.core.model.MakerDownloadStatus
import com.bytedance.game.showmaker.api.core.model.MakerError
import com.bytedance.game.showmaker.lib.common.MakerException
import com.bytedance.game.showmaker.lib.common.util.FileUtils
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.atomic.AtomicBoolean

object DownloadHelper {

    fun download(
        downloadParam: MakerDownloadParam,
        downloadInfo: MakerDownloadInfo,
        stopDownloadSignal: AtomicBoolean,
        callback: WrapperMakerDownloadCallback
    ) {
        try {
            // If no network service is injected, the !! throws here; the outer catch wraps that
            // like any other failure.
            val inputStreamWrapper = MakerInjectContainer.getMakerNet()!!.getInputStreamWrapper(downloadParam.url)
            inputStreamWrapper.inputStream.use { inputStream ->
                val contentLength = inputStreamWrapper.length
                // A non-positive length means the size is unknown: no intermediate progress is
                // reported, truncation is not detected, and an existing file never counts as
                // downloaded.
                val showProgress = contentLength > 0
                // For example, a length of 1000 gives a step of 200, so progress is reported after
                // the byte count passes 200, 400, 600 and 800.
                var progressStep = contentLength / PROGRESS_INTERVAL_DIVISOR
                downloadInfo.totalSize = contentLength
                val targetFilePath = downloadParam.filePath

                // check dupli
                if (isDownloaded(targetFilePath, contentLength)) {
                    ShowMakerLog.logDebug("skipp download: $downloadParam")
                    callback.onProgress(1f)
                    downloadInfo.downloadSize = contentLength
                    return
                }

                val tempFile = FileUtils.createTempFile(targetFilePath)
                try {
                FileOutputStream(tempFile).use { outputStream ->
                    var totalBytesRead = 0L
                    callback.onProgress(0f) // progress: 0
                    val buffer = ByteArray(BUFFER_SIZE)
                    while (true) {
                        // Cancellation is checked only before each read, so a read that is
                        // blocking is not interrupted.
                        if (stopDownloadSignal.get()) {
                            FileUtils.deleteRecursively(tempFile.absolutePath)
                            // 10008: download cancelled
                            throw MakerException(MakerError(10008, "download cancel"))
                        }
                        val bytesRead = inputStream.read(buffer)
                        // read returns -1 at the end of the stream; 0 is treated the same way and
                        // also ends the loop.
                        if (bytesRead <= 0) {
                            break
                        }
                        outputStream.write(buffer, 0, bytesRead) // write to temp file
                        totalBytesRead += bytesRead
                        downloadInfo.downloadSize = totalBytesRead  // progress: downloadSize  at runtime
                        // Only one step is added per read, so if one read crosses several
                        // thresholds, progress is reported again on the following reads.
                        if (showProgress && totalBytesRead > progressStep) {
                            callback.onProgress((totalBytesRead * 1.0 / contentLength).toFloat()) // progress: 0.2, 0.4,...
                            progressStep += contentLength / PROGRESS_INTERVAL_DIVISOR
                        }
                    }
                    // A stream that ends short of the advertised length fails instead of being
                    // renamed into place.
                    if (showProgress && totalBytesRead < contentLength) {
                        throw MakerException(MakerError(10004, "download ended before $contentLength bytes"))
                    }
                    // Listeners receive 1 before the flush and the rename, so the target file may
                    // not exist yet when they see it.
                    callback.onProgress(1f)  // progress: 1
                    outputStream.flush()
                }
                } catch (e: Throwable) {
                    FileUtils.deleteRecursively(tempFile.absolutePath)
                    throw e
                }
                // The rename runs after use has closed the output stream.
                FileUtils.renameToTarget(tempFile.absolutePath, targetFilePath)
            }
        } catch (throwable: Throwable) {
            // A cancellation keeps code 10008, which WrapperMakerDownloadCallback maps to
            // DOWNLOAD_DELETE.
            throw MakerException.wrap(throwable).apply {
                // modify error code: unset (-1) becomes connection failure (10004)
                if (error.code == -1) {
                    error.code = 10004
                }
            }
        }
    }

    /**
     * A missing file reports a length of 0, so it never counts as already downloaded.
     */
    private fun isDownloaded(targetFilePath: String, contentLength: Long): Boolean {
        // size equal is exists
        val file = File(targetFilePath)
        val fileSize = file.length()
        return fileSize > 0 && fileSize == contentLength
    }

    class WrapperMakerDownloadCallback : IMakerDownloadCallback {

        /**
         * Once set, this flag is never reset, so each wrapper instance delivers at most one
         * result.
         */
        var hasOnResult = AtomicBoolean(false)

        /**
         * The posted runnables read this field when they run, so a callback assigned after posting
         * still receives events that are queued.
         */
        var callback: IMakerDownloadCallback? = null

        override fun onProgress(progress: Float) {
            MakerGlobals.mainHandler.post {
                callback?.onProgress(progress)
            }
        }

        override fun onResult(makerError: MakerError, replayDownloadInfo: MakerDownloadInfo) {
            if (hasOnResult.getAndSet(true)) { // ensure onResult run only once
                return
            }
            // The status is set on the main thread just before the result is delivered, so
            // listeners always see it already filled in.
            MakerGlobals.mainHandler.post {
                if (makerError.isSuccess) {
                    replayDownloadInfo.status = MakerDownloadStatus.DOWNLOAD_SUCCESS
                } else if (makerError.code == 10008) { // 10008: download cancelled
                    replayDownloadInfo.status = MakerDownloadStatus.DOWNLOAD_DELETE
                } else {
                    replayDownloadInfo.status = MakerDownloadStatus.DOWNLOAD_FAILED
                }
                callback?.onResult(makerError, replayDownloadInfo)
            }
        }
    }

    /**
     * Progress is reported at roughly each fifth of the content length.
     */
    private const val PROGRESS_INTERVAL_DIVISOR = 5
    /**
     * Each read fills at most this many bytes.
     */
    private const val BUFFER_SIZE = 8192
}
