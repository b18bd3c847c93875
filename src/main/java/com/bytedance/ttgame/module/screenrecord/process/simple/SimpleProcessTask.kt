/*
 * Runs one post-processing job on a recorded video and queues it behind other tasks through a
 * static queue that all tasks share. The job can clip ranges, clip and join them, or do a light
 * edit that adds stickers or background music. Each public entry point stores an adapter for the
 * caller's callback and an OnExecutable, then calls startProcess. startProcess installs a
 * WrapperCallback that posts results to the main thread, updates mTaskStatus and enqueues a
 * runnable. That runnable checks the source video, may probe its duration, and hands off to
 * onProcess, which builds cut lists and runs the executable with an Observer. A job hands the
 * queue to the next one only by calling executeNextHighlightTask; returning without it leaves
 * mHasRunningTask set.
 */
package com.bytedance.ttgame.module.screenrecord.process.simple

import android.os.Handler
import android.os.Looper

import com.bytedance.ttgame.base.GSDKError
import com.bytedance.ttgame.module.screenrecord.CutInfo
import com.bytedance.ttgame.module.screenrecord.GPM
import com.bytedance.ttgame.module.screenrecord.IProcessTask
import com.bytedance.ttgame.module.screenrecord.IProgressableInner
import com.bytedance.ttgame.module.screenrecord.ProcessTracker
import com.bytedance.ttgame.module.screenrecord.TaskProcessException
import com.bytedance.ttgame.module.screenrecord.Util
import com.bytedance.ttgame.module.screenrecord.WrapperCallback
import com.bytedance.ttgame.module.screenrecord.WrapperGSDKError
import com.bytedance.ttgame.module.screenrecord.api.Config
import com.bytedance.ttgame.module.screenrecord.api.ISimpleStickerInfo
import com.bytedance.ttgame.module.screenrecord.api.LightProcessInfo
import com.bytedance.ttgame.module.screenrecord.api.PostProcessResult
import com.bytedance.ttgame.module.screenrecord.api.ReplayRangeInfo
import com.bytedance.ttgame.module.screenrecord.api.SampleAddStickerCallback
import com.bytedance.ttgame.module.screenrecord.api.SampleClipResult
import com.bytedance.ttgame.module.screenrecord.api.SampleClipResultCallback
import com.bytedance.ttgame.module.screenrecord.api.SampleCutResult
import com.bytedance.ttgame.module.screenrecord.api.SampleCutResultCallback
import com.bytedance.ttgame.module.screenrecord.api.SampleStickerInfo
import com.bytedance.ttgame.module.screenrecord.api.SampleStickerResult
import com.bytedance.ttgame.module.screenrecord.api.SimpleBGMInfo
import com.bytedance.ttgame.module.screenrecord.api.SimpleOutputInfo
import com.bytedance.ttgame.module.screenrecord.api.SimpleProcessCallback
import com.bytedance.ttgame.module.screenrecord.api.SimpleProcessResult
import com.bytedance.ttgame.module.screenrecord.api.SimpleTextInfo
import com.bytedance.ttgame.module.screenrecord.api.SimpleVideoInfo
import com.bytedance.ttgame.module.screenrecord.lib.common.ReplayManager

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean

class SimpleProcessTask : IProcessTask {
    override var mTaskId: String
    @Volatile
    override var mTaskStatus: IProcessTask.TaskStatus = IProcessTask.TaskStatus.IDLE
    /**
     * Every result and progress update for the caller is posted through this handler, so callers
     * receive them on the main looper.
     */
    var mMainHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * onTotalEndSuccess sends the short tracking form while this holds 4, its initial value, and
     * the extended light-process statistics otherwise.
     */
    override var mProcessType = 4

    override var mProcessTracker: ProcessTracker = ProcessTracker(this)

    override var mTaskHighlightStatus: IProcessTask.TaskHighlightProcessStatus =
        IProcessTask.TaskHighlightProcessStatus.IDLE

    override var mReplayTraceId: String = ""
    /**
     * clipVideo sets this to false and clipAndConcatVideo sets it to true. The executable reads
     * the field when it runs, not when it is created.
     */
    private var mNeedConcat: Boolean = true
    /**
     * Both lists are cleared and refilled by onProcess, one entry per accepted range. The same
     * list objects are then passed to the processor.
     */
    private var mVideoCutInfoList = mutableListOf<CutInfo>()
    private var mAudioCutPathList = mutableListOf<CutInfo>()
    /**
     * This is private and only lightProcess sets it to true, so it stays true for the rest of this
     * task's life. deleteProcess uses it to cancel sticker work.
     */
    private var isLightProcess: Boolean = false
    /**
     * Holds the operation that onProcess runs. Each entry point replaces it before calling
     * startProcess.
     */
    private var mExecutable: OnExecutable? = null
    /**
     * Set to 1 for a resume or retry and to 0 for a fresh start. It is passed to totalStart, and a
     * value of 1 suppresses the start quality event in onProcess.
     */
    override var mGpmBeginEventStatus: Int = 0


