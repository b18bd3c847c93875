/*
 * Runs one download through an Rx stream. start builds the downloader's file info from the config
 * and subscribes with retries, writing progress, success and failure into one shared
 * DownloadStatusInfo on the main thread. A cancel flag shared with the downloader, together with
 * the subscription handle, lets delete stop a running download. subscribe keeps a single listener,
 * replaced on each call.
 */
package com.bytedance.ttgame.module.download

import com.bytedance.ttgame.module.download.api.DownloadConfig
import com.bytedance.ttgame.module.download.api.DownloadStatusInfo
import com.bytedance.ttgame.module.download.api.IDownloadListener
import com.bytedance.ttgame.module.download.api.IDownloadTask
import com.bytedance.ttgame.module.screenrecord.InnerVideoFileInfo
import com.bytedance.ttgame.module.screenrecord.download.DownloadErrorUtils
import com.bytedance.ttgame.module.screenrecord.download.DownloadManager
import com.bytedance.ttgame.module.screenrecord.download.DownloadVideoException
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

/**
 * One download, done by the screen record module's downloader (DownloadManager: a temp file
 * renamed to filePath/fileName when complete), tried 1 + retryCount times. Status 1 while it runs,
 * 2 done, 3 failed (gsdkError set, through DownloadErrorUtils), 5 deleted; the listener hears on
 * the main thread.
 */
internal class DownloadTask(private val config: DownloadConfig) : IDownloadTask {

    /**
     * Every listener call receives this same object, and queryDownloadInfo returns it too, so
     * holders see later changes.
     */
    private val info = DownloadStatusInfo().apply {
        currentUrl = config.url
        filePath = config.filePath
        fileName = config.fileName
    }
    private var listener: IDownloadListener? = null
    private var cancel = AtomicBoolean(false)
    private var disposable: Disposable? = null

    override fun start() {
        // start is ignored while a run is in progress; after success, failure or delete it starts
        // again.
        if (info.status == 1) {
            return
        }
        // A fresh flag for each run keeps an earlier delete from cancelling this run.
        cancel = AtomicBoolean(false)
        info.status = 1
        info.gsdkError = null
        listener?.onStart(info)
        val fileInfo = InnerVideoFileInfo(
            config.taskKey.orEmpty(), config.throttleNetSpeed, "", config.url, config.retryCount,
            config.filePath, config.fileName
        )
        // retry resubscribes after an error up to retryCount times: with a count of 2, there are
        // at most three attempts.
        disposable = DownloadManager.downloadVideo(fileInfo, cancel)
            .retry(config.retryCount.toLong())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ status ->
                info.progress = status.progress
                info.downloadedSize = status.downloadedSize
                info.totalSize = status.totalSize
                // Other downloader statuses update only the sizes and progress, and tell the
                // listener nothing.
                when (status.status) {
                    1 -> listener?.onProgress(info)
                    2 -> {
                        info.status = 2
                        listener?.onSuccess(info)
                    }
                }
            }, { e ->
                info.status = 3
                // A DownloadVideoException is mapped directly; any other error is parsed into one
                // first.
                info.gsdkError = DownloadErrorUtils.convertGSDKErrorCode(
                    e as? DownloadVideoException ?: DownloadErrorUtils.parseException(e)
                )
                listener?.onFailed(info)
            })
    }

    override fun delete(deleteFile: Boolean) {
        // The downloader drops its temp file when it sees the flag.
        cancel.set(true)
        // Disposing stops later callbacks from the old stream. onDelete then runs on the caller's
        // thread, not necessarily the main thread.
        disposable?.dispose()
        if (deleteFile) {
            File(config.filePath, config.fileName).delete()
        }
        // A task that was never started still moves to status 5 and reports onDelete.
        info.status = 5
        listener?.onDelete(info)
    }

    override fun subscribe(listener: IDownloadListener) {
        this.listener = listener
    }

    override fun unSubscribe() {
        listener = null
    }

    override fun queryDownloadInfo(): DownloadStatusInfo = info
}
