/*
 * Runs one recorded round through highlight post-processing and reports results and progress to a
 * caller's PostProcessCallback on the main thread. startProcess installs a WrapperCallback that
 * writes every outcome into mTaskStatus and mPostProcessResult, then queues or runs a runnable;
 * that runnable checks the status again, checks the source video, fills in missing timestamps and
 * calls onProcess, which builds a PostRecordProcessor once and subscribes to its result. Pause and
 * delete only change the status and emit a result at once. If the processor later fails with a
 * TaskProcessException, checkTaskProcessException turns a pending CLICK_PAUSE or CLICK_DELETE into
 * PAUSE or DELETE. Key-moment and collection queries share one cached upload response, guarded by
 * a one-permit semaphore.
 */
package com.bytedance.ttgame.module.screenrecord.task

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.bytedance.ttgame.base.GSDKError
import com.bytedance.ttgame.module.screenrecord.DownloadedVideo
import com.bytedance.ttgame.module.screenrecord.GPM
import com.bytedance.ttgame.module.screenrecord.GpmProcessType
import com.bytedance.ttgame.module.screenrecord.HighlightManager
import com.bytedance.ttgame.module.screenrecord.IProcessTask
import com.bytedance.ttgame.module.screenrecord.IProgressableInner
import com.bytedance.ttgame.module.screenrecord.PostProcessException
import com.bytedance.ttgame.module.screenrecord.ProcessTracker
import com.bytedance.ttgame.module.screenrecord.ProgressResult
import com.bytedance.ttgame.module.screenrecord.TaskProcessException
import com.bytedance.ttgame.module.screenrecord.Util
import com.bytedance.ttgame.module.screenrecord.WebTrafficManager
import com.bytedance.ttgame.module.screenrecord.WrapperCallback
import com.bytedance.ttgame.module.screenrecord.WrapperGSDKError
import com.bytedance.ttgame.module.screenrecord.api.Config
import com.bytedance.ttgame.module.screenrecord.api.ConvertResult
import com.bytedance.ttgame.module.screenrecord.api.CutMode
import com.bytedance.ttgame.module.screenrecord.api.FuncType
import com.bytedance.ttgame.module.screenrecord.api.PostProcessCallback
import com.bytedance.ttgame.module.screenrecord.api.PostProcessResult
import com.bytedance.ttgame.module.screenrecord.api.ProcessConfig
import com.bytedance.ttgame.module.screenrecord.api.QueryCollectionCallback
import com.bytedance.ttgame.module.screenrecord.api.QueryKeyMomentCallback
import com.bytedance.ttgame.module.screenrecord.api.ReplayRangeInfo
import com.bytedance.ttgame.module.screenrecord.api.SaveToServerCallback
import com.bytedance.ttgame.module.screenrecord.api.SaveToServerResult
import com.bytedance.ttgame.module.screenrecord.api.WebTrafficCallback
import com.bytedance.ttgame.module.screenrecord.interceptor.base.ChainProgress
import com.bytedance.ttgame.module.screenrecord.lib.common.ReplayManager
import com.bytedance.ttgame.module.screenrecord.net.AiBuildInfoList
import com.bytedance.ttgame.module.screenrecord.net.PicturePickResponseData
import com.bytedance.ttgame.module.screenrecord.net.VideoNet
import com.bytedance.ttgame.module.screenrecord.process.PostRecordProcessor
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.concurrent.Semaphore
import timber.log.Timber

/**
 * @desc : 录屏生成模式Task
 */