    /**
     * Holds the last successful result, stored in onNext before onWrapperCallbackResult reads it
     * with !!. It must be non-null whenever a success is reported.
     */
    var mInnerSampleResult: InnerSampleResult? = null
    private var mInnerSampleCallback: InnerSampleCallback? = null
    /**
     * A non-null value marks a light-process job. onTotalEndSuccess reads it to compute video,
     * BGM, sticker and subtitle statistics.
     */
    private var mLightProcessInfo: LightProcessInfo? = null

    override var mPauseTimes: Int = 0
    override var mRetryTimes: Int = 0
    override var mProcessInfo: IProcessTask.ProcessInfo? = null
    private var mRanges: List<ReplayRangeInfo>? = null
    private var mPostProcessResult: PostProcessResult? = null
    /**
     * startProcess replaces this on every call. Until the first call it is null, so
     * onWrapperCallbackResult and updateProgress do nothing.
     */
    protected var mWrapperCallback: WrapperCallback? = null

    /**
     * config is private and only the two-argument constructor sets it. onProcess reads
     * config.audioPath, so processing needs a task built with that constructor.
     */
    private lateinit var config: Config
    lateinit var roundId: String

    constructor(mTaskId: String) {
        this.mTaskId = mTaskId
    }

    /**
     * Delegating with roundId makes mTaskId equal to roundId. The trace id combines the config's
     * server and role ids with the app and device ids.
     */
    constructor(config: Config, roundId: String) : this(roundId) {
        this.config = config
        this.roundId = roundId
        this.mReplayTraceId =
            Util.getTraceId(config.serverId, config.roleId, ReplayManager.appId, ReplayManager.getDeviceId())
    }

    /**
     * Created lazily on the first onProcess from mProcessInfo's context, path and timestamps, then
     * reused by every later job of this task.
     */
    private var mSimpleRecordProcessor: SimplePostRecordProcessor? = null

    /**
     * One internal result type that converts into each public result type. The default error is
     * code 0 with "success", so InnerSampleResult(error) carries an error with an empty path and
     * an empty clip list.
     */
    class InnerSampleResult(
        val gsdkError: GSDKError = GSDKError(0, "success"),
        var clipList: MutableList<String>? = mutableListOf(),
        var resultPath: String = ""
    ) {
        fun toSampleCutResult(): SampleCutResult {
            return SampleCutResult(gsdkError, resultPath)
        }

        fun toSampleClipResult(): SampleClipResult {
            // A null clipList becomes an empty list, so clip callers never receive null.
            return SampleClipResult(gsdkError, clipList ?: mutableListOf())
        }

        fun toLightProcessResult(): SimpleProcessResult {
            return SimpleProcessResult(gsdkError, resultPath)
        }
    }

    /**
     * Adapter installed by each entry point. It translates an InnerSampleResult into the public
     * callback type that the caller passed in.
     */
    interface InnerSampleCallback {
        fun onProgress(progress: Float)
        fun onResult(result: InnerSampleResult)
    }

    /**
     * Deferred processing step. onProcess calls it with the result observer and a progress sink
     * once the cut lists are ready.
     */
    interface OnExecutable {
        fun execute(
            observer: Observer<InnerSampleResult>, progressCallback: IProgressableInner
        )
    }

    /**
     * On success this reports the stored mInnerSampleResult; on failure it wraps the error in a
     * fresh result. A non-null status is passed through; when it is null, the WrapperCallback
     * derives the status from the error code.
     */
    fun onWrapperCallbackResult(gsdkError: GSDKError, status: IProcessTask.TaskStatus? = null) {
        if (gsdkError.isSuccess) {
            mWrapperCallback?.onResult(mInnerSampleResult!!, status)
        } else {
            mWrapperCallback?.onResult(InnerSampleResult(gsdkError), status)
        }
    }

    /**
     * Progress goes from the processor to this wrapper, then is posted to the main thread, then
     * reaches the caller's callback.
     */
    fun updateProgress(progress: Float) {
        mWrapperCallback?.onProgress(progress)
    }


    /**
     * Cuts each range into its own file without joining them. The caller receives the clip paths
     * through toSampleClipResult.
     */
    fun clipVideo(ranges: List<ReplayRangeInfo>, sampleClipResultCallback: SampleClipResultCallback?) {
        mInnerSampleCallback = object : InnerSampleCallback {
            override fun onProgress(progress: Float) {
                sampleClipResultCallback?.onProgress(progress)
            }

            override fun onResult(result: InnerSampleResult) {
                sampleClipResultCallback?.onResult(result.toSampleClipResult())
            }

        }
        mRanges = ranges
        mNeedConcat = false
        mExecutable = object : OnExecutable {

            override fun execute(
                observer: Observer<InnerSampleResult>, progressCallback: IProgressableInner
            ) {
                // The cut lists and mNeedConcat are read when execute runs, so they hold whatever
                // onProcess built for this job.
                mSimpleRecordProcessor?.processSimple(
                    mVideoCutInfoList, mAudioCutPathList, mNeedConcat, observer, progressCallback
                )
            }
        }
        startProcess(ranges, mInnerSampleCallback)
    }

