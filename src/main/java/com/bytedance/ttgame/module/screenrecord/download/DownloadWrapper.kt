/*
 * Hands out one download handler per video and caches it by alias id, or by url for inner resource
 * downloads, so repeated requests share one task and its state. Each handler is a
 * WrapperDownloadHandler. It records timing and tracking events, looks up a missing url by alias
 * id through VideoNet, and then builds the real task through obtainDownloadTask. If
 * RecordProcessService's download service reports download support, that task forwards to the
 * service's handler. Otherwise it runs DownloadManager.downloadVideo on a shared five-thread pool
 * and delivers status updates on the main thread. A running custom download is cancelled through
 * an AtomicBoolean kept per key in a shared map, and a callback subscribed before start() is
 * passed on to the task when the task is created.
 */
package com.bytedance.ttgame.module.screenrecord.download

import android.content.Context
import android.util.Base64

import com.bytedance.ttgame.base.GSDKError
import com.bytedance.ttgame.module.screenrecord.InnerVideoFileInfo
import com.bytedance.ttgame.module.screenrecord.ProcessTracker
import com.bytedance.ttgame.module.screenrecord.Util
import com.bytedance.ttgame.module.screenrecord.WrapperGSDKError
import com.bytedance.ttgame.module.screenrecord.api.IDownloadCallback
import com.bytedance.ttgame.module.screenrecord.api.IVideoDownloadHandler
import com.bytedance.ttgame.module.screenrecord.api.VideoFileInfo
import com.bytedance.ttgame.module.screenrecord.api.VideoStatusInfo
import com.bytedance.ttgame.module.screenrecord.net.ProcessedVideos
import com.bytedance.ttgame.module.screenrecord.net.VideoNet
import com.bytedance.ttgame.module.screenrecord.process.PostRecordProcessor
import com.bytedance.ttgame.module.screenrecord.process.RecordProcessService

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

import timber.log.Timber

class DownloadWrapper {

