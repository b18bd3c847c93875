/*
 * process() starts run() on an io thread, and run() walks the pipeline through stage(): each stage
 * first checks that the task is still in PROCESS, runs only if the task still needs that status,
 * and records the status once it finishes. The stages pass their results through DataHolder:
 * muxFile feeds the key-moment upload and the cut, cutInfoList feeds concat, the local editor and
 * registration, uploaderResults feeds registration, and queryId feeds polling. FFmpeg and editor
 * jobs, network calls and the uploader are all awaited by blocking the pipeline thread. Progress
 * is one shared float that is moved to fixed checkpoints between stages and mirrored into
 * HighlightManager.videoProgressMap under the alias id. The companion holds the output folders and
 * the error helpers that every instance uses.
 */
package com.bytedance.ttgame.module.screenrecord.process

import android.content.Context
import com.bytedance.ttgame.base.GSDKError
import com.bytedance.ttgame.module.screenrecord.CutInfo
import com.bytedance.ttgame.module.screenrecord.DownloadedVideo
import com.bytedance.ttgame.module.screenrecord.HighlightManager
import com.bytedance.ttgame.module.screenrecord.IProcessTask
import com.bytedance.ttgame.module.screenrecord.IProgressableInner
import com.bytedance.ttgame.module.screenrecord.LocalEditorInfo
import com.bytedance.ttgame.module.screenrecord.PostProcessError
import com.bytedance.ttgame.module.screenrecord.PostProcessException
import com.bytedance.ttgame.module.screenrecord.ProgressResult
import com.bytedance.ttgame.module.screenrecord.TaskProcessException
import com.bytedance.ttgame.module.screenrecord.Util
import com.bytedance.ttgame.module.screenrecord.WrapperGSDKError
import com.bytedance.ttgame.module.screenrecord.api.CutMode
import com.bytedance.ttgame.module.screenrecord.api.ProcessConfig
import com.bytedance.ttgame.module.screenrecord.api.SaveToServerCallback
import com.bytedance.ttgame.module.screenrecord.api.SaveToServerResult
import com.bytedance.ttgame.module.screenrecord.api.TokenInvalidCallback
import com.bytedance.ttgame.module.screenrecord.net.AiBuildInfo
import com.bytedance.ttgame.module.screenrecord.net.AiBuildInfoList
import com.bytedance.ttgame.module.screenrecord.net.FetchVCloudConfigResponseData
import com.bytedance.ttgame.module.screenrecord.net.JsonUtil
import com.bytedance.ttgame.module.screenrecord.net.VideoNet
import com.bytedance.ttgame.module.screenrecord.task.HighlightProcessTask
import com.bytedance.ttgame.module.screenrecord.uploader.UploadVideosCallback
import com.bytedance.ttgame.module.screenrecord.uploader.UploadVideosController
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The highlight pipeline for one recording: mux the game audio in, upload the key-moment JSON,
 * cut the ranges the server (or the game's patterns) name with FFmpeg, join a collection, run the
 * local editor in CLIENT mode, upload the fragments, register them, poll the server until the
 * videos are made and download them. Each stage that finished is recorded on the task, so a
 * resumed task starts at the first unfinished one.
 */
class PostRecordProcessor(
    private val context: Context,
    private val config: ProcessConfig,
    orgMp4Path: String,
    private val cpJson: String?,
    private val firstTsUs: Long,
    private val lastTsUs: Long,
    val processTask: HighlightProcessTask
) {

    /** What the stages have made so far; kept across pause and resume. */
    class DataHolder(@get:JvmName("orgMp4PathValue") val orgMp4Path: String) {
        /**
         * The renamed getter keeps the property from clashing on the JVM with the explicit
         * getAliasId() below. The value stays empty until run() fills it, either from the server
         * reply or from the task id.
         */
        @get:JvmName("aliasIdValue")
        var aliasId: String = ""
        /**
         * JSON of the local editor info list, written only by localEdit.
         */
        var processInfoList: String? = null
        /**
         * One id per uploaded file, kept so that a resumed task can register the fragments without
         * uploading them again.
         */
        var uploaderResults: Array<String>? = null
        /**
         * Written by cut only after FFmpeg succeeds; later stages read the fragment paths from it.
         */
        var cutInfoList: MutableList<CutInfo> = mutableListOf()
        var remoteCutInfoList: MutableList<CutInfo> = mutableListOf()
        /**
         * Either the original recording or the muxed file; the key-moment upload and cut read it
         * with !!, so it must be set before they run.
         */
        var muxFile: File? = null
        /**
         * Set only in COLLECTION mode; when present it takes priority over the other outputs for
         * the upload and for the size report.
         */
        var concatPath: String? = null
        var localEditorVideoPath: String? = null
        /**
         * Written when the fragments are registered and read by the polling stage.
         */
        var queryId: String? = null

        fun getAliasId(): String = aliasId
        fun getOrgMp4Path(): String = orgMp4Path
    }

    /**
     * Turns absolute progress (0..1) of one stage into increments, scaled by factor, for
     * onProgressInc.
     */
    abstract class IProgressCallbackImpl(val aliasId: String, private val factor: Float) : IProgressableInner {
        /**
         * The previous absolute progress. Example with factor 0.1: reports of 0.3 then 0.5 emit
         * increments of 0.03 and then 0.02. A drop emits nothing but still resets last.
         */
        private var last = 0f

        override fun onProgress(progress: Float) {
            val inc = (progress - last) * factor
            last = progress
            if (inc > 0) onProgressInc(inc)
        }

        abstract fun onProgressInc(progress: Float)
    }

    /** Scales upload progress increments by factor for onProgressInc. */
    abstract class IUploadProgressCallbackImpl(private val factor: Float) {
        /**
         * Upload progress already arrives as increments, so it is only scaled here.
         */
        fun onProgress(progressInc: Float) {
            onProgressInc(progressInc * factor)
        }

        abstract fun onProgressInc(progress: Float)
    }

    @get:JvmName("dataHolderValue")
    val dataHolder = DataHolder(orgMp4Path)

    fun getDataHolder(): DataHolder = dataHolder

    /**
     * Volatile so that a read on another thread sees the latest write.
     */
    @Volatile
    private var progress = 0f

    /** Sets the task's progress to value. */
    fun setProgress(callback: IProgressableInner, value: Float) {
        // This overwrites the value, so it can also move progress backwards.
        progress = value
        report(callback, value)
    }

    /** Adds inc to the task's progress. */
    fun appendProgress(callback: IProgressableInner, inc: Float) {
        // Capped at 1: a progress of 0.95 plus an increment of 0.1 gives 1.
        progress = (progress + inc).coerceAtMost(1f)
        report(callback, progress)
    }

    /** Shows progress plus value without keeping it (a stage's running share). */
    fun addProgress(callback: IProgressableInner, value: Float) {
        // Example: with a stored base of 0.8 and polling at 0.5, run() passes 0.2 × 0.5, so 0.9 is
        // shown while the stored value stays 0.8.
        report(callback, (progress + value).coerceAtMost(1f))
    }

    private fun report(callback: IProgressableInner, value: Float) {
        // Nothing is mirrored until run() has added an entry for the alias id.
        HighlightManager.videoProgressMap[dataHolder.aliasId]?.progress = value
        callback.onProgress(value)
    }

    fun updateTaskHighlightStatus(status: IProcessTask.TaskHighlightProcessStatus) {
        processTask.updateTaskHighlightStatus(status)
    }

    /** Size of what the local editor made (CLIENT mode), 0 when nothing. */
    fun getLocalEditorVideoSize(): Long = dataHolder.localEditorVideoPath?.let { File(it).length() } ?: 0L

    /** Size of the cut fragments that go to the server. */
    fun getRemoteFragmentsSize(): Long =
        (dataHolder.concatPath?.let { listOf(File(it)) } ?: dataHolder.cutInfoList.map { File(it.outPath) })
            .sumOf { it.length() }

    /** Runs the pipeline on an io thread; the observer gets the downloaded videos or the failure. */
    fun process(observer: SingleObserver<List<DownloadedVideo>>, callback: IProgressableInner) {
        // Any exception thrown by run() reaches the observer's onError; this call returns without
        // waiting.
        Single.fromCallable { unwrapped { run(callback) } }
            .subscribeOn(Schedulers.io())
            .subscribe(observer)
    }

    /** Rx's blocking calls wrap a checked failure in a RuntimeException: hand on the failure itself. */
    private fun <T> unwrapped(block: () -> T): T {
        try {
            return block()
        } catch (e: RuntimeException) {
            val cause = e.cause
            // Only a wrapper whose class is exactly RuntimeException is unwrapped, and only when
            // its cause is an Exception. An IOException wrapped by blockingGet is rethrown as the
            // IOException, while subclasses and bare RuntimeExceptions pass through unchanged.
            throw if (e.javaClass == RuntimeException::class.java && cause is Exception) cause else e
        }
    }

    private fun checkRunning() {
        if (processTask.mTaskStatus != IProcessTask.TaskStatus.PROCESS) {
            // Thrown when the task has been paused or stopped; it carries the last finished
            // highlight status.
            throw TaskProcessException(processTask.mTaskHighlightStatus)
        }
    }

    /**
     * The status is recorded only after the block returns normally, so a stage that throws is run
     * again on the next attempt. The running check happens only before the block.
     */
    private fun stage(status: IProcessTask.TaskHighlightProcessStatus, block: () -> Unit) {
        checkRunning()
        if (processTask.needProcess(status)) {
            block()
            updateTaskHighlightStatus(status)
        }
    }

    private fun run(callback: IProgressableInner): List<DownloadedVideo> {
        // A cut mode stored on the task takes precedence over the one in the config.
        val cutMode = processTask.mCutMode ?: config.cutMode
        stage(IProcessTask.TaskHighlightProcessStatus.MUX) { mux() }
        // The checkpoints are set whether or not the stage ran, so a resumed task jumps straight
        // to the same value.
        setProgress(callback, 0.05f)

        // A reply from an earlier run is cached on the task and reused rather than requested
        // again.
        var info: AiBuildInfoList? = processTask.mResponseUploadCpJson
        stage(IProcessTask.TaskHighlightProcessStatus.REQUEST_KEY_MOMENT) {
            info = info ?: VideoNet(config).uploadCpJson(
                cpJson ?: "{}", dataHolder.muxFile!!.absolutePath, processTask.mTaskId,
                processTask.mReplayTraceId, config.bizType, config.extraInfo ?: "{}", processTask
            ).blockingFirst()
            processTask.mResponseUploadCpJson = info
        }
        // This runs outside the stage, so a resumed task also gets its alias id back: the server's
        // non-empty aliasId wins, otherwise the task id is used.
        info?.aliasId?.let { if (it.isNotEmpty()) dataHolder.aliasId = it }
        if (dataHolder.aliasId.isEmpty()) dataHolder.aliasId = processTask.mTaskId
        // Ensures an entry exists for report() to update.
        HighlightManager.videoProgressMap.getOrPut(dataHolder.aliasId) { ProgressResult() }
        setProgress(callback, 0.1f)

        stage(IProcessTask.TaskHighlightProcessStatus.CUT) {
            // The mode chooses the range list: CLIENT uses patterns, COLLECTION uses remoteList,
            // and any other mode uses buildInfoList. A missing list counts as empty and fails with
            // NO_HIGHLIGHT.
            val ranges = when (cutMode) {
                CutMode.CLIENT -> info?.patterns
                CutMode.COLLECTION -> info?.remoteList
                else -> info?.buildInfoList
            }.orEmpty()
            if (ranges.isEmpty()) {
                throw PostProcessException(PostProcessError.NO_HIGHLIGHT, -5000, "no highlight range",
                    WrapperGSDKError(-120006))
            }
            cut(ranges, callback)
        }
        setProgress(callback, 0.2f)

        if (cutMode == CutMode.COLLECTION) {
            stage(IProcessTask.TaskHighlightProcessStatus.CONCAT) { concat() }
        }

        if (cutMode == CutMode.CLIENT) {
            stage(IProcessTask.TaskHighlightProcessStatus.LOCAL_EDITOR) { localEdit(callback) }
            setProgress(callback, 0.6f)
        }

        // Upload order of preference: the single concat file, then the single local editor file,
        // then every cut fragment.
        val files = dataHolder.concatPath?.let { listOf(File(it)) }
            ?: dataHolder.localEditorVideoPath?.let { listOf(File(it)) }
            ?: dataHolder.cutInfoList.map { File(it.outPath) }

        stage(IProcessTask.TaskHighlightProcessStatus.UPLOAD_VIDEOS) {
            dataHolder.uploaderResults = uploadVideos(files, callback).toTypedArray()
        }
        stage(IProcessTask.TaskHighlightProcessStatus.UPLOAD_FRAGMENTS) {
            val vids = dataHolder.uploaderResults.orEmpty().toList()
            val queryId = VideoNet(config).uploadVids(
                processTask.mTaskId, dataHolder.aliasId, vids, dataHolder.cutInfoList, false
            ).blockingGet()
            dataHolder.queryId = queryId
            // The query id is recorded as pending against the task and removed again once polling
            // has finished.
            HighlightManager.addPendingHighlightQueryIdMap(context, mapOf(queryId to processTask.mTaskId))
        }
        setProgress(callback, 0.8f)

        // Empty when UPLOAD_FRAGMENTS never set a query id.
        val queryId = dataHolder.queryId ?: ""
        var videos: List<DownloadedVideo> = emptyList()
        stage(IProcessTask.TaskHighlightProcessStatus.LOOP_QUERY) {
            // Polling fills the share left above the progress reached so far; with a base of 0.8,
            // polling can move the display only between 0.8 and 1.
            val base = progress
            videos = VideoNet(config).queryProcessedVideos(queryId, processTask, object : IProgressableInner {
                override fun onProgress(progress: Float) {
                    addProgress(callback, (1f - base) * progress)
                }
            }).blockingGet()
        }
        // Reached whether or not LOOP_QUERY ran; if it had already been recorded earlier, videos
        // stays empty and an empty list is returned.
        HighlightManager.removePendingHighlightQueryIdMap(context, listOf(queryId))
        updateTaskHighlightStatus(IProcessTask.TaskHighlightProcessStatus.SUCCESS)
        setProgress(callback, 1f)
        return videos
    }

    /** Puts the separately recorded game audio under the video, or keeps the recording as is. */
    private fun mux() {
        val audioPath = config.audioPath
        val org = File(dataHolder.orgMp4Path)
        // With no audio path, or no file at that path, the recording is used as it is.
        if (audioPath.isNullOrEmpty() || !File(audioPath).exists()) {
            dataHolder.muxFile = org
            return
        }
        // When resultDir is not set, output goes next to the recording.
        val out = File(resultDir ?: org.parentFile, "mux_${processTask.mTaskId}.mp4")
        // The offsets are in milliseconds; offsetSeconds turns 1500 into the formatted form of 1.5
        // seconds.
        val (code, msg) = awaitCompile(null) {
            FFmpegWorker.mux(
                (config.audioOffset ?: 0L).toLong().offsetSeconds(), (config.videoOffset ?: 0L).toLong().offsetSeconds(),
                org.absolutePath, audioPath, out.absolutePath, "aac", it
            )
        }
        // Any non-zero code, including the timeout and cancel codes from awaitCompile, fails the
        // stage.
        if (code != 0) {
            throw PostProcessException(PostProcessError.MUX_ERROR, 106, msg, WrapperGSDKError(-129999, extraErrorCode = -1003))
        }
        dataHolder.muxFile = out
    }

    private fun cut(ranges: List<AiBuildInfo>, callback: IProgressableInner) {
        val dir = resultDir ?: File(dataHolder.orgMp4Path).parentFile
        // One CutInfo per range, indexed in order: for task t1 with two ranges, the outputs are
        // cut_t1_0.mp4 and cut_t1_1.mp4.
        val cuts = ranges.mapIndexed { i, r ->
            CutInfo(r.startTm, r.endTm,
                File(dir, "cut_${processTask.mTaskId}_$i.mp4").absolutePath, i, r.name)
        }
        val stageProgress = CreativeVideoProgressCallback(this, callback, 0.1f)
        val (code, msg) = awaitCompile(stageProgress) {
            // All ranges are cut from the muxed file in a single crop job.
            FFmpegWorker.crop(dataHolder.muxFile!!.absolutePath, cuts, null, null, null, null, true, it)
        }
        if (code != 0) {
            throw PostProcessException(PostProcessError.CLIP_ERROR, 105, msg, WrapperGSDKError(-129999, extraErrorCode = -1004))
        }
        // Both lists are replaced only after success, so a failed cut leaves the previous lists
        // untouched.
        dataHolder.cutInfoList = cuts.toMutableList()
        dataHolder.remoteCutInfoList = cuts.toMutableList()
    }

    private fun concat() {
        val out = File(resultDir ?: File(dataHolder.orgMp4Path).parentFile, "concat_${processTask.mTaskId}.mp4")
        // The cuts are joined in list order into one file.
        val (code, msg) = awaitCompile(null) { FFmpegWorker.concat(context, dataHolder.cutInfoList, out.absolutePath, it) }
        if (code != 0) {
            throw PostProcessException(PostProcessError.VIDEO_MERGE_ERROR, 107, msg, WrapperGSDKError(-129999, extraErrorCode = -1004))
        }
        dataHolder.concatPath = out.absolutePath
    }

    /** CLIENT mode: the local editor joins the cuts with the game's edit info. */
    private fun localEdit(callback: IProgressableInner) {
        val bridge = VESDKProxyBridge(context)
        val resultVideo = File(resultDir ?: File(dataHolder.orgMp4Path).parentFile, "local_${processTask.mTaskId}.mp4")
        val resultThumb = File(resultVideo.parentFile, "local_${processTask.mTaskId}.jpg")
        bridge.setProgressCallback(ClientEditorStopCallback(this, bridge, callback, dataHolder.aliasId))
        val infoList = mutableListOf<LocalEditorInfo>()
        // An extra info that fails to parse is logged and skipped, in which case the editor gets
        // an empty list as "[]".
        config.localExtraInfo?.let { extra ->
            try {
                infoList.add(JsonUtil.gson.fromJson(extra.toString(), LocalEditorInfo::class.java))
            } catch (e: Exception) {
                Util.errorLog("local editor info is not valid", e)
            }
        }
        dataHolder.processInfoList = JsonUtil.gson.toJson(infoList)
        // Blocks until the editor emits its first result; an error is thrown here and passes up
        // through unwrapped.
        bridge.startVESDKProcess(
            true, dataHolder.cutInfoList.map { it.outPath }, dataHolder.processInfoList,
            resultVideo.absolutePath, resultThumb.absolutePath, processTask
        ).blockingFirst()
        dataHolder.localEditorVideoPath = resultVideo.absolutePath
    }

    /** Uploads files with the uploader the upload signature names; the result is one id per file. */
    private fun uploadVideos(files: List<File>, callback: IProgressableInner): List<String> {
        // The upload signature is fetched again on every call and also picks the uploader version.
        val sign: FetchVCloudConfigResponseData = VideoNet(config).fetchVCloudConfig(processTask.mTaskId).blockingGet()
        // The latch turns the uploader's callbacks into a blocking call; vids and error are
        // written before countDown and read only after await returns.
        val latch = CountDownLatch(1)
        var vids: List<String>? = null
        var error: Throwable? = null
        val progressCallback = UploadVideoProgressCallback(this, callback)
        val controller = UploadVideosController(sign.uploadVersion, sign, files, object : UploadVideosCallback {
            override fun onSuccess(uploadedVids: List<String>) {
                vids = uploadedVids
                latch.countDown()
            }

            override fun onFail(errorCode: Long, isCancel: Boolean) {
                // A cancelled upload fails as a task interruption, while any other failure becomes
                // an UPLOAD_TO_VCLOUD_ERROR carrying the uploader's code.
                error = if (isCancel) TaskProcessException(processTask.mTaskHighlightStatus)
                else PostProcessException(
                    PostProcessError.UPLOAD_TO_VCLOUD_ERROR, 104, "upload failed: $errorCode",
                    WrapperGSDKError(-129999, extraErrorCode = -1005, additionalInfo = "upload code: $errorCode")
                )
                latch.countDown()
            }

            override fun onProgress(progress: Float) {
                progressCallback.onProgress(progress)
            }
        }, processTask.mTaskId, this)
        // A task without a stored speed passes 0.
        controller.setUploadSpeed(processTask.mUploadMaxSpeed.value ?: 0)
        controller.start()
        // Checks once a second; while the task is out of PROCESS the speed is set to 0, but the
        // loop keeps waiting until the uploader calls back.
        while (!latch.await(1, TimeUnit.SECONDS)) {
            if (processTask.mTaskStatus != IProcessTask.TaskStatus.PROCESS) {
                controller.setUploadSpeed(0)
            }
        }
        // A recorded error takes precedence; success without a list returns an empty list.
        error?.let { throw it }
        return vids.orEmpty()
    }

    /**
     * Uploads what the local editor made and registers it with the server, so it shows in the
     * user's list.
     */
    fun saveToServer(config: ProcessConfig, callback: SaveToServerCallback) {
        // Runs on an io thread; a failure is mapped through getPostProcessGSDKError, which can
        // also trigger the token-invalid callback.
        Observable.fromCallable { unwrapped {
            val path = dataHolder.localEditorVideoPath
            if (path == null || !File(path).exists()) {
                throw PostProcessException(PostProcessError.LOCAL_UPLOAD_SERVER_ERROR, 147, "no local video to save",
                    WrapperGSDKError(-120004))
            }
            // Upload progress is not reported for this save.
            val vids = uploadVideos(listOf(File(path)), object : IProgressableInner {})
            // The same registration call as UPLOAD_FRAGMENTS, but with the flag set to true.
            VideoNet(config).uploadVids(processTask.mTaskId, dataHolder.aliasId, vids, dataHolder.cutInfoList, true)
                .blockingGet()
        } }.subscribeOn(Schedulers.io())
            .subscribe({ callback.onResult(SaveToServerResult(WrapperGSDKError.toSuccess())) },
                { callback.onResult(SaveToServerResult(getPostProcessGSDKError(it))) })
    }

    companion object {
        /**
         * The limit for each single FFmpeg or editor job, in seconds.
         */
        private const val JOB_TIMEOUT_S = 350L

        /** Waits for an FFmpeg/editor job that reports through IVECompileListener. */
        internal fun awaitCompile(stageProgress: IProgressableInner?, start: (IVECompileListener) -> Unit): Pair<Int, String> {
            val latch = CountDownLatch(1)
            var result = Pair(-1, "")
            start(object : IVECompileListener {
                override fun onCompileFinished(error: Int, msg: String) {
                    result = Pair(error, msg)
                    latch.countDown()
                }

                override fun onCancelVE() {
                    result = Pair(IVECompileListener.CODE_CANCEL_VE, "cancel")
                    latch.countDown()
                }

                override fun onProgress(progress: Float) {
                    stageProgress?.onProgress(progress)
                }
            })
            // A timeout returns CODE_TIMEOUT_ERROR without stopping the job; a callback that
            // arrives later only writes a result that nobody reads.
            if (!latch.await(JOB_TIMEOUT_S, TimeUnit.SECONDS)) {
                return Pair(IVECompileListener.CODE_TIMEOUT_ERROR, "timeout")
            }
            return result
        }

        /**
         * Shared by all instances and null until initDirs; while resultDir is null, outputs go
         * next to the recording.
         */
        var rootDir: File? = null
        var resultDir: File? = null
        var downloadDir: File? = null
        private var tokenInvalidCallback: TokenInvalidCallback? = null

        /**
         * Converts milliseconds to seconds before formatting.
         */
        private fun Long.offsetSeconds(): String = Util.formatFloatTime(this / 1000f)

        /** Sets the folders under root: result (made files) and download (server videos). */
        fun initDirs(context: Context, root: File) {
            rootDir = root
            resultDir = File(root, "result")
            downloadDir = File(root, "download")
            createResultDir(context)
            downloadDir?.mkdirs()
        }

        fun createResultDir(context: Context) {
            resultDir?.mkdirs()
        }

        fun clearResultDir(context: Context) {
            // Deletes everything inside the result folder but keeps the folder itself.
            resultDir?.listFiles()?.forEach { it.deleteRecursively() }
        }

        fun setTokenInvalidCallback(callback: TokenInvalidCallback?) {
            tokenInvalidCallback = callback
        }

        fun getPostProcessGSDKError(throwable: Throwable?): GSDKError {
            val error = WrapperGSDKError.getPostProcessGSDKError(throwable)
            // Code -122004 also notifies the registered token callback with the code and message.
            if (error.code == -122004) {
                tokenInvalidCallback?.onInvalid(error.code, error.message)
            }
            return error
        }

        fun getPostProcessErrorMsg(throwable: Throwable?): String =
            (throwable as? PostProcessException)?.msg ?: throwable?.message ?: ""

        fun getPostProcessErrorCode(throwable: Throwable?): Int = WrapperGSDKError.getPostProcessErrorCode(throwable)

        fun getPostProcessReasonCode(throwable: Throwable?): Int = WrapperGSDKError.getPostProcessReasonCode(throwable)
    }
}
