/*
 * Implements the local video editor service. Every public call is wrapped in enter and exit
 * reports to a ModuleApiMonitor. Between those reports, a call either forwards to a lazily created
 * VESDKProxy or runs resource work on RxJava io threads and hands results to the caller's callback
 * on the Android main thread. init must run first: it stores the Context the proxies need and
 * prepares the cover and video resource directories. generateHighLightCover chains four steps:
 * checking the video, extracting a frame, downloading cover resources and rendering the cover. If
 * any later step fails, it falls back to the extracted frame.
 */
package com.bytedance.ttgame.module.screenrecord.process.local

import android.content.Context

import com.bytedance.ttgame.module.apimonitor.ModuleApiMonitor
import com.bytedance.ttgame.module.screenrecord.LocalEditorInfo
import com.bytedance.ttgame.module.screenrecord.PostProcessException
import com.bytedance.ttgame.module.screenrecord.ProcessTracker
import com.bytedance.ttgame.module.screenrecord.Util
import com.bytedance.ttgame.module.screenrecord.WrapperGSDKError
import com.bytedance.ttgame.module.screenrecord.api.BridgeListener
import com.bytedance.ttgame.module.screenrecord.api.GenerateHighLightCoverListener
import com.bytedance.ttgame.module.screenrecord.api.ICalculateCacheCallback
import com.bytedance.ttgame.module.screenrecord.api.IDownloadMaterialCallback
import com.bytedance.ttgame.module.screenrecord.api.INeedUpdateCallback
import com.bytedance.ttgame.module.screenrecord.api.IProgressable
import com.bytedance.ttgame.module.screenrecord.api.IVEVideoEditorService
import com.bytedance.ttgame.module.screenrecord.net.VEResZipStatus
import com.bytedance.ttgame.module.screenrecord.process.VideoEditorProxy
import com.bytedance.ttgame.module.screenrecord.process.local.resource.CoverResManager
import com.bytedance.ttgame.module.screenrecord.process.local.resource.LocalNet
import com.bytedance.ttgame.module.screenrecord.process.local.resource.LocalUtil
import com.bytedance.ttgame.module.screenrecord.process.local.resource.VideoResManager
import com.bytedance.ttgame.module.screenrecord.process.local.resource.model.CoverEditInfo
import com.bytedance.ttgame.module.screenrecord.process.local.resource.model.Thumb
import com.google.gson.Gson

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

import org.json.JSONObject

class VEVideoEditorService : IVEVideoEditorService {

    /**
     * Shared by all methods. Each method passes module, interface, class, method name, parameter
     * types and return type to onApiEnter and onApiExit. For the asynchronous methods, exit is
     * reported as soon as the pipeline is subscribed, before any callback fires.
     */
    val moduleApiMonitor: ModuleApiMonitor = ModuleApiMonitor()

    /**
     * Proxy cached on first use by getLocalEditorProxy, so start, stop and progress calls act on
     * the same instance. generateHighLightCover builds its own fresh VESDKProxy instead of using
     * this one.
     */
    private var mLocalEditorProxy: VESDKProxy? = null

    /**
     * Checks mApp before touching the cache, so calling any proxy-backed method before init throws
     * a plain Exception rather than creating a proxy.
     */
    private fun getLocalEditorProxy(): VESDKProxy {

        val app = mApp ?: throw Exception("VEVideoEditorService getVESDKProxy but mApp is null !")

        if (mLocalEditorProxy == null) {
            mLocalEditorProxy = VESDKProxy(app)
        }

        return mLocalEditorProxy!!
    }

    /**
     * Context saved by init. While it is null, getLocalEditorProxy throws and
     * generateHighLightCover's mApp!! fails inside its Rx chain.
     */
    private var mApp: Context? = null