    companion object {

        /**
         * Every custom download task uses this as the scheduler that DownloadManager.downloadVideo
         * subscribes on, so that upstream work for all of them shares these five threads.
         */
        private val mDownloadWorker: ExecutorService = Executors.newFixedThreadPool(5)

        /**
         * 下载任务的取消标记
         */
        private val mDownloadDeleteSwitchMap = ConcurrentHashMap<String, AtomicBoolean>()
        /**
         * 缓存视频下载任务
         */
        private val mDownloadHandlerMap = ConcurrentHashMap<String, IVideoDownloadHandler>()

        /**
         * 获取正在下载任务，如果任务不存在，创建新任务
         * @param context 应用上下文
         * @param videoFileInfo 下载视频的必要附带信息
         * @param innerResDownload 是否内部资源下载
         * @return 返回下载任务
         */
        fun obtainDownloadHandler(context: Context, videoFileInfo: InnerVideoFileInfo, innerResDownload: Boolean = false): IVideoDownloadHandler {
            Timber.tag("screenrecord-debug").d("call DownloadWrapper obtainDownloadHandler videoFileInfo = $videoFileInfo")

            // Inner resource downloads are keyed by url and all others by aliasId. Two requests
            // with the same key get one handler even if their other fields differ.
            val key = if (innerResDownload) {
                videoFileInfo.url
            } else {
                videoFileInfo.aliasId
            }
            // A cached handler keeps the videoFileInfo and innerResDownload from the call that
            // created it, so the arguments of this call are not used.
            var handler: IVideoDownloadHandler? = mDownloadHandlerMap[key]
            if (handler != null) {
                Timber.tag("screenrecord-debug").d("任务已经存在，直接返回! videoFileInfo = $videoFileInfo")
                return handler
            }
            // The branch is fixed when the handler is created. A service whose isSupportDownload()
            // returns true gets a forwarding task, while a missing service or a false result
            // selects the in-process downloader below.
            val newHandler = if (RecordProcessService.downloadService?.isSupportDownload() == true) {
                Timber.tag("screenrecord-debug").d("使用GSDK下载库")
                object : WrapperDownloadHandler(videoFileInfo, innerResDownload) {

                    override fun obtainDownloadTask(videoFileInfo: InnerVideoFileInfo): IVideoDownloadHandler {
                        return object : IVideoDownloadHandler {

                            /**
                             * The service handler stays null until start(), because it is obtained
                             * only there. Until then a subscribed callback waits in
                             * mDownloadCallback.
                             */
                            var mVideoDownloadHandler: IVideoDownloadHandler? = null
                            var mDownloadCallback: IDownloadCallback? = null

                            override fun start() {
                                // A null parentPath or fileName is passed as an empty string, and
                                // every start() call obtains a fresh service handler.
                                mVideoDownloadHandler = RecordProcessService.downloadService?.obtainHandler(
                                        context = context,
                                        url = videoFileInfo.url,
                                        coverUrl = videoFileInfo.coverUrl,
                                        videoFileInfo = VideoFileInfo(
                                                aliasId = videoFileInfo.aliasId,
                                                maxSpeed = videoFileInfo.maxSpeed,
                                                parentPath = videoFileInfo.parentPath ?: "",
                                                fileName = videoFileInfo.fileName ?: ""
                                        ),
                                        innerResDownload = innerResDownload)
                                // A callback subscribed before start() goes to the new service
                                // handler once and is then cleared, so later subscribe calls go
                                // straight to the handler.
                                mDownloadCallback?.let {
                                    mVideoDownloadHandler?.subscribe(it)
                                    this.mDownloadCallback = null
                                }
                                mVideoDownloadHandler?.start()
                            }

                            override fun delete() {
                                mVideoDownloadHandler?.delete()
                            }

                            /**
                             * Before start() there is no handler to receive the callback, so it is
                             * kept for start() to pass on. Only the latest such callback is kept.
                             */
                            override fun subscribe(downloadCallback: IDownloadCallback) {
                                mVideoDownloadHandler?.subscribe(downloadCallback)
                                if (mVideoDownloadHandler == null) {
                                    this.mDownloadCallback = downloadCallback
                                }
                            }

                            override fun unSubscribe() {
                                mVideoDownloadHandler?.unSubscribe()
                                this.mDownloadCallback = null
                            }

                            override fun queryDownloadInfo(): VideoStatusInfo? {
                                return mVideoDownloadHandler?.queryDownloadInfo()
                            }

                        }
                    }
                }
            } else {
                Timber.tag("screenrecord-debug").d("使用自定义下载器")
                object : WrapperDownloadHandler(videoFileInfo, innerResDownload) {

                    override fun obtainDownloadTask(videoFileInfo: InnerVideoFileInfo): IVideoDownloadHandler {
                        return object : IVideoDownloadHandler {

                            /**
                             * This is the last status seen by this task. Null means idle or
                             * deleted, and start() returns early while it holds status 0 or 1.
                             */
                            private var mCurrentStatusInfo: VideoStatusInfo? = null

                            private var mBeginDownloadTime = 0L

                            /**
                             * The count starts at 1 and is compared with videoFileInfo.retryCount
                             * in onError. For example, with retryCount 2 the first and second
                             * errors each restart the download, and the third error is reported as
                             * a failure.
                             */
                            private var mRetryCount = 1

                            private var mDisposable: Disposable? = null

                            private var mDownloadCallback: IDownloadCallback? = null

                            private var mDownloadObserver: Observer<VideoStatusInfo>? = null


                            override fun start() {
                                Timber.tag("screenrecord-debug").d("IVideoDownloadHandler(${this.hashCode()}) call start, mCurrentStatusInfo = $mCurrentStatusInfo")
                                // A non-empty file already at parentPath/fileName counts as done.
                                // A status-2 info built from the file length is reported through
                                // onSuccess, and no download starts.
                                val videoFile = File(videoFileInfo.parentPath + "/" + videoFileInfo.fileName)
                                if (videoFile.exists() && videoFile.isFile && videoFile.length() > 0) {
                                    mCurrentStatusInfo = VideoStatusInfo(
                                            videoFileInfo.aliasId,
                                            2,
                                            1f,
                                            videoFileInfo.coverUrl,
                                            videoFileInfo.url,
                                            videoFileInfo.parentPath + "/" + videoFileInfo.fileName,
                                            WrapperGSDKError.toSuccess(),
                                            videoFile.length(),
                                            videoFile.length()
                                    )
                                    mDownloadCallback?.onSuccess(mCurrentStatusInfo!!)
                                    return
                                }
                                // Status 0 or 1 means a download from an earlier start() is still
                                // under way, so this call does nothing.
                                if (mCurrentStatusInfo?.status == 1
                                        || mCurrentStatusInfo?.status == 0) {
                                    return
                                }
                                // Status 0 marks the download as begun before any update arrives,
                                // which also blocks a second start() that comes in meanwhile.
                                mCurrentStatusInfo = VideoStatusInfo(
                                        aliasId = videoFileInfo.aliasId,
                                        status = 0,
                                        videoUrl = videoFileInfo.url,
                                        videoFilePath = videoFileInfo.parentPath + "/" + videoFileInfo.fileName
                                )
                                // Monitor events are sent only for non-inner downloads.
                                // mBeginDownloadTime is the base for the elapsed time reported on
                                // success, deletion and failure.
                                if (!innerResDownload) {
                                    mBeginDownloadTime = System.currentTimeMillis()
                                    Util.debugProcessMonitor(
                                            "download", 0, 0,
                                            0, 0, 0, videoFileInfo.aliasId, 0L, null, 0)
                                }
                                // Each start() makes a fresh cancel flag. It is stored under the
                                // handler's key so delete() can find it, and the same flag is
                                // passed to DownloadManager.downloadVideo.
                                val mDisposeMark = AtomicBoolean(false)
                                mDownloadDeleteSwitchMap[key] = mDisposeMark

                                mDownloadObserver = object : Observer<VideoStatusInfo> {

                                    // The Disposable is kept so onNext and onError can end the
                                    // subscription once a final status arrives.
                                    override fun onSubscribe(d: Disposable) {
                                        mDisposable = d
                                    }

                                    override fun onNext(statusInfo: VideoStatusInfo) {
                                        // Each update gets the cover url from videoFileInfo before
                                        // it is stored, so queryDownloadInfo() returns it too.
                                        statusInfo.coverUrl = videoFileInfo.coverUrl
                                        mCurrentStatusInfo = statusInfo
                                        // Only statuses 1, 2 and 4 reach the callback. Any other
                                        // status only replaces mCurrentStatusInfo.
                                        when (statusInfo.status) {
                                            1 -> {
                                                mDownloadCallback?.onProgress(statusInfo)
                                            }
                                            2 -> {
                                                if (!innerResDownload) {
                                                    Util.debugProcessMonitor(
                                                            "download", 2, 0,
                                                            0, 0, 0, videoFileInfo.aliasId,
                                                            System.currentTimeMillis() - mBeginDownloadTime,
                                                            statusInfo.totalSize, 0)
                                                }
                                                mDownloadCallback?.onSuccess(statusInfo)
                                                // After success the subscription is disposed so no
                                                // further updates arrive. mCurrentStatusInfo keeps
                                                // status 2, which delete() uses to decide to remove
                                                // the file.
                                                mDisposable?.let {
                                                    if (!it.isDisposed) {
                                                        it.dispose()
                                                    }
                                                }
                                                Timber.tag("screenrecord-debug").d("IVideoDownloadHandler(${handler?.hashCode()
                                                        ?: 0}) Observer onNext(DOWNLOAD_SUCCESS), VideoStatusInfo: $videoFileInfo")
                                            }
                                            4 -> {
                                                if (!innerResDownload) {
                                                    Util.debugProcessMonitor(
                                                            "download", 4, 0,
                                                            0, 0, 0, videoFileInfo.aliasId,
                                                            System.currentTimeMillis() - mBeginDownloadTime,
                                                            null, 0)
                                                }
                                                mDownloadCallback?.onDeleted(statusInfo)
                                                mDisposable?.let {
                                                    if (!it.isDisposed) {
                                                        it.dispose()
                                                    }
                                                }
                                                // Clearing the status after deletion lets a later
                                                // start() begin a new download instead of returning
                                                // early.
                                                mCurrentStatusInfo = null
                                                Timber.tag("screenrecord-debug").d("IVideoDownloadHandler(${handler?.hashCode()
                                                        ?: 0}) Observer onNext(DOWNLOAD_DELETE), VideoStatusInfo: $videoFileInfo")
                                            }
                                        }
                                    }

                                    override fun onComplete() {}

                                    override fun onError(e: Throwable) {
                                        mDisposable?.let {
                                            if (!it.isDisposed) {
                                                it.dispose()
                                            }
                                        }
                                        // Each retry removes the partial file through
                                        // Util.saveDeleteFile. It also clears the status, since
                                        // the status 0/1 guard would otherwise stop the recursive
                                        // start() call.
                                        if (mRetryCount <= videoFileInfo.retryCount) {
                                            mRetryCount++
                                            Util.saveDeleteFile(File(videoFileInfo.parentPath + "/" + videoFileInfo.fileName))
                                            mCurrentStatusInfo = null
                                            start()
                                            return
                                        }
                                        // Resetting the count gives a later start() the full
                                        // number of retries again.
                                        mRetryCount = 1
                                        // Exceptions that are not already a DownloadVideoException
                                        // are converted by DownloadErrorUtils. The logged code and
                                        // message and the GSDK error passed to the callback then
                                        // all come from the same converted exception.
                                        val transException = if (e is DownloadVideoException) {
                                            e
                                        } else {
                                            DownloadErrorUtils.parseException(e)
                                        }
                                        val gsdkError = DownloadErrorUtils.convertGSDKErrorCode(transException)
                                        Util.debugMonitor("download_video", 1,
                                                "errorCode = ${transException.code} , errorMsg = ${transException.msg} , videoFileInfo: $videoFileInfo")
                                        if (!innerResDownload) {
                                            Util.debugProcessMonitor(
                                                    "download", 2, 0,
                                                    gsdkError.code, 0, 0, videoFileInfo.aliasId,
                                                    System.currentTimeMillis() - mBeginDownloadTime,
                                                    null, 0)
                                        }
                                        // Status 3 is stored so queryDownloadInfo() shows the
                                        // failure. Because it is neither 0 nor 1, a later start()
                                        // may try again.
                                        mCurrentStatusInfo = VideoStatusInfo(
                                                aliasId = videoFileInfo.aliasId,
                                                status = 3,
                                                videoUrl = videoFileInfo.url,
                                                videoFilePath = videoFileInfo.parentPath + "/" + videoFileInfo.fileName,
                                                gsdkError = gsdkError
                                        )
                                        Timber.tag("screenrecord-debug").d("IVideoDownloadHandler(${handler?.hashCode()
                                                ?: 0}) Observer onError, VideoStatusInfo: $mCurrentStatusInfo")
                                        mDownloadCallback?.onFailed(mCurrentStatusInfo!!)
                                    }

                                }

                                // Upstream work runs on mDownloadWorker, and the Observer
                                // callbacks, with the field changes they make, run on the main
                                // thread.
                                val observable = DownloadManager.downloadVideo(videoFileInfo, mDisposeMark)
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribeOn(Schedulers.from(mDownloadWorker))
                                observable.subscribe(mDownloadObserver!!)
                            }

                            override fun delete() {
                                Timber.tag("screenrecord-debug").d("IVideoDownloadHandler(${this.hashCode()}) call delete, mCurrentStatusInfo = $mCurrentStatusInfo")
                                // A finished download is deleted by removing its file and pushing
                                // a status-4 info straight into the observer. That reports
                                // onDeleted and clears the status even though the Rx subscription
                                // was already disposed on success.
                                if (mCurrentStatusInfo?.status == 2) {
                                    try {
                                        val file = File(videoFileInfo.parentPath + "/" + videoFileInfo.fileName)
                                        if (file.exists()) {
                                            file.delete()
                                        }
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                        Util.errorLog("IVideoDownloadHandler delete error, e = ${e.message}")
                                    }
                                    mDownloadObserver?.onNext(VideoStatusInfo(
                                            aliasId = videoFileInfo.aliasId,
                                            status = 4,
                                            progress = mCurrentStatusInfo?.progress ?: 0f,
                                            videoUrl = videoFileInfo.url,
                                            videoFilePath = videoFileInfo.parentPath + "/" + videoFileInfo.fileName,
                                            downloadedSize = mCurrentStatusInfo?.downloadedSize ?: 0L,
                                            totalSize = mCurrentStatusInfo?.totalSize ?: 0L
                                    ))
                                } else {
                                    // For any other state the cancel flag is taken out of the map.
                                    // If no flag is present for this key, nothing else happens.
                                    val mDisposeMark: AtomicBoolean? = mDownloadDeleteSwitchMap.remove(key)
                                    if (mDisposeMark != null) {
                                        // With no status yet, status 4 is sent directly here. If a
                                        // status exists, only the flag is set.
                                        if (mCurrentStatusInfo == null) {
                                            mDownloadObserver?.onNext(VideoStatusInfo(
                                                    aliasId = videoFileInfo.aliasId,
                                                    status = 4,
                                                    progress = mCurrentStatusInfo?.progress ?: 0f,
                                                    videoUrl = videoFileInfo.url,
                                                    videoFilePath = videoFileInfo.parentPath + "/" + videoFileInfo.fileName,
                                                    downloadedSize = mCurrentStatusInfo?.downloadedSize ?: 0L,
                                                    totalSize = mCurrentStatusInfo?.totalSize ?: 0L
                                            ))
                                        }
                                        mDisposeMark.set(true)
                                    }
                                }
                            }

                            /**
                             * Only one callback is held, so a new subscribe replaces the previous
                             * one.
                             */
                            override fun subscribe(downloadListener: IDownloadCallback) {
                                Timber.tag("screenrecord-debug").d("IVideoDownloadHandler(${this.hashCode()}) call subscribe, mCurrentStatusInfo = $mCurrentStatusInfo")
                                this.mDownloadCallback = downloadListener
                            }

                            override fun unSubscribe() {
                                Timber.tag("screenrecord-debug").d("IVideoDownloadHandler(${this.hashCode()}) call unSubscribe, mCurrentStatusInfo = $mCurrentStatusInfo")
                                this.mDownloadCallback = null
                            }

                            override fun queryDownloadInfo(): VideoStatusInfo? {
                                Timber.tag("screenrecord-debug").d("IVideoDownloadHandler(${this.hashCode()}) call queryDownloadInfo, mCurrentStatusInfo = $mCurrentStatusInfo")
                                return mCurrentStatusInfo
                            }

                        }
                    }

                }
            }
            // Assigning the captured outer variable lets the log lines inside the custom task
            // print this handler's hash code.
            handler = newHandler
            // Nothing in the code shown here removes entries from this map. Later calls with the
            // same key therefore reuse this object and its last status after success, failure or
            // deletion.
            mDownloadHandlerMap[key] = newHandler
            return newHandler
        }

        /**
         * This layer wraps the real download task. It measures download time for tracking and
         * resolves an empty url by aliasId before the task exists. It wraps the caller's callback
         * to keep its own status copy, and forwards the other calls to the task built by
         * obtainDownloadTask.
         */
        abstract class WrapperDownloadHandler(val videoFileInfo: InnerVideoFileInfo, val innerResDownload: Boolean) : IVideoDownloadHandler {

            private var handler: IVideoDownloadHandler? = null

            private var mDownloadCallback: IDownloadCallback? = null

            /**
             * This status is reported before any task exists. It has status 0 and error code
             * -129999.
             */
            private var mCurrentStatusInfo = coverVideoStatusInfo(WrapperGSDKError(-129999), 0)

            private var mStartDownloadTime = 0L

            /** The url lookup by aliasId while it runs; delete() cancels it. */
            private var mUrlQuery: Disposable? = null

            abstract fun obtainDownloadTask(videoFileInfo: InnerVideoFileInfo): IVideoDownloadHandler

            override fun start() {
                // Every start() call restarts the timer and sends a tracking start event for
                // non-inner downloads, even when the task is already running.
                if (!innerResDownload) {
                    mStartDownloadTime = System.currentTimeMillis()
                    ProcessTracker.teaHLVideoDownloadStart(videoFileInfo.aliasId)
                }
                if (handler == null) {
                    // With no url yet, the url is fetched by aliasId first, once while it runs.
                    // Only the first result is used.
                    if (videoFileInfo.url.isEmpty()) {
                        // If a lookup is already in flight, repeated start() calls return without
                        // sending a second request.
                        if (mUrlQuery != null) return
                        VideoNet.queryProcessedVideoOnce(videoFileInfo.aliasId, null)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(object : Observer<List<ProcessedVideos>> {

                                    var mD: Disposable? = null

                                    override fun onSubscribe(d: Disposable) {
                                        mD = d
                                        mUrlQuery = d
                                    }

                                    override fun onNext(t: List<ProcessedVideos>) {
                                        mUrlQuery = null
                                        // An empty result list is treated as an error, so the
                                        // callback gets onFailed and no task is created.
                                        if (t.isEmpty()) return onError(NoSuchElementException("no processed video for ${videoFileInfo.aliasId}"))
                                        // The first entry's url is Base64-decoded as UTF-8 and
                                        // written back into videoFileInfo, which the task then
                                        // reads. The cover url is copied for the success callback.
                                        val videoUrl = String(Base64.decode(t[0].url, Base64.DEFAULT), Charsets.UTF_8)
                                        videoFileInfo.url = videoUrl
                                        videoFileInfo.coverUrl = t[0].coverUrl
                                        handler = obtainDownloadTask(videoFileInfo)
                                        mDownloadCallback?.let { handler!!.subscribe(it) }
                                        handler!!.start()
                                        // The query is disposed after its first item, so only the
                                        // first result is ever used.
                                        mD?.dispose()
                                    }

                                    override fun onError(e: Throwable) {
                                        mUrlQuery = null
                                        // Lookup failures are reported as status 3 with the error
                                        // mapped by PostRecordProcessor. No task is created, so a
                                        // later start() runs the lookup again.
                                        mDownloadCallback?.onFailed(coverVideoStatusInfo(PostRecordProcessor.getPostProcessGSDKError(e), 3))
                                    }

                                    override fun onComplete() {
                                        mUrlQuery = null
                                    }
                                })
                    } else {
                        handler = obtainDownloadTask(videoFileInfo)
                        mDownloadCallback?.let { handler!!.subscribe(it) }
                        handler!!.start()
                    }
                } else {
                    // An existing task is started again, and the task's own guards decide whether
                    // anything new happens.
                    handler!!.start()
                }
            }

            override fun delete() {
                // The caller gets onDeleted at once with the wrapper's last stored status, even
                // before any task exists. The task may then report its own onDeleted.
                mDownloadCallback?.onDeleted(mCurrentStatusInfo)
                // Disposing the pending url lookup stops it from creating and starting a task
                // after deletion.
                mUrlQuery?.dispose()
                mUrlQuery = null
                handler?.delete()
            }

            override fun subscribe(downloadCallback: IDownloadCallback) {
                // The wrapping callback copies every status into mCurrentStatusInfo and sends
                // tracking results before forwarding. This gives delete() and queryDownloadInfo()
                // a current status.
                mDownloadCallback = object : IDownloadCallback {
                    override fun onSuccess(statusInfo: VideoStatusInfo) {
                        if (!innerResDownload) {
                            ProcessTracker.teaHLVideoDownloadResult(
                                    aliasId = videoFileInfo.aliasId,
                                    resultStatus = "1",
                                    cost = System.currentTimeMillis() - mStartDownloadTime,
                                    errorCode = "0"
                            )
                        }
                        statusInfo.coverUrl = videoFileInfo.coverUrl
                        mCurrentStatusInfo = statusInfo
                        downloadCallback.onSuccess(statusInfo)
                    }

                    override fun onFailed(statusInfo: VideoStatusInfo) {
                        if (!innerResDownload) {
                            ProcessTracker.teaHLVideoDownloadResult(
                                    aliasId = videoFileInfo.aliasId,
                                    resultStatus = "0",
                                    cost = System.currentTimeMillis() - mStartDownloadTime,
                                    errorCode = statusInfo.gsdkError?.code.toString()
                            )
                        }
                        mCurrentStatusInfo = statusInfo
                        downloadCallback.onFailed(statusInfo)
                    }

                    override fun onProgress(statusInfo: VideoStatusInfo) {
                        mCurrentStatusInfo = statusInfo
                        downloadCallback.onProgress(statusInfo)
                    }

                    override fun onDeleted(statusInfo: VideoStatusInfo) {
                        mCurrentStatusInfo = statusInfo
                        downloadCallback.onDeleted(statusInfo)
                    }
                }
                // If a task already exists it gets the wrapping callback now. Otherwise start()
                // passes the callback on when it creates the task.
                handler?.subscribe(mDownloadCallback!!)
            }

            /**
             * The wrapper's callback is cleared first, so a task created later starts with no
             * callback.
             */
            override fun unSubscribe() {
                mDownloadCallback = null
                handler?.unSubscribe()
            }

            /**
             * Before a task exists, this returns the wrapper's own status: either the initial
             * placeholder or a lookup failure recorded through a subscribed callback. After that,
             * the task's status is returned.
             */
            override fun queryDownloadInfo(): VideoStatusInfo? {
                return if (handler == null) {
                    mCurrentStatusInfo
                } else {
                    handler!!.queryDownloadInfo()
                }
            }

            /**
             * This builds a status with zero progress and the local file path, for states that no
             * task can report yet.
             */
            private fun coverVideoStatusInfo(e: GSDKError, status: Int): VideoStatusInfo {
                return VideoStatusInfo(
                        aliasId = videoFileInfo.aliasId,
                        status = status,
                        progress = 0f,
                        videoFilePath = videoFileInfo.parentPath + "/" + videoFileInfo.fileName,
                        gsdkError = e
                )
            }
        }

    }
}
