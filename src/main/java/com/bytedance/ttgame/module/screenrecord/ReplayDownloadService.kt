/*
 * Replay videos are downloaded through the shared download module, but only when that module is
 * registered and the screen-record setting turns its downloader on. obtainHandler and
 * isSupportDownload both apply that same two-part check, and each is wrapped in matching
 * onApiEnter and onApiExit calls on moduleApiMonitor. A handler builds one download task when it
 * is created, and its start, delete, subscribe, unSubscribe and queryDownloadInfo calls all
 * forward to that task. Task events are turned into VideoStatusInfo by convertInfo and handed to
 * the subscribed callback, with timing reports skipped when innerResDownload is true.
 */
package com.bytedance.ttgame.module.screenrecord

import android.content.Context

import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.module.apimonitor.ModuleApiMonitor
import com.bytedance.ttgame.module.download.api.DownloadConfig
import com.bytedance.ttgame.module.download.api.IDownloadService
import com.bytedance.ttgame.module.screenrecord.api.IReplayDownloadService
import com.bytedance.ttgame.module.screenrecord.api.IVideoDownloadHandler
import com.bytedance.ttgame.module.screenrecord.api.VideoFileInfo
import com.bytedance.ttgame.module.screenrecord.lib.common.settings.ScreenRecordSettings

import com.bytedance.ttgame.module.download.api.DownloadStatusInfo
import com.bytedance.ttgame.module.download.api.IDownloadListener
import com.bytedance.ttgame.module.screenrecord.api.IDownloadCallback
import com.bytedance.ttgame.module.screenrecord.api.VideoStatusInfo

import timber.log.Timber

class ReplayDownloadService : IReplayDownloadService{

    /**
     * Shared by both public methods, which report their entry and exit through it.
     */
    @JvmField
    val moduleApiMonitor: ModuleApiMonitor = ModuleApiMonitor()