    /**
     * Cuts the ranges and joins them into one output. The caller receives the single result path
     * through toSampleCutResult.
     */
    fun clipAndConcatVideo(ranges: List<ReplayRangeInfo>, sampleCutResultCallback: SampleCutResultCallback?) {
        mInnerSampleCallback = object : InnerSampleCallback {
            override fun onProgress(progress: Float) {
                sampleCutResultCallback?.onProgress(progress)
            }

            override fun onResult(result: InnerSampleResult) {
                sampleCutResultCallback?.onResult(result.toSampleCutResult())
            }

        }
        mRanges = ranges
        mNeedConcat = true
        mExecutable = object : OnExecutable {

            override fun execute(
                observer: Observer<InnerSampleResult>, progressCallback: IProgressableInner
            ) {
                mSimpleRecordProcessor?.processSimple(
                    mVideoCutInfoList, mAudioCutPathList, mNeedConcat, observer, progressCallback
                )
            }
        }
        startProcess(ranges, mInnerSampleCallback)
    }

    /**
     * Overlays the stickers on this task's own source video, with output size index 0 and the
     * caller's bitrate. If mProcessInfo is null, the video entry gets a null path.
     */
    fun addSticker(stickerInfoList: List<ISimpleStickerInfo>, videoBitrate: Int, sampleAddStickerCallback: SampleAddStickerCallback) {
        val lightProcessInfo = LightProcessInfo()
        lightProcessInfo.stickerInfoList.addAll(stickerInfoList)
        lightProcessInfo.videoInfoList.add(SimpleVideoInfo(mProcessInfo?.orgMp4Path))
        lightProcessInfo.outputInfo.outputSizeIndex = 0
        lightProcessInfo.outputInfo.bitrate = videoBitrate
        lightProcess(lightProcessInfo, object : SimpleProcessCallback {
            override fun onProgress(progress: Float) {
                sampleAddStickerCallback.onProgress(progress)
            }

            override fun onResult(result: SimpleProcessResult) {
                sampleAddStickerCallback.onResult(
                    SampleStickerResult(result.gsdkError, result.resultPath)
                )
            }
        })
    }

    /**
     * Copies both lists into new ArrayLists, so later changes by the caller do not reach the
     * queued job.
     */
    fun addBGM(videoInfoList: List<SimpleVideoInfo>, bgmInfoList: List<SimpleBGMInfo>, outputInfo: SimpleOutputInfo, simpleProcessCallback: SimpleProcessCallback) {
        val lightProcessInfo = LightProcessInfo()
        lightProcessInfo.videoInfoList = ArrayList(videoInfoList)
        lightProcessInfo.bgmInfoList = ArrayList(bgmInfoList)
        lightProcessInfo.outputInfo = outputInfo
        lightProcess(lightProcessInfo, simpleProcessCallback)
    }

    /**
     * Light jobs pass empty ranges and checkVideo = false. The source-file check and duration
     * probe are skipped, and the range loop in onProcess adds no cuts.
     */
    fun lightProcess(lightProcessInfo: LightProcessInfo, simpleProcessCallback: SimpleProcessCallback) {
        mInnerSampleCallback = object : InnerSampleCallback {
            override fun onProgress(progress: Float) {
                simpleProcessCallback.onProgress(progress)
            }

            override fun onResult(result: InnerSampleResult) {
                simpleProcessCallback.onResult(result.toLightProcessResult())
            }
        }
        mLightProcessInfo = lightProcessInfo
        isLightProcess = true
        mExecutable = object : OnExecutable {
            override fun execute(
                observer: Observer<InnerSampleResult>,
                progressCallback: IProgressableInner
            ) {
                // The executable captures the lightProcessInfo parameter itself, not the
                // mLightProcessInfo field.
                mSimpleRecordProcessor?.lightProcess(lightProcessInfo, observer, progressCallback)
            }
        }
        startProcess(mutableListOf(), mInnerSampleCallback, false)
    }