    override fun init(app: Context) {
        moduleApiMonitor.onApiEnter("screenrecord:impl:local",
                "com.bytedance.ttgame.module.screenrecord.api.IVEVideoEditorService",
                "com.bytedance.ttgame.module.screenrecord.process.local.VEVideoEditorService", "init",
                arrayOf("android.content.Context"), "void")
        this.mApp = app
        // Prepares the cover and video resource directories from the Context. No other method in
        // this class prepares them again before using CoverResManager or VideoResManager.
        CoverResManager.initDirs(app)
        VideoResManager.initDirs(app)
        moduleApiMonitor.onApiExit("screenrecord:impl:local",
                "com.bytedance.ttgame.module.screenrecord.api.IVEVideoEditorService",
                "com.bytedance.ttgame.module.screenrecord.process.local.VEVideoEditorService", "init",
                arrayOf("android.content.Context"), "void")
    }

    override fun acquireLock() {
        moduleApiMonitor.onApiEnter("screenrecord:impl:local",
                "com.bytedance.ttgame.module.screenrecord.api.IVEVideoEditorService",
                "com.bytedance.ttgame.module.screenrecord.process.local.VEVideoEditorService", "acquireLock",
                arrayOf(), "void")
        // Blocks the calling thread until the static semaphore in VideoEditorProxy grants a
        // permit. The exit report comes only after that, so monitored time includes the wait. No
        // method in this class releases the permit.
        VideoEditorProxy.sEditorSemaphore.acquire()
        moduleApiMonitor.onApiExit("screenrecord:impl:local",
                "com.bytedance.ttgame.module.screenrecord.api.IVEVideoEditorService",
                "com.bytedance.ttgame.module.screenrecord.process.local.VEVideoEditorService", "acquireLock",
                arrayOf(), "void")
    }

    override fun startVESDKProcess(
            needCutIn: Boolean,
            cutInPathList: List<String>,
            sourcePath: String?,
            resultVideoPath: String,
            resultThumbPath: String
    ): Int {
        moduleApiMonitor.onApiEnter("screenrecord:impl:local",
                "com.bytedance.ttgame.module.screenrecord.api.IVEVideoEditorService",
                "com.bytedance.ttgame.module.screenrecord.process.local.VEVideoEditorService", "startVESDKProcess",
                arrayOf("boolean", "java.util.List", "java.lang.String", "java.lang.String", "java.lang.String"),
                "int")
        // If init has not run, this throws here and onApiExit for this call is never reported.
        val localEditorProxy = getLocalEditorProxy()
        // The service is bound before the process is started on the same proxy. The int from
        // startVESDKProcess is returned unchanged.
        localEditorProxy.bindService()
        val startVESDKProcess = localEditorProxy.startVESDKProcess(needCutIn, cutInPathList, sourcePath, resultVideoPath, resultThumbPath)
        moduleApiMonitor.onApiExit("screenrecord:impl:local",
                "com.bytedance.ttgame.module.screenrecord.api.IVEVideoEditorService",
                "com.bytedance.ttgame.module.screenrecord.process.local.VEVideoEditorService", "startVESDKProcess",
                arrayOf("boolean", "java.util.List", "java.lang.String", "java.lang.String", "java.lang.String"),
                "int")
        return startVESDKProcess
    }

    override fun stopVESDKProcess() {
        moduleApiMonitor.onApiEnter("screenrecord:impl:local",
                "com.bytedance.ttgame.module.screenrecord.api.IVEVideoEditorService",
                "com.bytedance.ttgame.module.screenrecord.process.local.VEVideoEditorService", "stopVESDKProcess",
                arrayOf(), "void")
        // Goes through the cached proxy, creating one if start was never called.
        getLocalEditorProxy().stopVESDKProcess()
        moduleApiMonitor.onApiExit("screenrecord:impl:local",
                "com.bytedance.ttgame.module.screenrecord.api.IVEVideoEditorService",
                "com.bytedance.ttgame.module.screenrecord.process.local.VEVideoEditorService", "stopVESDKProcess",
                arrayOf(), "void")
    }

    override fun setProgressCallback(progressable: IProgressable?) {
        moduleApiMonitor.onApiEnter("screenrecord:impl:local",
                "com.bytedance.ttgame.module.screenrecord.api.IVEVideoEditorService",
                "com.bytedance.ttgame.module.screenrecord.process.local.VEVideoEditorService", "setProgressCallback",
                arrayOf("com.bytedance.ttgame.module.screenrecord.api.IProgressable"), "void")
        // A null progressable is forwarded as-is to the cached proxy.
        getLocalEditorProxy().setProgressCallback(progressable)
        moduleApiMonitor.onApiExit("screenrecord:impl:local",
                "com.bytedance.ttgame.module.screenrecord.api.IVEVideoEditorService",
                "com.bytedance.ttgame.module.screenrecord.process.local.VEVideoEditorService", "setProgressCallback",
                arrayOf("com.bytedance.ttgame.module.screenrecord.api.IProgressable"), "void")
    }