open class HighlightProcessTask(
    override var mTaskId: String,
    final override var mConfig: Config,
    override var mProcessConfig: ProcessConfig
) : IHighlightProcessTask {

    /**
     * Passed to the PostRecordProcessor when onProcess first builds it, so changing it afterwards
     * does not reach an existing processor.
     */
    override var mCpJson: String = ""
    /**
     * getWebTraffic, onGetWebTraffic and onProcess do nothing while this is null; the start
     * runnable also needs it to get past the video checks.
     */
    override var mProcessInfo: IProcessTask.ProcessInfo? = null
    /**
     * Written from IO, worker and main-thread callbacks, so it is volatile to keep every thread
     * seeing the latest status.
     */
    @Volatile
    override var mTaskStatus = IProcessTask.TaskStatus.IDLE
    /**
     * Set to false when processing starts and to true after pause or delete, always through
     * setTaskStatusLiveData so it works from any thread.
     */
    var mTaskStatusChangedLiveData = MutableLiveData(false)
    /**
     * Seeded from processConfig.uploadMaxSpeed by the secondary constructor, with the write posted
     * to the main thread.
     */
    final override var mUploadMaxSpeed: MutableLiveData<Int> = MutableLiveData(0)
    /**
     * Every result and progress update for the caller's callback is posted through this handler,
     * so callers always receive them on the main thread.
     */
    final override var mMainHandler: Handler = Handler(Looper.getMainLooper())
    final override var mVideoNet: VideoNet = VideoNet(mProcessConfig)
    /**
     * Overall progress fraction kept by the progress helpers below; each of them clamps it to 1.0.
     */
    final override var mProgress = 0f
    final override var mProcessTracker: ProcessTracker = ProcessTracker(this)
    /**
     * One permit, so requestKeyMoment calls run one at a time; a later call waits and then finds
     * the cached response instead of uploading again.
     */
    protected var mNetWorkSemaphore = Semaphore(1)
    /**
     * Counters passed with every debugProcessMonitor event; resumeProcess raises the retry count
     * and pauseProcess raises the pause count.
     */
    override var mRetryTimes = 0
    override var mPauseTimes = 0
    /**
     * 1 when startProcess is a retry or resume, 0 for a first run; passed to totalStart and used
     * by onProcess to skip the start-of-process quality metric on reruns.
     */
    override var mGpmBeginEventStatus = 0
    /**
     * Derived from the cut mode ordinal, falling back to ordinal 0 when mConfig.cutMode is null.
     */
    override var mProcessType: Int = GpmProcessType.config2ProcessType(mConfig.cutMode?.ordinal ?: 0)
    /**
     * Starts null, yet the success paths of hasKeyMoment and hasCollection dereference it with !!,
     * so it must be set before those queries succeed.
     */
    override var mCutMode: CutMode? = null
    /**
     * Only moves forward through updateTaskHighlightStatus; startProcess skips the video file
     * check once it has reached CUT.
     */
    override var mTaskHighlightStatus = IProcessTask.TaskHighlightProcessStatus.IDLE
    /**
     * Installed by startProcess; before that, onWrapperCallbackResult has no callback and its
     * results are dropped.
     */
    protected var mWrapperCallback: WrapperCallback? = null
    var mPostRecordProcessor: PostRecordProcessor? = null
    final override var mReplayTraceId: String =""
    /**
     * Kept so doResume can restart with the same callback and so the progress helpers can post
     * updates directly.
     */
    var mPostProcessCallback: PostProcessCallback? = null
    /**
     * The latest result; the success branch of onWrapperCallbackResult reads it with !!, so it
     * must be filled before a success is reported.
     */
    var mPostProcessResult: PostProcessResult? = null;
    /**
     * Cached upload response. Once set, later key-moment or collection queries reuse it, and a
     * -5000 failure stores an empty list so that later queries answer with no results and skip the
     * upload.
     */
    @Volatile
    var mResponseUploadCpJson: AiBuildInfoList? = null
    // 图片的response
    @Volatile
    var mPickPictureResponse: PicturePickResponseData? = null

    // 图片到tos的key的映射关系
    var mPicturePath2TosKeyMap: Map<String, String>? = null

    /**
     * Filled with the processor's videos when processing succeeds.
     */
    var mDownloadedVideoList: List<DownloadedVideo>? = null
    var mUploadCompletedMap: MutableMap<String, String> = mutableMapOf()

    /**
     * 构造函数
     *  @param config Config 高光配置
     *  @param roundId  回合ID
     *  @param processConfig 方寸等上传配置
     *
     */
    constructor(config:Config,roundId:String,processConfig: ProcessConfig) : this(roundId, config, processConfig) {
        // MutableLiveData.setValue must run on the main thread and the constructor may be called
        // from any thread, so the write is posted.
        mMainHandler.post{
            mUploadMaxSpeed.value =processConfig.uploadMaxSpeed
        }
        // Computed once per task from the server, role, app and device ids and sent with each
        // cpJson upload.
        mReplayTraceId = Util.getTraceId(
            mConfig.serverId,mConfig.roleId,
            ReplayManager.appId,
            ReplayManager.getDeviceId()
        )
    }

    /**
     * 包装结果给PostProcessCallback
     */
    open fun onWrapperCallbackResult(gsdkError: GSDKError, status: IProcessTask.TaskStatus? =null) {
        // On success it relays the stored mPostProcessResult; on failure it builds a new result
        // that holds only the task id and the error. A null status lets the WrapperCallback derive
        // the status from the error code.
        if(gsdkError.isSuccess()){
            mWrapperCallback?.onResult(mPostProcessResult!!,status)
        }else{
            mWrapperCallback?.onResult(PostProcessResult(mTaskId, gsdkError),status)
        }
    }

    /**
     * GSDK错误码转换为TaskStatus
     */
    protected fun errorCode2TaskStatus(gsdkError: GSDKError):IProcessTask.TaskStatus {
        // For example, a pause result with code -120002 maps to PAUSE, while -120006 (missing
        // video) or -129999 fall through to ERROR.
        return when (gsdkError.code) {
            -120003 -> IProcessTask.TaskStatus.DELETE
            -120002 -> IProcessTask.TaskStatus.PAUSE
            0 -> IProcessTask.TaskStatus.SUCCESS
            else -> IProcessTask.TaskStatus.ERROR
        }
    }

    /**
     * When both timestamps are zero, the video duration is probed first; only the probe's
     * resultCode decides the next step, and the duration value is not used here.
     */
    override fun getWebTraffic(cpJson: String?,funcType: FuncType, trafficCallback: WebTrafficCallback) {
        Util.debugMonitor("get_web_traffic",-1)
        mProcessInfo?.let {processInfo ->
            if(processInfo.firstTsUs == 0L && processInfo.lastTsUs == 0L){
                // Throws if orgMp4Path is null; the probe result arrives on the main thread.
                extractVideoDuration(processInfo.orgMp4Path!!,object : ExtractVideoCallback<Long>{
                    override fun onResult(
                        resultCode: Int,
                        result: Long,
                        throwable: Throwable?
                    ) {
                        if(resultCode==0){
                            onGetWebTraffic(trafficCallback,funcType,cpJson)
                        } else {
                            Util.debugMonitor(
                                "get_web_traffic", 1,
                                "获取视频时长有异常。${throwable?.message}",
                                eventGetStatus = 31
                            )
                            // A failed probe is reported as no success with zero traffic.
                            trafficCallback.onResult(success = false, 0f)
                        }
                    }

                })
            }else{
                // Timestamps are already known, so the traffic estimate starts without probing.
                onGetWebTraffic(trafficCallback,funcType,cpJson)
                return
            }
        }
    }

    /**
     * Before onProcess has built a processor, both sizes stay 0; a null cpJson is sent as the
     * empty object string "{}".
     */
    private fun onGetWebTraffic(callback: WebTrafficCallback,funcType: FuncType, cpJson: String?){
        var localEditorVideoSize = 0L
        var remoteFragmentsSize = 0L
        if(mPostRecordProcessor!=null){
            localEditorVideoSize = mPostRecordProcessor?.getLocalEditorVideoSize()?:0L
            remoteFragmentsSize = mPostRecordProcessor?.getRemoteFragmentsSize()?:0L
        }
        mProcessInfo?.let {processInfo ->
            WebTrafficManager(mProcessConfig,processInfo.orgMp4Path!!,
                localEditorVideoSize,remoteFragmentsSize,this)
                .getWebTraffic(processInfo.mAppContext!!,funcType,cpJson?:"{}",mTaskId, processInfo.firstTsUs,processInfo.lastTsUs,
                    object : WebTrafficCallback {
                        // Relays the manager's answer unchanged to the caller.
                        override fun onResult(success: Boolean, traffic: Float) {
                            callback.onResult(success, traffic)
                        }
                    })
        }
    }

    /**
     * Adds the task-level fields (process type, pause and retry counts, task id) to the caller's
     * event before forwarding.
     */
    override fun debugProcessMonitor(
        event: String,
        eventType:Int,
        resultCode:Number,
        processAction:Int?,
        loadDuration: Long?,
        highlightType: Int?,
        taskHighlightProcessStatus: Int?,
        stageDuration: Long?,
        processVideoDuration:Long,
        extra: String,
        subTag: Int?,
        eventGetStatus: Int?, subServerErrorCodeDetail: Int?
    ) {
        Util.debugProcessMonitor(event,eventType,
            mProcessType,
            resultCode,
            mPauseTimes,
            mRetryTimes,
            mTaskId,
            processVideoDuration,
            loadDuration,
            highlightType,
            taskHighlightProcessStatus,
            stageDuration,
            extra,
            subTag,
            eventGetStatus,subServerErrorCodeDetail)
    }

    /**
     * A null or empty cpJson fails at once on the caller's thread with -129999 and no network
     * call. Otherwise the work runs on an IO thread, and the result or error is delivered on the
     * main thread, where the permit is released in both outcomes.
     */
    private fun requestKeyMoment(cpJson: String?, onFailed: (GSDKError) -> Unit, onSuccess: () -> Unit) {
        if (TextUtils.isEmpty(cpJson)) {
            onFailed(WrapperGSDKError(-129999,
                extra = "cpJson is empty"))
            return
        }

        Observable.just(0)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .flatMap {
                // Blocks an IO thread until the previous request's onNext or onError has run on
                // the main thread. For example, two back-to-back hasKeyMoment calls upload once,
                // because the second one wakes up to a filled cache.
                mNetWorkSemaphore.acquire()
                // Cache hit: the earlier response is emitted without a network call. Any exception
                // thrown while building the upload, such as a null orgMp4Path, still reaches
                // onError.
                mResponseUploadCpJson?.run {
                    Observable.just(this)
                } ?: VideoNet(mProcessConfig).uploadCpJson(
                    cpJson!!,
                    mProcessInfo?.orgMp4Path!!,
                    mTaskId,mReplayTraceId,
                    mProcessConfig.bizType,
                    mProcessConfig.extraInfo?:"{}",
                    this
                )
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<AiBuildInfoList> {
                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(buildInfoList: AiBuildInfoList) {
                    // Cached before the permit is released so that a waiting request sees it.
                    mResponseUploadCpJson = buildInfoList
                    mNetWorkSemaphore.release()
                    onSuccess()
                }

                override fun onError(e: Throwable) {
                    mNetWorkSemaphore.release()
                    e.printStackTrace()
                    Util.logDebug("isHadHighlight error !")
                    Util.logError(e)

                    (e as? PostProcessException)?.run {
                        // A -5000 failure is cached as an empty response, so later queries succeed
                        // with no key moments instead of retrying the upload; the caller of this
                        // query still gets the error.
                        if (reasonCode == -5000) {
                            mResponseUploadCpJson = AiBuildInfoList()
                        }
                    }
                    // The throwable is converted into the GSDK error that both query callbacks
                    // report.
                    onFailed.invoke(PostRecordProcessor.getPostProcessGSDKError(e))
                }

                override fun onComplete() {

                }
            })
    }

    /**
     * Failures answer with false and empty lists. On success, the templates and covers come from
     * templateInfoInfoList whatever the cut mode, and a null cover becomes an empty string.
     */
    override fun hasKeyMoment(cpJson: String?, callback: QueryKeyMomentCallback) {
        val wrapperCb = object : QueryKeyMomentCallback {
            override fun onResult(
                gsdkError: GSDKError,
                hasKeyMoment: Boolean,
                cutTemplate: List<String>,
                cutTemplateCover: List<String>,
                rangeList: List<ReplayRangeInfo>
            ) {
                callback.onResult(gsdkError, hasKeyMoment, cutTemplate, cutTemplateCover, rangeList)
            }
        }

        requestKeyMoment(cpJson,
            onFailed = {
                wrapperCb.onResult(it, false, emptyList(), emptyList(), emptyList())
            },
            onSuccess = {
                mResponseUploadCpJson?.run {
                    val gsdkError = WrapperGSDKError.toSuccess()
                    // Qualified with Companion so the call resolves to the static check and not to
                    // this member method of the same name.
                    val hasKeyMoment = Companion.hasKeyMoment(this, mCutMode!!)
                    val cutTemplate = templateInfoInfoList.map { it.templateExtra }
                    val cutTemplateCover = templateInfoInfoList.map { it.coverEditInfo.orEmpty() }
                    // Ranges are built per cut mode by toRangeList; this stays empty when
                    // hasKeyMoment is false.
                    val rangeList = toRangeList(this, mCutMode!!)

                    wrapperCb.onResult(gsdkError, hasKeyMoment, cutTemplate, cutTemplateCover, rangeList)
                }
            }
        )

    }

    /**
     * Records the query start on the tracker, then uses the same cached upload as hasKeyMoment,
     * but reads the collection fields instead.
     */
    override fun hasCollection(cpJson: String?, callback: QueryCollectionCallback) {
        mProcessTracker.checkCollectionStart()
        val wrapperCb = object : QueryCollectionCallback {
            override fun onResult(
                gsdkError: GSDKError,
                hasCollection: Boolean,
                aliasId: String,
                coverEditInfo: String,
                rangeList: List<ReplayRangeInfo>
            ) {
                callback.onResult(gsdkError, hasCollection, aliasId, coverEditInfo, rangeList)
            }
        }

        requestKeyMoment(cpJson,
            onFailed = {
                wrapperCb.onResult(it, false, "", "", emptyList())
            },
            onSuccess = {
                mResponseUploadCpJson?.run {
                    val gsdkError = WrapperGSDKError.toSuccess()
                    // True only in COLLECTION mode with a non-empty buildInfoList.
                    val hasKeyMoment = hasCollection(this, mCutMode!!)
                    val cutTemplate = aliasId.orEmpty()
                    val cutTemplateCover = collectionCoverEditInfo.orEmpty()
                    val rangeList = toCollectionList(this, mCutMode!!)

                    wrapperCb.onResult(gsdkError, hasKeyMoment, cutTemplate, cutTemplateCover, rangeList)
                }
            }
        )
    }

    /**
     * 获取任务ID
     */
    override fun getTaskId(): String {
        return mTaskId
    }

    /**
     * 开始高光处理
     */
    override fun startProcess(callback:PostProcessCallback) {
        // Saved before any check, so doResume can later restart with the same callback.
        mPostProcessCallback = callback
        // Every result goes through this wrapper. An explicit status wins; otherwise the status is
        // derived from the error code. pauseProcess passes CLICK_PAUSE with -120002, so the status
        // becomes CLICK_PAUSE, not PAUSE.
        mWrapperCallback = object: WrapperCallback{
            override fun onResult (
                result: Any,
                status: IProcessTask.TaskStatus?
            ){
                // onWrapperCallbackResult only ever passes PostProcessResult values, so this cast
                // holds for results produced in this class.
                result as PostProcessResult
                if(!result.gsdkError.isSuccess()){
                    // Failures are counted with value 1; onProcess counts first-run starts with
                    // value 0.
                    GPM.gpmQualityCollect("gpm_collect_gsdk_replay_process",1)
                }
                mTaskStatus = status?:errorCode2TaskStatus(result.gsdkError)
                mPostProcessResult = result
                mMainHandler.post{
                    callback.onResult(result)
                }
            }

            override fun onProgress(progress: Float) {
                    // Progress arriving after a pause or delete request (CLICK_PAUSE,
                    // CLICK_DELETE) or in any other non-running status is dropped.
                    if(mTaskStatus == IProcessTask.TaskStatus.PROCESS || mTaskStatus == IProcessTask.TaskStatus.SUCCESS){
                        mMainHandler.post {
                            callback.onProgress(progress)
                        }
                    }

            }
        }
        // The wrapper is already replaced, so the newest callback receives the DELETE answer or
        // the repeated SUCCESS result; duplicate clicks return silently.
        if(!checkPreClickProcess()){
            return
        }

        var event = ""

        // The event name is chosen from the status before it is overwritten: ERROR gives
        // retry_process, PAUSE or CLICK_PAUSE gives resume_process, and IDLE or anything else
        // gives process.
        when (mTaskStatus) {
            IProcessTask.TaskStatus.ERROR -> {
                event = "retry_process"
                mGpmBeginEventStatus = 1
            }
            IProcessTask.TaskStatus.PAUSE,
            IProcessTask.TaskStatus.CLICK_PAUSE -> {
                event = "resume_process"
                mGpmBeginEventStatus = 1
            }
            else -> {
                event = "process"
                mGpmBeginEventStatus = 0
            }
        }



        // Marks the task as accepted but not started. If a pause or delete arrives while the task
        // is queued, checkPreProcess sees the changed status and settles it instead of starting.
        mTaskStatus = IProcessTask.TaskStatus.CLICK_PROCESS

        // Runs later from the HighlightManager queue, or at once when needToAdd is false.
        val startProcessRunnable = Runnable({
            if(!checkPreProcess(event)){
                return@Runnable
            }

            mProcessTracker.totalStart(mGpmBeginEventStatus)

            mProcessInfo?.let {processInfo ->

                if( mTaskHighlightStatus < IProcessTask.TaskHighlightProcessStatus.CUT
                    && mCutMode != CutMode.PICTURE
                    && mCutMode != CutMode.ACTIVITY
                    && !File(processInfo.orgMp4Path).exists()){
                    val gsdkError = WrapperGSDKError(-120006, extra = "No valid video.")
                    mProcessTracker.totalEnd(2, 32, gsdkError = gsdkError)
                    onWrapperCallbackResult(gsdkError)
                    // The queue is handed on to the next task, as the success, error and
                    // interruption paths below also do.
                    if(needToAdd()){
                        HighlightManager.executeNextHighlightTask()
                    }
                    return@Runnable
                }
                // Zero for both timestamps means they are unknown. onProcess runs on the main
                // thread after the probe, whatever its resultCode.
                if(processInfo.firstTsUs == 0L && processInfo.lastTsUs == 0L){
                    Util.debugMonitor("extract_video_duration",-1, extra = "roundId = $mTaskId")
                    extractVideoDuration(processInfo.orgMp4Path!!, object : ExtractVideoCallback<Long> {
                        override fun onResult(resultCode: Int, result: Long, throwable: Throwable?) {
                            processInfo.firstTsUs = mProcessInfo?.firstTsUs ?: 0L
                            processInfo.lastTsUs = mProcessInfo?.lastTsUs ?: 0L
                            onProcess(event)
                        }
                    })
                }else{
                    onProcess(event)
                    return@Runnable
                }
            }
        })

        // Here needToAdd returns true, so the runnable is queued; an override returning false runs
        // it on the calling thread.
        if(needToAdd()){
            HighlightManager.putHighlightTaskInQueue(startProcessRunnable)
        }else{
            startProcessRunnable.run()
        }

    }

    override fun needToAdd(): Boolean = true

    /**
     * Overridable hook; nothing happens when no processor exists.
     */
    protected open fun callProcess(subscriber: SingleObserver<List<DownloadedVideo>>,progressCallback : IProgressableInner) {
        mPostRecordProcessor?.run {
            process(subscriber, progressCallback)
        }
    }

    /**
     * The processor is built only on the first call and reused by later retries and resumes; the
     * status becomes PROCESS before subscribing so that progress updates pass the wrapper's
     * filter.
     */
    internal fun onProcess(event: String){
        if(mPostRecordProcessor==null){
            mProcessInfo?.run{
                mPostRecordProcessor = PostRecordProcessor(mAppContext!!,mProcessConfig,
                    orgMp4Path!!,mCpJson,firstTsUs,lastTsUs,this@HighlightProcessTask)
            }
        }
        mTaskStatus = IProcessTask.TaskStatus.PROCESS
        setTaskStatusLiveData(false)
        val startTs = System.currentTimeMillis()
        Util.logDebug("ProcessingJob start, stMills: $startTs")
        val processSubscriber = object : SingleObserver<List<DownloadedVideo>> {
            override fun onSubscribe(d: Disposable) {

            }

            // Each DownloadedVideo is copied field by field into a ConvertResult. The result is
            // stored before onWrapperCallbackResult, because its success branch relays
            // mPostProcessResult.
            override fun onSuccess(videoList: List<DownloadedVideo>) {
                mDownloadedVideoList = videoList
                mPostProcessResult = PostProcessResult(mTaskId, WrapperGSDKError.toSuccess(), videoList.map {
                    ConvertResult(it.aid, it.shareId, it.vid, it.taskId, it.url, it.localPath, it.type, it.coverUrl, it.coverPath, it.templateExtra, it.md5)
                }.toTypedArray())
                onWrapperCallbackResult(WrapperGSDKError.toSuccess())
                if(needToAdd()){
                    HighlightManager.executeNextHighlightTask()
                }
            }

            override fun onError(e: Throwable) {
                // A requested interruption is settled by checkTaskProcessException and sends no
                // error result; any other failure is converted and reported.
                if (e is Exception && checkTaskProcessException(e, event, startTs)) {
                    return
                }
                onWrapperCallbackResult(PostRecordProcessor.getPostProcessGSDKError(e))
                if(needToAdd()){
                    HighlightManager.executeNextHighlightTask()
                }
            }
        }
        // The start metric is sent only on a first run and only when GPM.processGPMing is not set.
        if (!GPM.processGPMing.get() && mGpmBeginEventStatus != 1) {
            GPM.gpmQualityCollect("gpm_collect_gsdk_replay_process",0)
        }
        callProcess(processSubscriber,object :
            IProgressableInner{
            override fun onProgress(pctProgress: Float) {
                super.onProgress(pctProgress)
                // Progress goes through the wrapper, which applies its status filter before
                // posting.
                mWrapperCallback?.onProgress(pctProgress)
            }
        })


    }

    /**
     * 判断是否为任务主动中断异常，是则处理并返回true
     */
    fun checkTaskProcessException(e:Exception,event:String,ts:Long,reason:String = ""):Boolean {
        // A TaskProcessException means processing stopped on request. The next queued task is
        // started; then CLICK_PAUSE becomes PAUSE with totalEnd(3), and CLICK_DELETE becomes
        // DELETE with totalEnd(4) and removal from the manager map. Other statuses stay unchanged,
        // but true is still returned.
        if(e is TaskProcessException){
            Util.logDebug("高光处理主动中断， mProcessTaskAction = $mTaskStatus, TaskHighlightStatus = ${e.taskHighlightProcessStatus}")
            if(needToAdd()){
                HighlightManager.executeNextHighlightTask()
            }
            when (mTaskStatus) {
                IProcessTask.TaskStatus.CLICK_PAUSE -> {
                    Util.debugMonitor(event, 1, reason, eventGetStatus = 115)
                    mProcessTracker.totalEnd(3)
                    mTaskStatus = IProcessTask.TaskStatus.PAUSE
                }
                IProcessTask.TaskStatus.CLICK_DELETE -> {
                    Util.debugMonitor(event, 1, reason, eventGetStatus = 116)
                    mProcessTracker.totalEnd(4)
                    mTaskStatus = IProcessTask.TaskStatus.DELETE
                    HighlightManager.removeHighlightTaskInMap(mTaskId,mPostRecordProcessor?.getDataHolder())
                }
                else -> {}
            }
            return true
        }
        return false
    }

    private fun setTaskStatusLiveData(isUpdate: Boolean){
        // setValue is only allowed on the main thread; postValue from other threads delivers the
        // value asynchronously, so observers may see it later.
        if(Looper.getMainLooper() == Looper.myLooper()){
            mTaskStatusChangedLiveData.value = isUpdate
        } else {
            mTaskStatusChangedLiveData.postValue(isUpdate)
        }
    }

    /*
     * 真正点击任务前的校验
     */
    protected fun checkPreClickProcess():Boolean{

        // DELETE answers -120003. SUCCESS re-sends the stored result, so it relies on
        // mPostProcessResult having been filled by an earlier success.
        when {
            mTaskStatus == IProcessTask.TaskStatus.DELETE -> {
                onWrapperCallbackResult(WrapperGSDKError(-120003),null)
                return false
            }
            mTaskStatus == IProcessTask.TaskStatus.SUCCESS -> {
                onWrapperCallbackResult(WrapperGSDKError.toSuccess(),null)
                return false
            }
            // An already clicked or running task is refused with no callback.
            mTaskStatus == IProcessTask.TaskStatus.CLICK_PROCESS || mTaskStatus == IProcessTask.TaskStatus.PROCESS ->  return false
        }

        return true
    }
    /**
     * 校验任务状态 false跳过 true继续
     */
    protected fun checkPreProcess(event:String):Boolean {
        // Called when the queued runnable starts; only a status still at CLICK_PROCESS may
        // proceed.
        if(mTaskStatus == IProcessTask.TaskStatus.CLICK_PROCESS){
            return true
        }

        when (mTaskStatus) {
            // A pause or delete requested while the task was queued is settled here without
            // another callback, because pauseProcess and deleteProcess already sent one. Any other
            // status is reported as -129999, which maps to ERROR.
            IProcessTask.TaskStatus.CLICK_PAUSE -> mTaskStatus = IProcessTask.TaskStatus.PAUSE
            IProcessTask.TaskStatus.CLICK_DELETE -> mTaskStatus = IProcessTask.TaskStatus.DELETE
            else -> {
                onWrapperCallbackResult(
                        WrapperGSDKError(-129999,
                                extra = "call checkTaskStatusInStart(), mTaskStatus = $mTaskStatus 为异常值！"),
                        null
                )
            }
        }
        // The task will not run, so the queue is handed on.
        if(needToAdd()){
            HighlightManager.executeNextHighlightTask()
        }
        return false
    }


    /**
     * 暂停任务
     */
    override fun pauseProcess() : Boolean{
        Util.logDebug("pauseProcess(), mTaskStatus = $mTaskStatus!")
        if (!mTaskStatus.isRunning()) {
            return false
        }
        mPauseTimes += 1
        // The caller gets the paused result at once. The status stays CLICK_PAUSE until
        // checkTaskProcessException or checkPreProcess turns it into PAUSE.
        onWrapperCallbackResult(WrapperGSDKError(-120002),IProcessTask.TaskStatus.CLICK_PAUSE)
        setTaskStatusLiveData(true)
        return true
    }

    /**
     * 删除任务
     */
    override fun deleteProcess() {
        Util.logDebug("deleteProcess(), mTaskStatus = $mTaskStatus!")
        // A task that is not running is marked DELETE and removed from the manager map now; a
        // running task becomes CLICK_DELETE, and checkTaskProcessException does the removal later.
        mTaskStatus = if (!mTaskStatus.isRunning()) {
            HighlightManager.removeHighlightTaskInMap(mTaskId,mPostRecordProcessor?.getDataHolder())
            IProcessTask.TaskStatus.DELETE
        } else {
            IProcessTask.TaskStatus.CLICK_DELETE
        }
        // Drops this task's entries, keyed by the processor's alias id, from the manager's video
        // info and progress maps.
        mPostRecordProcessor?.run{
            (HighlightManager.clientVideoInfoMap as MutableMap<String, HighlightManager.VideoItem>).remove(dataHolder.getAliasId())
            (HighlightManager.videoProgressMap as MutableMap<String, ProgressResult>).remove(dataHolder.getAliasId())
        }

        // The explicit status overrides the status that -120003 would otherwise map to.
        onWrapperCallbackResult(WrapperGSDKError(-120003),mTaskStatus)
        setTaskStatusLiveData(true)
    }

    /**
     * 恢复任务
     */
    override fun resumeProcess() : Boolean{
        Util.logDebug("resumeProcess(), mTaskStatus = $mTaskStatus!")
        // Refused while running or before any start (IDLE). For example, after ERROR this counts a
        // retry, and startProcess then sends retry_process.
        if (mTaskStatus.isRunning() || mTaskStatus == IProcessTask.TaskStatus.IDLE) {
            return false
        }
        mRetryTimes++
        doResume()
        return true
    }

    /**
     * 真正的恢复任务方法
     */
    protected open fun doResume() {
        // Reuses the callback saved by startProcess and throws if none was saved.
        startProcess(mPostProcessCallback!!)
    }

    /**
     * 上传任务高光视频
     */
    override fun saveToServer(saveToServerCallback: SaveToServerCallback) {
        // Does nothing when no processor has been built yet.
        Util.debugMonitor("save_to_server",-1)
        mPostRecordProcessor?.saveToServer(mProcessConfig, object : SaveToServerCallback {
            override fun onResult(result: SaveToServerResult) {
                saveToServerCallback.onResult(result)
            }
        })
    }

    fun isProcessStatus(): Boolean {
        return mTaskStatus == IProcessTask.TaskStatus.PROCESS
    }
    /**
     * 更新回合高光处理状态
     */
    fun updateTaskHighlightStatus(taskHighLightStatus: IProcessTask.TaskHighlightProcessStatus) {
        Util.logDebug("call updateTaskHighlightStatus(), taskHighLightStatus = $taskHighLightStatus, processTask.mTaskHighlightStatus = $mTaskHighlightStatus, processTask.mProcessTaskAction = $mTaskStatus")
        // Enum order makes the stage monotonic. For example, at CUT an update to an earlier stage
        // is ignored, while CUT itself or a later stage is stored.
        if (mTaskHighlightStatus <= taskHighLightStatus) {
            mTaskHighlightStatus = taskHighLightStatus
        }
    }

    /**
     * 判断是否需要高光处理
     */
    fun needProcess(taskHighLightStatus: IProcessTask.TaskHighlightProcessStatus): Boolean {
        // True only when the current stage comes before the given one; at CUT, needProcess(CUT) is
        // false.
        return mTaskHighlightStatus < taskHighLightStatus
    }

    fun appendProgress(curProgress: Float, weight: Float) {
        // Adds a weighted share. For example, 0.4 + 0.5 × 0.2 = 0.5. The value is posted straight
        // to the callback, skipping the wrapper's status filter.
        mProgress += curProgress * weight
        if (mProgress >= 1.0f) {
            mProgress = 1.0f
        }
        mMainHandler.post {
            mPostProcessCallback?.onProgress(mProgress)
        }
    }

    /**
     * 进度对齐
     */
    fun alignChainProgress(chainProgress: ChainProgress, curProgress: Float) {
        // Maps stage-local progress into overall progress. For example, start 0.3, factor 0.4 and
        // current 0.5 give 0.5. It never moves backward, and an equal value posts nothing.
        val targetProgress = chainProgress.startProgress + curProgress * chainProgress.progressFactor
        if (mProgress >= targetProgress) {
            return
        }
        mProgress = if (targetProgress > 1.0f) 1.0f else targetProgress
        mMainHandler.post {
            mPostProcessCallback?.onProgress(mProgress)
        }
    }

    fun alignProgress(curProgress: Float, factor: Float = 1.0f) {
        // For example, 0.8 × 1.0 = 0.8; this is ignored when mProgress is already at 0.8 or above.
        val targetProgress = curProgress * factor
        if (mProgress >= targetProgress) {
            return
        }
        mProgress = if (targetProgress > 1.0f) 1.0f else targetProgress
        mMainHandler.post {
            mPostProcessCallback?.onProgress(mProgress)
        }
    }

    /**
     * 更新进度
     */
    fun setProgress(targetProgress : Float, factor: Float = 1.0f){
        // Unlike the align helpers, this can move progress backward: from 0.6, setProgress(0.5)
        // gives 0.5. Only an exactly equal product is skipped.
        if(mProgress == targetProgress * factor) {
            return
        }
        mProgress = targetProgress * factor
        if (mProgress >= 1.0f) {
            mProgress = 1.0f
        }

        mMainHandler.post {
            mPostProcessCallback?.onProgress(mProgress)
        }
    }

    fun addProgress(targetProgress: Float, factor: Float) {
        // Reports mProgress plus the weighted amount without storing it. For example, from 0.5,
        // addProgress(0.2, 0.5) reports 0.6 while mProgress stays 0.5.
        var newProgress = mProgress + targetProgress * factor
        if (newProgress >= 1.0f) {
            newProgress = 1.0f
        }

        mMainHandler.post {
            mPostProcessCallback?.onProgress(newProgress)
        }
    }

    /**
     * 清理进度
     */
    fun cleanProgress() {
        // Resets progress without posting anything to the callback.
        mProgress = 0.0f
    }

    /**
     * extractVideoDuration reports 0 with the duration on success, and -1 with 0L and the
     * throwable on failure.
     */
    interface ExtractVideoCallback<T> {
        fun onResult(resultCode: Int,result : T ,throwable: Throwable?);
    }


    fun extractVideoDuration(videoPath: String,callback: ExtractVideoCallback<Long>) {
        // The duration is read on Util.worker and delivered on the main thread; an exception from
        // getLocalVideoDuration reaches onError.
        Observable.create(ObservableOnSubscribe<Long> { emitter ->
            emitter.onNext(Util.getLocalVideoDuration(videoPath))
        }).subscribeOn(Schedulers.from(Util.worker))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Long> {
                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(duration: Long) {
                        callback.onResult(0, duration, null)
                    }

                    override fun onError(e: Throwable) {
                        callback.onResult(-1, 0L, e)
                    }

                    override fun onComplete() {

                    }
                })
    }

    /**
     * Ranges are empty unless hasKeyMoment holds. AI reads buildInfoList and CLIENT reads
     * patterns, while COLLECTION returns an empty list even when remoteList has entries.
     */
    private fun toRangeList(info: AiBuildInfoList, cutMode: CutMode): List<ReplayRangeInfo> {
        return if (hasKeyMoment(info, cutMode)) {
            when(cutMode) {
                CutMode.AI -> {
                    info.buildInfoList.map {
                        // Start times are shifted by one, for example a startTm of 1.0 s becomes
                        // 2.0 s. Collection ranges below keep startTm unchanged.
                        ReplayRangeInfo( it.startTm + 1, it.endTm,
                            it.name,it.aliasId,it.highlightName)
                    }
                }

                CutMode.CLIENT -> {
                    info.patterns.map {
                        // Client pattern start times get the same one-second shift as AI ranges.
                        ReplayRangeInfo(it.startTm + 1, it.endTm,
                            it.name,it.aliasId,it.highlightName)
                    }
                }

                else -> mutableListOf()
            }
        } else {
            mutableListOf()
        }
    }

    /**
     * Only COLLECTION mode with a non-empty buildInfoList yields ranges, and each startTm is kept
     * unchanged.
     */
    private fun toCollectionList(info: AiBuildInfoList, cutMode: CutMode): List<ReplayRangeInfo> {
        return if (hasCollection(info, cutMode)) {
            info.buildInfoList.map {
                ReplayRangeInfo( it.startTm, it.endTm,
                    it.name,it.aliasId,it.highlightName)
            }
        } else {
            mutableListOf()
        }
    }

    companion object {
        /**
         * Each mode checks a different list: COLLECTION checks remoteList here, while
         * hasCollection checks buildInfoList. A null or other mode gives false.
         */
        fun hasKeyMoment(info: AiBuildInfoList, cutMode: CutMode?): Boolean {
            return when(cutMode) {
                CutMode.AI -> info.buildInfoList.isNotEmpty()

                CutMode.CLIENT -> info.patterns.isNotEmpty()

                CutMode.COLLECTION -> info.remoteList.isNotEmpty()

                else-> false
            }
        }

        /**
         * Any mode other than COLLECTION gives false.
         */
        fun hasCollection(info: AiBuildInfoList, cutMode: CutMode): Boolean {
            return when(cutMode) {
                CutMode.COLLECTION -> info.buildInfoList.isNotEmpty()

                else -> false
            }
        }
    }
}