    /**
     * The wrapper callback is installed before any checks, so early rejections from
     * checkPreClickProcess still reach this call's callback.
     */
    private fun startProcess(
        ranges: List<ReplayRangeInfo>,
        callback: InnerSampleCallback?,
        checkVideo: Boolean = true
    ) {
        mWrapperCallback = object : WrapperCallback {
            override fun onResult(result: Any, taskHighlightStatus: IProcessTask.TaskStatus?) {
                val res = result as InnerSampleResult
                if (!res.gsdkError.isSuccess) {
                    GPM.gpmQualityCollect("gpm_collect_gsdk_replay_process", 1)
                }
                // An explicit status wins. Otherwise the status comes from the error code: for
                // example, code -120002 gives PAUSE and 0 gives SUCCESS. The status is set before
                // the caller's callback is posted.
                mTaskStatus = taskHighlightStatus ?: errorCode2TaskStatus(res.gsdkError)
                mMainHandler.post {
                    callback?.onResult(res)
                }
            }

            override fun onProgress(progress: Float) {
                mMainHandler.post {
                    callback?.onProgress(progress)
                }
            }
        }

        // Stops here if the task was deleted (error reported), already succeeded (stored success
        // reported) or is already queued or running (nothing reported).
        if (!checkPreClickProcess()) return
        val eventName: String
        // The event name and begin status depend on the previous status. PAUSE or CLICK_PAUSE
        // counts as a resume, ERROR as a retry, and anything else as a fresh run.
        when (mTaskStatus) {
            IProcessTask.TaskStatus.PAUSE, IProcessTask.TaskStatus.CLICK_PAUSE -> {
                eventName = "resume_sample_process"
                mGpmBeginEventStatus = 1
            }
            IProcessTask.TaskStatus.ERROR -> {
                eventName = "retry_sample_process"
                mGpmBeginEventStatus = 1
            }
            else -> {
                eventName = "sample_process"
                mGpmBeginEventStatus = 0
            }
        }
        // CLICK_PROCESS marks the task as queued. checkPreProcess compares against it to detect a
        // pause or delete request made while the task waited.
        mTaskStatus = IProcessTask.TaskStatus.CLICK_PROCESS
        // The runnable runs at once on this thread if no task is running. Otherwise it runs later,
        // on whichever thread calls executeNextHighlightTask.
        putHighlightTaskInQueue {
            if (!checkPreProcess(eventName)) {
                return@putHighlightTaskInQueue
            }
            mProcessTracker.totalStart(mGpmBeginEventStatus, "cp custom cut info: $ranges")
            val stMills = System.currentTimeMillis()
            mTaskStatus = IProcessTask.TaskStatus.PROCESS
            Util.d("Sample ProcessingJob start, stMills: ${stMills}")
            // Light jobs skip the source-video checks and go straight to processing.
            if (!checkVideo) {
                onProcess(eventName, ranges, stMills)
                return@putHighlightTaskInQueue
            }
            mProcessInfo?.let {
                if (!File(it.orgMp4Path).exists()) {
                    // 若高光视频已经被删除
                    Util.debugMonitor(eventName, 1, "No valid video.", errorReason = 32)
                    val error = WrapperGSDKError(-129999, message = "No valid video.")
                    mProcessTracker.totalEnd(2, 32)
                    onWrapperCallbackResult(error)
                    executeNextHighlightTask()
                    return@putHighlightTaskInQueue
                }

                // Both timestamps being zero means the end is unknown. The file length is read on
                // the worker, scaled by 1000 and stored in lastTsUs; for example, 12,000 becomes
                // 12,000,000.
                if (it.firstTsUs == 0L && it.lastTsUs == 0L) {
                    Observable.create<Long> { emitter ->
                        emitter.onNext(Util.getLocalVideoDuration(it.orgMp4Path))
                    }.subscribeOn(Schedulers.from(Util.worker))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : Observer<Long> {
                            private var mD: Disposable? = null
                            override fun onSubscribe(d: Disposable) {
                                mD = d
                            }

                            // Runs on the main thread because of observeOn. The emitter never
                            // completes, so the subscription is disposed by hand after the first
                            // value.
                            override fun onNext(duration: Long) {
                                it.lastTsUs = duration * 1000
                                onProcess(eventName, ranges, stMills)
                                mD?.let { disposable ->
                                    if (!disposable.isDisposed) disposable.dispose()
                                }
                            }

                            // A failed duration read ends tracking with reason 31, reports code
                            // -129999 and releases the queue.
                            override fun onError(e: Throwable) {
                                val error = WrapperGSDKError(
                                    -129999,
                                    message = "解析视频时长有异常。"
                                )
                                mProcessTracker.totalEnd(
                                    2,
                                    31,
                                    gsdkError = error
                                )
                                onWrapperCallbackResult(error)
                                executeNextHighlightTask()
                            }

                            override fun onComplete() {

                            }
                        })
                } else {
                    onProcess(eventName, ranges, stMills)
                }
            }
        }
    }


    internal fun onProcess(
        eventName: String,
        ranges: List<ReplayRangeInfo>,
        stMills: Long
    ) {
        if(mSimpleRecordProcessor == null){
            mProcessInfo?.let {
                mSimpleRecordProcessor = SimplePostRecordProcessor(it.mAppContext!!, this.config, it.orgMp4Path!!,
                    it.firstTsUs, it.lastTsUs, this)
            }
        }

        // Upper bound for ranges, in seconds: lastTsUs divided by 1,000,000, so 30,000,000 gives
        // 30.0. When mProcessInfo is null the bound is 0.
        val tmpPostEdit = (mProcessInfo?.lastTsUs ?: (mProcessInfo?.firstTsUs?.minus(0) ?: 0))/1000000f

        var hasError = false
        val currentTime = System.currentTimeMillis()
        // Cleared on every run so a retry or resume does not keep cuts from an earlier attempt.
        mVideoCutInfoList.clear()
        mAudioCutPathList.clear()
        // A range is rejected if its start or end is past the bound or its start is after its end.
        // Rejecting skips only that range, but hasError then fails the whole job. With a bound of
        // 30, 10–35 is rejected, while -2–5 is kept with its start clamped to 0.
        ranges.forEachIndexed { index, it ->
            if (it.endTime > tmpPostEdit
                || it.startTime > tmpPostEdit
                || it.startTime > it.endTime) {
                hasError = true
                return@forEachIndexed
            }
            // Audio needs re-encoding unless the source ends in "mp4" and config.audioPath ends in
            // "aac", ignoring case. A null path counts as matching. The same value is set again
            // for each range.
            val isOriAudio = mProcessInfo?.orgMp4Path?.endsWith(
                "mp4", ignoreCase = true
            ) ?: true
            val hasProcessedPrefix = config.audioPath?.endsWith(
                "aac", ignoreCase = true
            ) ?: true
            mSimpleRecordProcessor?.dataHolder?.needEncoderAudio = !isOriAudio || !hasProcessedPrefix

            // Adding the index to currentTime keeps file names distinct within one job. The video
            // (.mp4) and audio (.wav) entries for a range share one uniqueName, and resultDir must
            // be non-null.
            mVideoCutInfoList.add(CutInfo(if (it.startTime< 0) 0f else it.startTime, it.endTime, File(
                SimplePostRecordProcessor.resultDir!!,
                "s_cut_video_${currentTime + index}.mp4"
            ).absolutePath, uniqueName = "sample_cut_${index}"))
            mAudioCutPathList.add(CutInfo(if (it.startTime< 0) 0f else it.startTime, it.endTime, File(
                SimplePostRecordProcessor.resultDir!!,
                "s_cut_audio_${currentTime + index}.wav"
            ).absolutePath, uniqueName = "sample_cut_${index}"))
        }

        // Any invalid range fails the job with tracking reason 71 and error -120007, and nothing
        // is processed.
        if(hasError){
            mProcessTracker.totalEnd(2, 71)
            onWrapperCallbackResult(WrapperGSDKError(-120007))
            executeNextHighlightTask()
            return
        }

        // The start quality event is sent only when no GPM collection is running and this is not a
        // resume or retry.
        if (!GPM.processGPMing.get()) {
            if (mGpmBeginEventStatus != 1) {
                GPM.gpmQualityCollect("gpm_collect_gsdk_replay_process", 0)
            }
        }

        val subscriber = object : Observer<InnerSampleResult> {
            private var mD: Disposable? = null
            override fun onSubscribe(d: Disposable) {
                mD = d
            }

            // Elapsed time is reported in whole seconds, so 4,500 ms gives 4. A success is stored
            // before onWrapperCallbackResult reads it. The end quality event fires only when no
            // other task is waiting.
            override fun onNext(it: InnerSampleResult) {
                val stopMills = System.currentTimeMillis() - stMills
                val duration = stopMills / 1000
                var errorCode: Int = 0
                if (it.gsdkError.isSuccess) {
                    mInnerSampleResult = it
                    if (!hasNextHighlightTask()) {
                        GPM.gpmQualityCollect("gpm_collect_gsdk_replay_process", 2)
                    }
                    onTotalEndSuccess(stopMills, it)
                } else {
                    errorCode = 1
                    mProcessTracker.totalEnd(
                        type = 2,
                        errorReason = -1,
                        gsdkError = it.gsdkError
                    )
                }
                Util.debugMonitor(eventName, errorCode, description = "duration: $duration")
                Util.monitor(
                    "gsdk_replay_sample_process_duration",
                    errorCode,
                    mapOf("duration" to duration)
                )
                Util.d("sample process videos: $it")
                // Reports first, then hands the queue to the next task, then disposes the
                // subscription.
                onWrapperCallbackResult(it.gsdkError)
                executeNextHighlightTask()
                mD?.let { disposable ->
                    if (!disposable.isDisposed) disposable.dispose()
                }
            }

            // A TaskProcessException means the job was interrupted on purpose and
            // checkTaskProcessException handles it fully, including the queue release. Other
            // Throwables are wrapped in an Exception so they can be checked.
            override fun onError(it: Throwable) {
                val stopMills = System.currentTimeMillis() - stMills
                if (checkTaskProcessException(
                        (it as? java.lang.Exception) ?: java.lang.Exception(it),
                        eventName, stopMills, "roundId: $roundId, duration: ${stopMills / 1000}"
                    )
                ) return
                Util.d("simple process error")
                Util.e(it)

                // The tracking reason code and the GSDKError reported to the caller are both
                // derived from the throwable.
                val errorReason = WrapperGSDKError.getPostProcessReasonCode(it)
                val gsdkError = WrapperGSDKError.getPostProcessGSDKError(it)

                mProcessTracker.totalEnd(
                    type = 2,
                    errorReason = errorReason,
                    gsdkError = gsdkError
                )

                onWrapperCallbackResult(gsdkError)

                executeNextHighlightTask()
            }

            override fun onComplete() {

            }

        }

        // Progress from the processor goes through updateProgress and so reaches the caller on the
        // main thread.
        mExecutable?.let {
            it.execute(
                subscriber,
                object : IProgressableInner {
                    override fun onProgress(progress: Float) {
                        updateProgress(progress)
                    }
                }
            )
        }
    }

    /**
     * Sums the length of each cut in milliseconds: a cut from 2.5 to 7.0 adds 4,500. The reported
     * duration is the result file's length when resultPath is non-empty, and the cut total
     * otherwise.
     */
    internal fun onTotalEndSuccess(stopMills: Long, it: InnerSampleResult) {
        val videoCutInfoList = mSimpleRecordProcessor?.dataHolder?.videoCutInfoList
        var cutCount: Int? = null
        var cutDuration: Long? = null
        if(videoCutInfoList != null) {
            cutCount = videoCutInfoList.size
            var totalDuration = 0L
            for(cutInfo in videoCutInfoList) {
                totalDuration += ((cutInfo.ed - cutInfo.st) * 1000).toLong()
            }
            cutDuration = totalDuration
        }

        val duration = if (it.resultPath.isNotEmpty()) {
            Util.getLocalVideoDuration(it.resultPath)
        } else cutDuration
        // When mProcessType is 4, or the job is not a light job, tracking gets the elapsed time.
        // Light jobs instead send null elapsed time plus per-kind statistics.
        if(mProcessType != 4) {
            if(mLightProcessInfo == null) {
                mProcessTracker.totalEnd(2, 0, stopMills, duration, cutCount, cutDuration)
            } else {
                val videoInfoList = mutableListOf<InnerSimpleVideoInfo>()
                mLightProcessInfo!!.videoInfoList.forEach {
                    videoInfoList.add(InnerSimpleVideoInfo(it))
                }
                val tmpDuration = mutableListOf<Pair<String, Long>>()
                var durationSum: Long = 0
                var videoDuration: Long?
                var bgm: Pair<Int, Long>
                var subtitle: Pair<Int, Long>
                var sticker: Pair<Int, Long>
                // Builds a timeline: each video's playTimeS is the sum of the lengths before it.
                // Lengths are cached per path, so a repeated file is read only once. Clips of
                // 10,000 and 5,000 ms give start times 0 and 10 and a durationSum of 15,000.
                videoInfoList.forEach { innerSimpleVideoInfo ->
                    innerSimpleVideoInfo.playTimeS = durationSum / 1000f
                    videoDuration = tmpDuration.findLast {
                        it.first == innerSimpleVideoInfo.filePath
                    }?.second
                    if(videoDuration == null) {
                        videoDuration = Util.getLocalVideoDuration(innerSimpleVideoInfo.filePath)
                        tmpDuration.add(Pair(innerSimpleVideoInfo.filePath, videoDuration!!))
                    }
                    innerSimpleVideoInfo.durationS = videoDuration!!/1000f
                    durationSum += videoDuration!!
                }
                val video = Pair(videoInfoList.size, durationSum)
                // The BGM count starts at the BGM list size. It then gains one for each video with
                // volume above 0, and one for each BGM whose length reads as positive.
                var bgmAvg = mLightProcessInfo!!.bgmInfoList.size
                var bgmDurationSum: Long = 0
                // Each video with volume above 0 adds its full length to the BGM duration sum.
                videoInfoList.forEach {
                    if(it.volume > 0) {
                        videoDuration = tmpDuration.findLast { tmp ->
                            tmp.first == it.filePath
                        }?.second
                        if(videoDuration == null) {
                            videoDuration = Util.getLocalVideoDuration(it.filePath)
                            tmpDuration.add(Pair(it.filePath, videoDuration!!))
                        }
                        bgmAvg += 1
                        bgmDurationSum += videoDuration!!
                    }
                }
                // A BGM spans from the start of startVideoIndex to the end of endVideoIndex; both
                // indexes must be valid for videoInfoList. A looping BGM, or one longer than the
                // span, counts as the span; otherwise it counts its own length. With a 15 s span,
                // a non-looping 20 s BGM adds 15,000 and an 8 s one adds 8,000.
                mLightProcessInfo!!.bgmInfoList.forEach {
                    val info = MediaEditorWorker.getVideoInfo(it.filePath ?: "")
                    if(info != null && info.duration > 0) {
                        val duration = (info.duration / 1000f)
                        bgmAvg += 1
                        val startInfo = videoInfoList[it.startVideoIndex]
                        val endInfo = videoInfoList[it.endVideoIndex]
                        val listDuration: Double = (endInfo.playTimeS + endInfo.durationS - startInfo.playTimeS).toDouble()
                        val bgmDuration = if(it.isLoop || listDuration < duration) {
                            (listDuration * 1000).toLong()
                        } else {
                            (duration * 1000).toLong()
                        }
                        bgmDurationSum += bgmDuration
                    }
                }
                bgm = Pair(bgmAvg, bgmDurationSum)
                val stickerInfoList = mutableListOf<SampleStickerInfo>()
                var const: Long = 0
                // Only SampleStickerInfo entries count as stickers. Negative start times are set
                // to 0 on the caller's own objects.
                mLightProcessInfo!!.stickerInfoList.forEach {
                    if(it is SampleStickerInfo) {
                        stickerInfoList.add(it)
                    }
                }
                stickerInfoList.forEach {
                    if(it.startTime < 0) it.startTime = 0f
                    // A sticker with duration 0 or less is counted until the end of the timeline.
                    // With durationSum 15,000 and a start of 4.0, it adds 11,000. Stickers with a
                    // positive duration add nothing.
                    if(it.duration <= 0) const += (durationSum - (it.startTime*1000).toLong())
                }
                sticker = Pair(stickerInfoList.size, const)
                // The accumulator is reset so it can be reused for the text entries.
                const = 0
                val textInfoList = mutableListOf<SimpleTextInfo>()
                // Text entries share stickerInfoList with stickers and are picked out by type.
                mLightProcessInfo!!.stickerInfoList.forEach {
                    if(it is SimpleTextInfo) {
                        textInfoList.add(it)
                    }
                }
                textInfoList.forEach {
                    if(it.startTime < 0) it.startTime = 0f
                    if(it.duration <= 0) const += (durationSum - (it.startTime*1000).toLong())
                }
                subtitle = Pair(textInfoList.size, const)
                mProcessTracker.totalEnd(
                    2,
                    0,
                    null,
                    duration,
                    cutCount,
                    cutDuration,
                    video,
                    bgm,
                    sticker,
                    subtitle
                )
            }
        } else {
            mProcessTracker.totalEnd(2, 0, stopMills, duration, cutCount, cutDuration)
        }
    }

    /**
     * The state here is static, so it is shared by every task in the process.
     */
    companion object {
        /**
         * Maps a task id to its task. Deleting a task removes it from this map.
         */
        val mProcessTaskMap: ConcurrentHashMap<String, IProcessTask> = ConcurrentHashMap()

        fun removeHighlightTaskInMap(taskId: String) {
            mProcessTaskMap.remove(taskId)
        }

        fun obtainBaseProcessTask(taskId: String?): IProcessTask? {
            if (taskId == null) return null
            return mProcessTaskMap[taskId]
        }

        /**
         * The queue and the flag together let only one job run at a time; the others wait in FIFO
         * order.
         */
        private val mProcessRunnableQueue: ConcurrentLinkedQueue<Runnable> = ConcurrentLinkedQueue()
        var mHasRunningTask: AtomicBoolean = AtomicBoolean(false)

        /**
         * The lock makes the test-and-set and the enqueue atomic with respect to the
         * poll-and-clear in executeNextHighlightTask. The runnable itself runs outside the lock,
         * on the caller's thread.
         */
        fun putHighlightTaskInQueue(r: Runnable) {
            val runNow = synchronized(mProcessRunnableQueue) {
                if (!mHasRunningTask.get()) {
                    mHasRunningTask.set(true)
                    true
                } else {
                    mProcessRunnableQueue.add(r)
                    false
                }
            }
            if (runNow) r.run()
        }

        /**
         * Takes the next job and runs it on the calling thread. The flag is cleared only when the
         * queue is empty, so it stays true across a hand-over: if A is running and B waits, A's
         * finish runs B with the flag still set.
         */
        fun executeNextHighlightTask() {
            val task = synchronized(mProcessRunnableQueue) {
                val next = mProcessRunnableQueue.poll()
                if (next == null) {
                    mHasRunningTask.set(false)
                }
                next
            }
            task?.run()
        }

        /**
         * Reads the queue without the lock, so the answer can change right after it returns.
         */
        fun hasNextHighlightTask(): Boolean {
            return mProcessRunnableQueue.peek() != null
        }

    }

    /**
     * Maps -120002 to PAUSE, -120003 to DELETE and 0 to SUCCESS. Every other code maps to ERROR.
     */
    protected fun errorCode2TaskStatus(gsdkError: GSDKError): IProcessTask.TaskStatus {
        val errorStatus: IProcessTask.TaskStatus
        when (gsdkError.code) {
            -120002 -> {
                errorStatus = IProcessTask.TaskStatus.PAUSE
            }
            -120003 -> {
                errorStatus = IProcessTask.TaskStatus.DELETE
            }
            0 -> {
                errorStatus = IProcessTask.TaskStatus.SUCCESS
            }
            else -> {
                errorStatus = IProcessTask.TaskStatus.ERROR
            }
        }

        return errorStatus
    }

    /**
     * Adds this task's process type, pause and retry counts, and roundId to the monitor event.
     */
    override fun debugProcessMonitor(
        event: String,
        errorCode: Int,
        resultCode: Number,
        serviceLevel: Int?,
        currentDuration: Long?,
        processedVideoCount: Int?,
        discardVideoCount: Int?,
        discardDuration: Long?,
        totalDuration: Long,
        extra: String,
        bgmNum: Int?,
        subtitleNum: Int?,
        stickerNum: Int?
    ) {
        Util.debugProcessMonitor(
            event,
            errorCode,
            mProcessType,
            resultCode,
            mPauseTimes,
            mRetryTimes,
            roundId,
            totalDuration,
            currentDuration,
            processedVideoCount,
            discardVideoCount,
            discardDuration,
            extra,
            bgmNum,
            subtitleNum,
            stickerNum
        )
    }

    /**
     * Returns true only for a TaskProcessException. It releases the queue first and then settles
     * any pending request: CLICK_PAUSE is tracked as type 3 and becomes PAUSE, and CLICK_DELETE is
     * tracked as type 4, removed from the map and becomes DELETE. The caller's callback is not
     * called here.
     */
    protected fun checkTaskProcessException(
        e: Exception,
        event: String,
        duration: Long,
        reason: String = ""
    ): Boolean {
        if (e is TaskProcessException) {
            Util.d("高光处理主动中断， mProcessTaskAction = $mTaskStatus, TaskHighlightStatus = ${e.taskHighlightProcessStatus}")
            executeNextHighlightTask()
            when (mTaskStatus) {
                IProcessTask.TaskStatus.CLICK_PAUSE -> {
                    mProcessTracker.totalEnd(type = 3)
                    mTaskStatus = IProcessTask.TaskStatus.PAUSE
                }
                IProcessTask.TaskStatus.CLICK_DELETE -> {
                    mProcessTracker.totalEnd(type = 4)
                    removeHighlightTaskInMap(mTaskId)
                    mTaskStatus = IProcessTask.TaskStatus.DELETE
                }
                else -> {
                }
            }
            return true
        }
        return false
    }

    /**
     * A delete or success is reported again to the new callback. A task that is queued or running
     * is refused without any report.
     */
    protected fun checkPreClickProcess(): Boolean {
        if (mTaskStatus == IProcessTask.TaskStatus.DELETE) {
            onWrapperCallbackResult(
                WrapperGSDKError(-120003)
            )
            return false
        }
        if (mTaskStatus == IProcessTask.TaskStatus.SUCCESS) {
            onWrapperCallbackResult(WrapperGSDKError.toSuccess())
            return false
        }
        if (mTaskStatus == IProcessTask.TaskStatus.CLICK_PROCESS ||
            mTaskStatus == IProcessTask.TaskStatus.PROCESS
        ) {
            return false
        }
        return true
    }

    /**
     * Runs inside the queue. Any status other than CLICK_PROCESS means the user paused or deleted
     * the task while it waited, so the pending request is settled and the queue is released.
     */
    protected fun checkPreProcess(
        event: String
    ): Boolean {
        if (mTaskStatus == IProcessTask.TaskStatus.CLICK_PROCESS) {
            return true
        }
        when (mTaskStatus) {
            IProcessTask.TaskStatus.CLICK_PAUSE -> {
                mTaskStatus = IProcessTask.TaskStatus.PAUSE
            }
            IProcessTask.TaskStatus.CLICK_DELETE -> {
                removeHighlightTaskInMap(mTaskId)
                mTaskStatus = IProcessTask.TaskStatus.DELETE
            }
            else -> {

            }
        }
        executeNextHighlightTask()
        return false
    }

    /**
     * Only logs the status and returns false; the status is left unchanged.
     */
    override fun pauseProcess(): Boolean {
        Util.d("pauseProcess(), mTaskStatus = ${mTaskStatus}!")
        return false
    }

    /**
     * A running task is only marked CLICK_DELETE and is finalized later by checkPreProcess or
     * checkTaskProcessException. Otherwise it is removed and set to DELETE at once. Passing the
     * status explicitly stops the wrapper from deriving it from -120003.
     */
    override fun deleteProcess() {
        Util.d("deleteProcess(), mTaskStatus = ${mTaskStatus}!")
        mTaskStatus = if(mTaskStatus.isRunning())
            IProcessTask.TaskStatus.CLICK_DELETE else {
            removeHighlightTaskInMap(mTaskId)
            IProcessTask.TaskStatus.DELETE
        }
        onWrapperCallbackResult(
            WrapperGSDKError(-120003), mTaskStatus
        )
        // For light jobs, sticker work already in the processor is cancelled as well.
        if(isLightProcess) {
            mSimpleRecordProcessor?.cancelAddSticker()
        }
    }

    /**
     * Only logs the status and returns false; the status is left unchanged.
     */
    override fun resumeProcess(): Boolean {
        Util.d("resumeProcess(), mTaskStatus = ${mTaskStatus}!")
        return false
    }
}