    override fun getLocalEditorProtocolVersion(): Int {
        moduleApiMonitor.onApiEnter("screenrecord:impl:local",
                "com.bytedance.ttgame.module.screenrecord.api.IVEVideoEditorService",
                "com.bytedance.ttgame.module.screenrecord.process.local.VEVideoEditorService",
                "getLocalEditorProtocolVersion", arrayOf(), "int")
        moduleApiMonitor.onApiExit("screenrecord:impl:local",
                "com.bytedance.ttgame.module.screenrecord.api.IVEVideoEditorService",
                "com.bytedance.ttgame.module.screenrecord.process.local.VEVideoEditorService",
                "getLocalEditorProtocolVersion", arrayOf(), "int")
        // Constant answer; nothing is queried.
        return 1
    }

    override fun getSDKEditVersion(): Int {
        moduleApiMonitor.onApiEnter("screenrecord:impl:local",
                "com.bytedance.ttgame.module.screenrecord.api.IVEVideoEditorService",
                "com.bytedance.ttgame.module.screenrecord.process.local.VEVideoEditorService", "getSDKEditVersion",
                arrayOf(), "int")
        moduleApiMonitor.onApiExit("screenrecord:impl:local",
                "com.bytedance.ttgame.module.screenrecord.api.IVEVideoEditorService",
                "com.bytedance.ttgame.module.screenrecord.process.local.VEVideoEditorService", "getSDKEditVersion",
                arrayOf(), "int")
        // Also a constant, independent of the proxy or resources.
        return 1
    }