    /**
     * Returns null rather than throwing when the download module is missing or the setting is off,
     * so callers must handle a null handler.
     */
    override fun obtainHandler(
        app: Context,
        url: String,
        coverUrl: String,
        videoFileInfo: VideoFileInfo,
        innerResDownload: Boolean
    ): IVideoDownloadHandler? {
        // The strings give the interface, the implementing class, the method, its parameter types
        // and its return type; the onApiExit call below repeats them exactly so the two calls pair
        // up.
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IReplayDownloadService", "com.bytedance.ttgame.module.screenrecord.ReplayDownloadService", "obtainHandler", arrayOf(
                "android.content.Context",
                "java.lang.String",
                "java.lang.String",
                "com.bytedance.ttgame.module.screenrecord.api.VideoFileInfo",
                "boolean" ), "com.bytedance.ttgame.module.screenrecord.api.IVideoDownloadHandler")
        val downloadService =
            ModuleManager.getService<IDownloadService>(IDownloadService::class.java)
        // Read on every call, so a change to the setting affects the next handler without
        // recreating this service.
        val useGSDKDownloader = ScreenRecordSettings.isUseGSDKDownloader
        Timber.tag("screenrecord-debug")
            .d("downloadService = $downloadService , isUseGSDKDownloader = $useGSDKDownloader")
        // Each call builds a new anonymous handler, so per-download state such as the start flag
        // and start time is never shared between handlers.
        val result = if ( downloadService != null && useGSDKDownloader ) object :
            IVideoDownloadHandler {
            // Set by start and never reset in this code; queryDownloadInfo uses it to decide
            // whether to ask the task at all.
            var mIsClickStart = false
            // Stays 0 when innerResDownload is true, because it is only set and only read on the
            // non-inner path.
            var mBeginDownloadTime = 0L
            var mDownloadCallback: IDownloadCallback? = null
            // The task is obtained when the handler is created, before start, using up to 3
            // retries, the file's maxSpeed as throttle and aliasId as the task key.
            private val task = downloadService.obtainDownloadTask(
                DownloadConfig.Builder(app, url)
                    .setFileName(videoFileInfo.fileName)
                    .setFilePath(videoFileInfo.parentPath)
                    .setRetryCount(3)
                    .setThrottleNetSpeed(videoFileInfo.maxSpeed)
                    .setTaskKey(videoFileInfo.aliasId)
                    .build()
            )

            // Used for every event and for queries, so all callbacks get the same alias, cover URL
            // and field layout.
            fun convertInfo(
                aliasId: String,
                coverUrl: String,
                info: DownloadStatusInfo
            ): VideoStatusInfo {
                // The full path joins the folder and file name with a slash, so "/data/replays"
                // and "clip.mp4" become "/data/replays/clip.mp4"; a null error is replaced by
                // WrapperGSDKError.toSuccess().
                return VideoStatusInfo(
                    aliasId,
                    // Map the download task status to the video status code
                    when (info.status) {
                        // Codes 1 to 3 pass through unchanged and 5 becomes 4, while any other
                        // code, 4 included, falls to 0.
                        1 -> 1
                        2 -> 2
                        3 -> 3
                        5 -> 4
                        else -> 0
                    },
                    info.progress,
                    coverUrl,
                    info.currentUrl,
                    info.filePath + "/" + info.fileName,
                    info.gsdkError ?: WrapperGSDKError.toSuccess(),
                    info.downloadedSize,
                    info.totalSize
                )
            }

            // The start time is recorded before task.start so the elapsed times reported later
            // include the whole download.
            override fun start() {
                Util.debugMonitor(
                    "download_video", -1, null, "videoFileInfo: " + videoFileInfo
                )
                if (!innerResDownload) {
                    mBeginDownloadTime = System.currentTimeMillis()
                    Util.debugProcessMonitor(
                        "download", 0, 0, 0, 0, 0, videoFileInfo.aliasId, 0, null, 1
                    )
                }
                Timber.tag("screenrecord-debug").d("IVideoDownloadHandler call start")
                // Set before task.start so that a query made right after start already reaches the
                // task.
                mIsClickStart = true
                task.start()
            }

            override fun delete() {
                Timber.tag("screenrecord-debug").d("IVideoDownloadHandler call delete")
                task.delete(true)
            }

            // Each call registers a new listener on the task; the listener calls the callback
            // passed here.
            override fun subscribe(downloadCallback: IDownloadCallback) {
                Timber.tag("screenrecord-debug").d("IVideoDownloadHandler call subscribe")
                mDownloadCallback = downloadCallback
                task.subscribe(object : IDownloadListener {
                    // Start and pause events are ignored, so the callback only hears about
                    // progress, success, failure and deletion.
                    override fun onStart(statusInfo: DownloadStatusInfo) {
                    }

                    override fun onPause(statusInfo: DownloadStatusInfo) {
                    }

                    override fun onDelete(statusInfo: DownloadStatusInfo) {
                        Util.debugMonitor(
                            "download_video", 1, "user delete downloadTask, videoFileInfo: " + videoFileInfo
                        )
                        if (!innerResDownload) {
                            // Elapsed time is the current time minus mBeginDownloadTime, so a
                            // delete 1500 ms after start reports 1500.
                            Util.debugProcessMonitor(
                                "download", 4, 0, 0, 0, 0, videoFileInfo.aliasId, System.currentTimeMillis() - mBeginDownloadTime, null, 1, null, videoFileInfo.maxSpeed.toLong()
                            )
                        }
                        Timber.tag("screenrecord-debug")
                            .d("IVideoDownloadHandler subscribe onDelete, statusInfo=$statusInfo")
                        downloadCallback.onDeleted(
                            convertInfo(videoFileInfo.aliasId, coverUrl, statusInfo)
                        )
                    }

                    // Forwards each progress event without logging or reporting, since it may fire
                    // often.
                    override fun onProgress(statusInfo: DownloadStatusInfo) {
                        downloadCallback.onProgress(
                            convertInfo(videoFileInfo.aliasId, coverUrl, statusInfo)
                        )
                    }

                    override fun onSuccess(statusInfo: DownloadStatusInfo) {
                        Util.debugMonitor(
                            "download_video", 0, "videoFileInfo: " + videoFileInfo
                        )
                        if (!innerResDownload) {
                            // On success the task's totalSize is passed along with the elapsed
                            // time and the file's maxSpeed.
                            Util.debugProcessMonitor(
                                "download", 2, 0, 0, 0, 0, videoFileInfo.aliasId, System.currentTimeMillis() - mBeginDownloadTime, statusInfo.totalSize, 1, null, videoFileInfo.maxSpeed.toLong()
                            )
                        }
                        Timber.tag("screenrecord-debug")
                            .d("IVideoDownloadHandler subscribe onSuccess, statusInfo=$statusInfo")
                        downloadCallback.onSuccess(
                            convertInfo(videoFileInfo.aliasId, coverUrl, statusInfo)
                        )
                    }

                    override fun onFailed(statusInfo: DownloadStatusInfo) {
                        Util.debugMonitor(
                            "download_video", 1, "videoFileInfo: "+videoFileInfo
                        )
                        if (!innerResDownload) {
                            // The error code comes from gsdkError, or -1 when the task gives no
                            // error object.
                            Util.debugProcessMonitor(
                                "download", 2, 0, statusInfo.gsdkError?.code ?: -1, 0, 0, videoFileInfo.aliasId, System.currentTimeMillis() - mBeginDownloadTime, null, 1, null, videoFileInfo.maxSpeed.toLong()
                            )
                        }
                        Timber.tag("screenrecord-debug")
                            .d("IVideoDownloadHandler subscribe onFailed, statusInfo=$statusInfo")
                        downloadCallback.onFailed(
                            convertInfo(videoFileInfo.aliasId, coverUrl, statusInfo)
                        )
                    }
                })
            }

            // Detaches from the task first and then drops the stored callback.
            override fun unSubscribe() {
                Timber.tag("screenrecord-debug").d("IVideoDownloadHandler unSubscribe")
                task.unSubscribe()
                mDownloadCallback = null
            }

            // Returns null until start has been called on this handler, and also when the task
            // itself has no info.
            override fun queryDownloadInfo(): VideoStatusInfo? {
                if (mIsClickStart) {
                    val info: DownloadStatusInfo? = task.queryDownloadInfo()
                    // A null task result stays null instead of being converted.
                    val result = info?.let {
                        convertInfo(videoFileInfo.aliasId, coverUrl, it)
                    }
                    Timber.tag("screenrecord-debug")
                        .d("IVideoDownloadHandler queryDownloadInfo: $result")
                    return result
                }
                return null
            }
        } else {
            null
        }
        // Runs only after the handler has been built or skipped, just before the result is
        // returned.
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IReplayDownloadService", "com.bytedance.ttgame.module.screenrecord.ReplayDownloadService", "obtainHandler", arrayOf(
                "android.content.Context",
                "java.lang.String",
                "java.lang.String",
                "com.bytedance.ttgame.module.screenrecord.api.VideoFileInfo",
                "boolean" ), "com.bytedance.ttgame.module.screenrecord.api.IVideoDownloadHandler")
        return result
    }

    /**
     * Uses the same check as obtainHandler, so with the same settings at call time a true result
     * means obtainHandler returns a handler.
     */
    override fun isSupportDownload(): Boolean {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IReplayDownloadService", "com.bytedance.ttgame.module.screenrecord.ReplayDownloadService", "isSupportDownload", arrayOf(),"boolean")
        val downloadService =
            ModuleManager.getService<IDownloadService>(IDownloadService::class.java)
        val useGSDKDownloader = ScreenRecordSettings.isUseGSDKDownloader
        Timber.tag("screenrecord-debug")
            .d("downloadService = $downloadService , isUseGSDKDownloader = $useGSDKDownloader")
        val result = downloadService != null && useGSDKDownloader
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IReplayDownloadService", "com.bytedance.ttgame.module.screenrecord.ReplayDownloadService", "isSupportDownload", arrayOf(),"boolean")
        return result
    }
}