    override fun requestNeedUpdate(callback: INeedUpdateCallback) {
        moduleApiMonitor.onApiEnter("screenrecord:impl:local",
                "com.bytedance.ttgame.module.screenrecord.api.IVEVideoEditorService",
                "com.bytedance.ttgame.module.screenrecord.process.local.VEVideoEditorService", "requestNeedUpdate",
                arrayOf("com.bytedance.ttgame.module.screenrecord.api.INeedUpdateCallback"), "void")
        // The network check runs on an io thread and the callback runs on the main thread. The
        // Disposable is dropped, so the request cannot be cancelled from here and outlives this
        // method.
        LocalNet.requestNeedUpdate()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Any status other than NEWEST counts as needing an update; the size from the
                    // response is passed through with it.
                    callback.onResult(it.veResZipStatus != VEResZipStatus.NEWEST, it.size)
                }, {
                    // Throwables are converted into the module's error object before reaching the
                    // caller.
                    callback.onError(WrapperGSDKError.getPostProcessGSDKError(it))
                })
        moduleApiMonitor.onApiExit("screenrecord:impl:local",
                "com.bytedance.ttgame.module.screenrecord.api.IVEVideoEditorService",
                "com.bytedance.ttgame.module.screenrecord.process.local.VEVideoEditorService", "requestNeedUpdate",
                arrayOf("com.bytedance.ttgame.module.screenrecord.api.INeedUpdateCallback"), "void")
    }

    override fun downloadMaterial(callback: IDownloadMaterialCallback) {
        moduleApiMonitor.onApiEnter("screenrecord:impl:local",
                "com.bytedance.ttgame.module.screenrecord.api.IVEVideoEditorService",
                "com.bytedance.ttgame.module.screenrecord.process.local.VEVideoEditorService", "downloadMaterial",
                arrayOf("com.bytedance.ttgame.module.screenrecord.api.IDownloadMaterialCallback"), "void")
        // The same callback is handed to the download itself and also receives onSuccess here,
        // once for each item the download observable emits.
        LocalNet.downloadVeResZip(callback)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    callback.onSuccess()
                }, {
                    callback.onError(WrapperGSDKError.getPostProcessGSDKError(it))
                })
        moduleApiMonitor.onApiExit("screenrecord:impl:local",
                "com.bytedance.ttgame.module.screenrecord.api.IVEVideoEditorService",
                "com.bytedance.ttgame.module.screenrecord.process.local.VEVideoEditorService", "downloadMaterial",
                arrayOf("com.bytedance.ttgame.module.screenrecord.api.IDownloadMaterialCallback"), "void")
    }

    override fun calculateCacheSize(callback: ICalculateCacheCallback) {
        moduleApiMonitor.onApiEnter("screenrecord:impl:local",
                "com.bytedance.ttgame.module.screenrecord.api.IVEVideoEditorService",
                "com.bytedance.ttgame.module.screenrecord.process.local.VEVideoEditorService", "calculateCacheSize",
                arrayOf("com.bytedance.ttgame.module.screenrecord.api.ICalculateCacheCallback"), "void")
        // The single item only moves the blocking size calculation onto an io thread; its value is
        // ignored.
        Observable.just(1)
                .subscribeOn(Schedulers.io())
                .map {
                    // Total cache is the video cache plus the cover cache. No error consumer is
                    // given, so if either calculation throws, the callback is never called.
                    VideoResManager.calculateCacheSize() + CoverResManager.calculateCacheSize()
                }
                .observeOn(AndroidSchedulers.mainThread()).subscribe({
                    callback.onResult(it)
                })
        moduleApiMonitor.onApiExit("screenrecord:impl:local",
                "com.bytedance.ttgame.module.screenrecord.api.IVEVideoEditorService",
                "com.bytedance.ttgame.module.screenrecord.process.local.VEVideoEditorService", "calculateCacheSize",
                arrayOf("com.bytedance.ttgame.module.screenrecord.api.ICalculateCacheCallback"), "void")
    }

    override fun clearCache() {
        moduleApiMonitor.onApiEnter("screenrecord:impl:local",
                "com.bytedance.ttgame.module.screenrecord.api.IVEVideoEditorService",
                "com.bytedance.ttgame.module.screenrecord.process.local.VEVideoEditorService", "clearCache",
                arrayOf(), "void")
        // Same trigger pattern as calculateCacheSize. The method returns before clearing finishes.
        Observable.just(1)
                .subscribeOn(Schedulers.io())
                .map {
                    // Video resources are cleared before cover resources; if this throws, the
                    // cover cache is not cleared.
                    VideoResManager.clearCache()
                    CoverResManager.clearCache()
                }
                .observeOn(AndroidSchedulers.mainThread()).subscribe({
                })
        moduleApiMonitor.onApiExit("screenrecord:impl:local",
                "com.bytedance.ttgame.module.screenrecord.api.IVEVideoEditorService",
                "com.bytedance.ttgame.module.screenrecord.process.local.VEVideoEditorService", "clearCache",
                arrayOf(), "void")
    }

    override fun checkLocalEditorRes(
            localEditorInfoList: Any,
            callback: BridgeListener
    ) {
        moduleApiMonitor.onApiEnter("screenrecord:impl:local",
                "com.bytedance.ttgame.module.screenrecord.api.IVEVideoEditorService",
                "com.bytedance.ttgame.module.screenrecord.process.local.VEVideoEditorService", "checkLocalEditorRes",
                arrayOf("java.lang.Object", "com.bytedance.ttgame.module.screenrecord.api.BridgeListener"), "void")
        Observable.just(1)
                .subscribeOn(Schedulers.io())
                .flatMap {
                    // The unchecked cast only fails for a non-List argument, and that
                    // ClassCastException is thrown inside flatMap, so it reaches the error
                    // consumer. Element types are not checked here.
                    VideoResManager.checkLocalEditorRes(localEditorInfoList as List<LocalEditorInfo>, object : IProgressable {
                        // Progress is forwarded on whatever thread VideoResManager reports it
                        // from; it does not pass through observeOn, so it is not moved to the main
                        // thread.
                        override fun onProgress(progress: Float) = callback.onProgress(progress)
                    })
                }
                .observeOn(AndroidSchedulers.mainThread()).subscribe({
                    // Success is reported once for each item the resource check emits.
                    callback.onResult(WrapperGSDKError.toSuccess())
                }, {
                    // Unlike the other methods, the raw throwable is passed along with the
                    // converted error.
                    callback.onResult(WrapperGSDKError.getPostProcessGSDKError(it), it)
                })
        moduleApiMonitor.onApiExit("screenrecord:impl:local",
                "com.bytedance.ttgame.module.screenrecord.api.IVEVideoEditorService",
                "com.bytedance.ttgame.module.screenrecord.process.local.VEVideoEditorService", "checkLocalEditorRes",
                arrayOf("java.lang.Object", "com.bytedance.ttgame.module.screenrecord.api.BridgeListener"), "void")
    }

    override fun generateHighLightCover(
            processTracker: Any,
            videoPath: String,
            localEditorExtra: JSONObject?,
            coverInfo: String?,
            callback: GenerateHighLightCoverListener?
    ) {
        moduleApiMonitor.onApiEnter("screenrecord:impl:local",
                "com.bytedance.ttgame.module.screenrecord.api.IVEVideoEditorService",
                "com.bytedance.ttgame.module.screenrecord.process.local.VEVideoEditorService", "generateHighLightCover",
                arrayOf("java.lang.Object", "java.lang.String", "org.json.JSONObject", "java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.GenerateHighLightCoverListener"), "void")
        // Cast happens synchronously. A non-ProcessTracker argument throws here, before any
        // pipeline starts and without an exit report.
        val tracker = processTracker as ProcessTracker
        // Start time used for the total duration given to coverEnd on both the success and the
        // error path.
        val t = System.currentTimeMillis()
        // These download statistics are written inside the download step. They stay 0 if the chain
        // fails before downloading.
        var downloadNum = 0
        var downloadSize = 0L
        var downloadDuration: Long = 0

        tracker.coverStart("videoPath: $videoPath, localEditorExtra: $localEditorExtra, coverInfo: $coverInfo, callback: $callback")

        // One random name ties the cover PNG and the frame JPG together. Both paths are fixed up
        // front so the result handlers can delete whichever file goes unused.
        val uuid = LocalUtil.createRandomName()
        val cacheCoverFilePath = CoverResManager.createCoverOutputFile("cover_${uuid}.png")
        val cacheVideoFramePath = CoverResManager.createCoverOutputFile("video_frame_${uuid}.jpg")

        // Written by the create lambda on an io thread and read later by the handlers. In
        // particular, the error handler uses videoFrameThumb to decide on the fallback.
        var coverEditInfo: CoverEditInfo? = null
        var videoFrameThumb: Thumb? = null
        var errorMsg: String? = null
        val observable = Observable.create<CoverEditInfo> {
            if (videoPath.isNotEmpty() && File(videoPath).exists()) {
                // Preset message for the case where Gson returns null without throwing, for
                // example a null coverInfo. A thrown parse error replaces it with that exception's
                // message.
                errorMsg = "coverInfo is invaild: $coverInfo"
                coverEditInfo = try {
                    Gson().fromJson(coverInfo, CoverEditInfo::class.java)
                } catch (e: Throwable) {
                    e.printStackTrace()
                    errorMsg = Util.throwableToMsg(e)
                    null
                }
                // canvasTime is multiplied by 1,000,000; for example, 2.5 gives 2,500,000. Without
                // cover info, -1 is passed. The frame is extracted even when parsing failed, so a
                // fallback image can still exist.
                val captureTime = if (coverEditInfo != null) (coverEditInfo!!.canvasTime * 1000000).toLong() else -1
                videoFrameThumb = LocalUtil.createThumb(videoPath, cacheVideoFramePath, captureTime)
                // Frame failure is checked before parse failure. If both fail, the reason is 11002
                // and no fallback frame exists.
                if (videoFrameThumb == null) {
                    // tryOnError does nothing if the subscriber is already disposed, instead of
                    // sending the error to RxJava's global handler.
                    it.tryOnError(PostProcessException(reasonCode = 11002, msg = "Parse video failed ! videoPath = $videoPath"))
                    return@create
                }
                // Reached only with a valid frame. The error handler will therefore return that
                // frame as a success with result code 0.
                if (coverEditInfo == null) {
                    it.tryOnError(PostProcessException(reasonCode = 11001, msg = "Parse coverInfo failed ! errorMsg = $errorMsg"))
                    return@create
                }
                // The renderer reads the video path from the cover info, so it is attached before
                // emitting.
                coverEditInfo!!.videoPath = videoPath

                it.onNext(coverEditInfo!!)
                it.onComplete()
            } else {
                // An empty or missing path leaves videoFrameThumb null, so the caller gets an
                // error and an empty path.
                it.tryOnError(PostProcessException(reasonCode = 32, msg = "Video File is not found ! videoPath: $videoPath"))
            }
        }.subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap { coverInfo ->
                    val needDownloadResList = CoverResManager.needDownloadResList(localEditorExtra, coverInfo)

                    // Timer covers only the batch download, not the resource lookup above.
                    val startDownloadTime = System.currentTimeMillis()
                    LocalNet.batchDownloadRes(needDownloadResList).map {
                        // Counts list entries, including any that end up with zero length.
                        downloadNum = needDownloadResList.size
                        // Size is the sum of the local files named by each pair's second value. An
                        // entry whose length lookup throws counts as 0 bytes.
                        downloadSize = needDownloadResList.sumOf { item ->
                            try {
                                File(item.second).length()
                            } catch (e: Throwable) {
                                e.printStackTrace()
                                0L
                            }
                        }
                        downloadDuration = System.currentTimeMillis() - startDownloadTime
                        // The download result itself is discarded; the same cover info continues
                        // to rendering.
                        coverInfo
                    }
                }

        observable
                .map {
                    // Uses a new proxy rather than the cached one. If mApp is null, the
                    // NullPointerException is caught by Rx and goes to the error handler. The
                    // return value is not used by the consumer; success always reports
                    // cacheCoverFilePath.
                    VESDKProxy(mApp!!).startCoverProcess(it, cacheCoverFilePath, cacheVideoFramePath)
                }
                .observeOn(AndroidSchedulers.mainThread()).subscribe({
                    // The rendered cover path goes to the caller. The frame file is then deleted,
                    // since only the fallback path needs it.
                    callback?.onResult(WrapperGSDKError.toSuccess(), cacheCoverFilePath)
                    tracker.coverEnd(
                            System.currentTimeMillis() - t,
                            downloadNum,
                            downloadSize,
                            downloadDuration
                    )
                    Util.saveDeleteFile(File(cacheVideoFramePath))
                }, {
                    it.printStackTrace()
                    // Any partially written cover file is removed before choosing a fallback.
                    Util.saveDeleteFile(File(cacheCoverFilePath))
                    // -1 marks a hard failure; it becomes 0 when the frame fallback is returned.
                    var resultCode = -1
                    // Fall back to the extracted video frame when cover editing fails
                    if (videoFrameThumb != null) {
                        resultCode = 0
                        // The frame file is kept here because the caller receives its path.
                        callback?.onResult(WrapperGSDKError.toSuccess("编辑失败，返回兜底视频抽帧画面! "), videoFrameThumb!!.path)
                    } else {
                        callback?.onResult(WrapperGSDKError.getPostProcessGSDKError(it), "")
                    }
                    // Failure statistics include the reason code and converted error even when the
                    // fallback was returned as a success.
                    tracker.coverEnd(
                            System.currentTimeMillis() - t,
                            downloadNum,
                            downloadSize,
                            downloadDuration,
                            WrapperGSDKError.getPostProcessReasonCode(it), resultCode, WrapperGSDKError.getPostProcessGSDKError(it)
                    )
                })
        // Reported right after subscribing. The cover result and coverEnd arrive later on the main
        // thread.
        moduleApiMonitor.onApiExit("screenrecord:impl:local",
                "com.bytedance.ttgame.module.screenrecord.api.IVEVideoEditorService",
                "com.bytedance.ttgame.module.screenrecord.process.local.VEVideoEditorService", "generateHighLightCover",
                arrayOf("java.lang.Object", "java.lang.String", "org.json.JSONObject", "java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.GenerateHighLightCoverListener"), "void")
    }
}
