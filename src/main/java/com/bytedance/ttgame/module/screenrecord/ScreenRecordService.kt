/*
 * Exposes the screen-recording API. Most public methods pass their arguments unchanged to one of
 * four module services: IRecordService, IRecordProcessService, ISimpleProcessService or
 * IReplayShareService. Each service is looked up from ModuleManager on every call, and a fixed
 * fallback (false, -1, 0L, an empty string, an empty list or null) is returned when it is not
 * registered. Every override is bracketed by moduleApiMonitor enter and exit calls that carry its
 * Java-style signature. init wires ReplayManager with monitoring, logging, network and identity
 * callbacks backed by other SDK services. It then initialises the processing, sharing and
 * ShowMaker components on one shared Retrofit instance and registers a remote-settings listener.
 * prepare runs init before preparing a recording.
 */
package com.bytedance.ttgame.module.screenrecord

import android.app.Activity
import android.app.Application
import android.content.Context

import com.bytedance.game.showmaker.api.core.IMakerCoreService
import com.bytedance.game.showmaker.api.core.MakerInjectContainer
import com.bytedance.game.showmaker.api.core.MakerServiceManager
import com.bytedance.game.showmaker.api.core.model.MakerAuthType
import com.bytedance.game.showmaker.api.core.model.MakerConfig
import com.bytedance.game.showmaker.impl.core.ttnet.IMakerTTNetApi
import com.bytedance.game.showmaker.impl.core.ttnet.MakerNetTTNetImpl
import com.bytedance.game.showmaker.lib.common.MakerSettingsManager
import com.bytedance.game.showmaker.lib.common.helper.MakerGlobals
import com.bytedance.game.showmaker.lib.common.url.MakerUrlManager
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.ICoreInternalService
import com.bytedance.ttgame.main.internal.IGameSdkConfigService
import com.bytedance.ttgame.main.internal.cache.ICacheService
import com.bytedance.ttgame.main.internal.cache.IRemoteConfigListener
import com.bytedance.ttgame.main.internal.net.IRetrofit
import com.bytedance.ttgame.main.internal.net.IRetrofitService
import com.bytedance.ttgame.main.internal.sdkmonitor.ISdkMonitorLogService
import com.bytedance.ttgame.module.apimonitor.ModuleApiMonitor
import com.bytedance.ttgame.module.gpm.api.IGPMService
import com.bytedance.ttgame.module.loccom.api.ILocationCommonService
import com.bytedance.ttgame.module.screenrecord.api.DeleteVideoRecordCallback
import com.bytedance.ttgame.module.screenrecord.api.FetchMarketingCallback
import com.bytedance.ttgame.module.screenrecord.api.FuncType
import com.bytedance.ttgame.module.screenrecord.api.GetRecordVideoCallback
import com.bytedance.ttgame.module.screenrecord.api.ICalculateCacheCallback
import com.bytedance.ttgame.module.screenrecord.api.IDownloadMaterialCallback
import com.bytedance.ttgame.module.screenrecord.api.INeedUpdateCallback
import com.bytedance.ttgame.module.screenrecord.api.IProcessInjector
import com.bytedance.ttgame.module.screenrecord.api.IProgressCallback
import com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService
import com.bytedance.ttgame.module.screenrecord.api.IRecordService
import com.bytedance.ttgame.module.screenrecord.api.IReplayShareService
import com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService
import com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService
import com.bytedance.ttgame.module.screenrecord.api.IVEVideoEditorService
import com.bytedance.ttgame.module.screenrecord.api.IVideoDownloadHandler
import com.bytedance.ttgame.module.screenrecord.api.PostProcessCallback
import com.bytedance.ttgame.module.screenrecord.api.ProcessConfig
import com.bytedance.ttgame.module.screenrecord.api.QueryKeyMomentCallback
import com.bytedance.ttgame.module.screenrecord.api.RecordConfig
import com.bytedance.ttgame.module.screenrecord.api.ReplayGlobal
import com.bytedance.ttgame.module.screenrecord.api.ReplayRangeInfo
import com.bytedance.ttgame.module.screenrecord.api.SampleCutResultCallback
import com.bytedance.ttgame.module.screenrecord.api.SaveToServerCallback
import com.bytedance.ttgame.module.screenrecord.api.ScreenRecordCallback
import com.bytedance.ttgame.module.screenrecord.api.VideoFileInfo
import com.bytedance.ttgame.module.screenrecord.api.WebTrafficCallback
import com.bytedance.ttgame.module.screenrecord.lib.common.IAppLog
import com.bytedance.ttgame.module.screenrecord.lib.common.IGpmMonitor
import com.bytedance.ttgame.module.screenrecord.lib.common.IInnerReplayConfig
import com.bytedance.ttgame.module.screenrecord.lib.common.IMonitor
import com.bytedance.ttgame.module.screenrecord.lib.common.ReplayManager
import com.bytedance.ttgame.module.screenrecord.lib.common.StorageManager
import com.bytedance.ttgame.module.screenrecord.lib.common.settings.ScreenRecordSettings
import com.bytedance.ttgame.module.screenrecord.net.ttnetimpl.INetRetrofitApi
import com.bytedance.ttgame.module.screenrecord.net.ttnetimpl.NetApiRetrofitDelegateImpl
import com.bytedance.ttgame.module.screenrecord.net.ttnetimpl.NetInnerImpl
import com.bytedance.ttgame.module.share.api.callback.TTShareEventCallback
import com.bytedance.ttgame.sdk.module.core.internal.ChannelConstants

import org.json.JSONObject

import timber.log.Timber

/**
 * Keeps no state of its own apart from the monitor. Because services are fetched at call time
 * rather than cached, a service registered after this object exists is still reached, and one that
 * is missing at call time yields the method's fallback value without any error.
 */
class ScreenRecordService : IScreenRecordService {
    @JvmField
    val moduleApiMonitor = ModuleApiMonitor()

    /**
     * Asks IRecordService whether recording can run for this activity. When that service is not
     * registered the answer is false, the same as a negative answer from the service itself.
     */
    override fun isSupported(activity: Activity): Boolean {
        // Types are written as Java names, so Kotlin Boolean becomes "boolean" and Int becomes
        // "int". The exit call repeats the same six values so a monitor can match it to this
        // entry.
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:DEFAULT",
            "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
            "com.bytedance.ttgame.module.screenrecord.ScreenRecordService",
            "isSupported",
            arrayOf("android.app.Activity"),
            "boolean"
        )
        val returnValue = ModuleManager.getService(IRecordService::class.java)?.isSupported(activity) ?: false
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:DEFAULT",
            "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
            "com.bytedance.ttgame.module.screenrecord.ScreenRecordService",
            "isSupported",
            arrayOf("android.app.Activity"),
            "boolean"
        )
        return returnValue
    }

    /**
     * Detailed counterpart of isSupported. It returns IRecordService's integer result, or -1 when
     * that service is not registered.
     */
    override fun isSupportedDetail(activity: Activity): Int {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:DEFAULT",
            "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
            "com.bytedance.ttgame.module.screenrecord.ScreenRecordService",
            "isSupportedDetail",
            arrayOf("android.app.Activity"),
            "int"
        )
        val returnValue = ModuleManager.getService(IRecordService::class.java)?.isSupportedDetail(activity) ?: -1
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:DEFAULT",
            "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
            "com.bytedance.ttgame.module.screenrecord.ScreenRecordService",
            "isSupportedDetail",
            arrayOf("android.app.Activity"),
            "int"
        )
        return returnValue
    }

    /**
     * Returns the list from IRecordProcessService. When that service is absent it returns an
     * immutable empty list, and the callback is never handed on, so nothing is reported through
     * it.
     */
    override fun fetchLastPendingHighlightVideos(
        app: Application,
        callback: PostProcessCallback
    ): List<String> {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:DEFAULT",
            "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
            "com.bytedance.ttgame.module.screenrecord.ScreenRecordService",
            "fetchLastPendingHighlightVideos",
            arrayOf("android.app.Application", "com.bytedance.ttgame.module.screenrecord.api.PostProcessCallback"),
            "java.util.List"
        )
        // emptyList() is read-only, so a caller that casts the result to a mutable list and adds
        // to it fails in the fallback case.
        val returnValue = ModuleManager.getService(IRecordProcessService::class.java)?.fetchLastPendingHighlightVideos(app, callback) ?: emptyList()
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:DEFAULT",
            "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
            "com.bytedance.ttgame.module.screenrecord.ScreenRecordService",
            "fetchLastPendingHighlightVideos",
            arrayOf("android.app.Application", "com.bytedance.ttgame.module.screenrecord.api.PostProcessCallback"),
            "java.util.List"
        )
        return returnValue
    }

    /**
     * Runs init(activity) before IRecordService.prepare, so ReplayManager, the processing services
     * and ShowMaker are set up before a recording is prepared. An Activity is a Context, so the
     * same object serves as init's context. init is itself monitored, so its enter/exit pair
     * appears nested inside prepare's.
     */
    override fun prepare(activity: Activity, callback: ScreenRecordCallback) {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:DEFAULT",
            "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
            "com.bytedance.ttgame.module.screenrecord.ScreenRecordService",
            "prepare",
            arrayOf("android.app.Activity", "com.bytedance.ttgame.module.screenrecord.api.ScreenRecordCallback"),
            "void"
        )
        // Once ReplayManager.isInit() reports true, this call only records its monitor pair and
        // returns, so repeated prepare calls do not redo the setup.
        init(activity)
        // Reached even if init returned early, so preparation always gets the current activity and
        // callback.
        ModuleManager.getService(IRecordService::class.java)?.prepare(activity, callback)
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:DEFAULT",
            "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
            "com.bytedance.ttgame.module.screenrecord.ScreenRecordService",
            "prepare",
            arrayOf("android.app.Activity", "com.bytedance.ttgame.module.screenrecord.api.ScreenRecordCallback"),
            "void"
        )
    }

    /**
     * Returns the string produced by IRecordService for this config. When that service is absent
     * it returns an empty string, and the config is not used.
     */
    override fun startScreenRecord(config: RecordConfig): String {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:DEFAULT",
            "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
            "com.bytedance.ttgame.module.screenrecord.ScreenRecordService",
            "startScreenRecord",
            arrayOf("com.bytedance.ttgame.module.screenrecord.api.RecordConfig"),
            "java.lang.String"
        )
        val returnValue = ModuleManager.getService(IRecordService::class.java)?.startScreenRecord(config) ?: ""
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:DEFAULT",
            "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
            "com.bytedance.ttgame.module.screenrecord.ScreenRecordService",
            "startScreenRecord",
            arrayOf("com.bytedance.ttgame.module.screenrecord.api.RecordConfig"),
            "java.lang.String"
        )
        return returnValue
    }

    /**
     * Asks IRecordService for the current recording timestamp; 0L stands in when that service is
     * not registered.
     */
    override fun fetchCurrentRecordingTimestamp(): Long {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:DEFAULT",
            "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
            "com.bytedance.ttgame.module.screenrecord.ScreenRecordService",
            "fetchCurrentRecordingTimestamp",
            arrayOf(),
            "long"
        )
        val returnValue = ModuleManager.getService(IRecordService::class.java)?.fetchCurrentRecordingTimestamp() ?: 0L
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:DEFAULT",
            "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
            "com.bytedance.ttgame.module.screenrecord.ScreenRecordService",
            "fetchCurrentRecordingTimestamp",
            arrayOf(),
            "long"
        )
        return returnValue
    }

    /**
     * Stops through IRecordService. With no such service, only the two monitor calls happen.
     */
    override fun stopScreenRecord() {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:DEFAULT",
            "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
            "com.bytedance.ttgame.module.screenrecord.ScreenRecordService",
            "stopScreenRecord",
            arrayOf(),
            "void"
        )
        ModuleManager.getService(IRecordService::class.java)?.stopScreenRecord()
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:DEFAULT",
            "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
            "com.bytedance.ttgame.module.screenrecord.ScreenRecordService",
            "stopScreenRecord",
            arrayOf(),
            "void"
        )
    }

    /**
     * taskId and callback are nullable here and are passed through unchanged. Any null handling is
     * left to IRecordService. With no service, the callback is not handed on.
     */
    override fun getRecordSourceVideo(taskId: String?, callback: GetRecordVideoCallback?) {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:DEFAULT",
            "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
            "com.bytedance.ttgame.module.screenrecord.ScreenRecordService",
            "getRecordSourceVideo",
            arrayOf("java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.GetRecordVideoCallback"),
            "void"
        )
        ModuleManager.getService(IRecordService::class.java)?.getRecordSourceVideo(taskId, callback)
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:DEFAULT",
            "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
            "com.bytedance.ttgame.module.screenrecord.ScreenRecordService",
            "getRecordSourceVideo",
            arrayOf("java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.GetRecordVideoCallback"),
            "void"
        )
    }

    /**
     * Looks up the track id through IRecordProcessService, falling back to an empty string when
     * that service is absent.
     */
    override fun getReplayTrackIdForTask(taskId: String): String {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:DEFAULT",
            "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
            "com.bytedance.ttgame.module.screenrecord.ScreenRecordService",
            "getReplayTrackIdForTask",
            arrayOf("java.lang.String"),
            "java.lang.String"
        )
        val returnValue = ModuleManager.getService(IRecordProcessService::class.java)?.getReplayTrackIdForTask(taskId) ?: ""
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:DEFAULT",
            "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
            "com.bytedance.ttgame.module.screenrecord.ScreenRecordService",
            "getReplayTrackIdForTask",
            arrayOf("java.lang.String"),
            "java.lang.String"
        )
        return returnValue
    }

    /**
     * Forwards the task id, function type and traffic callback to IRecordProcessService. With no
     * such service, the callback is never passed on.
     */
    override fun getWebTraffic(taskId: String, funcType: FuncType, trafficCallback: WebTrafficCallback) {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:DEFAULT",
            "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
            "com.bytedance.ttgame.module.screenrecord.ScreenRecordService",
            "getWebTraffic",
            arrayOf("java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.FuncType", "com.bytedance.ttgame.module.screenrecord.api.WebTrafficCallback"),
            "void"
        )
        ModuleManager.getService(IRecordProcessService::class.java)?.getWebTraffic(taskId, funcType, trafficCallback)
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:DEFAULT",
            "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
            "com.bytedance.ttgame.module.screenrecord.ScreenRecordService",
            "getWebTraffic",
            arrayOf("java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.FuncType", "com.bytedance.ttgame.module.screenrecord.api.WebTrafficCallback"),
            "void"
        )
    }

    /**
     * Returns whatever string IRecordProcessService produces for this process config, or an empty
     * string when that service is not registered.
     */
    override fun generateHighlightTask(config: ProcessConfig): String {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:DEFAULT",
            "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
            "com.bytedance.ttgame.module.screenrecord.ScreenRecordService",
            "generateHighlightTask",
            arrayOf("com.bytedance.ttgame.module.screenrecord.api.ProcessConfig"),
            "java.lang.String"
        )
        val returnValue = ModuleManager.getService(IRecordProcessService::class.java)?.generateHighlightTask(config) ?: ""
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:DEFAULT",
            "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
            "com.bytedance.ttgame.module.screenrecord.ScreenRecordService",
            "generateHighlightTask",
            arrayOf("com.bytedance.ttgame.module.screenrecord.api.ProcessConfig"),
            "java.lang.String"
        )
        return returnValue
    }

    /**
     * The key-moment query is answered only through cb. With no IRecordProcessService the callback
     * is not passed on and nothing reports back.
     */
    override fun hasKeyMoment(taskId: String, cb: QueryKeyMomentCallback) {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:DEFAULT",
            "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
            "com.bytedance.ttgame.module.screenrecord.ScreenRecordService",
            "hasKeyMoment",
            arrayOf("java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.QueryKeyMomentCallback"),
            "void"
        )
        ModuleManager.getService(IRecordProcessService::class.java)?.hasKeyMoment(taskId, cb)
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:DEFAULT",
            "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
            "com.bytedance.ttgame.module.screenrecord.ScreenRecordService",
            "hasKeyMoment",
            arrayOf("java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.QueryKeyMomentCallback"),
            "void"
        )
    }

    /**
     * Starts post-processing for a recorded task through IRecordProcessService; the callback is
     * passed on unchanged.
     */
    override fun postRecordProcess(taskId: String, callback: PostProcessCallback) {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:DEFAULT",
            "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
            "com.bytedance.ttgame.module.screenrecord.ScreenRecordService",
            "postRecordProcess",
            arrayOf("java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.PostProcessCallback"),
            "void"
        )
        ModuleManager.getService(IRecordProcessService::class.java)?.postRecordProcess(taskId, callback)
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:DEFAULT",
            "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
            "com.bytedance.ttgame.module.screenrecord.ScreenRecordService",
            "postRecordProcess",
            arrayOf("java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.PostProcessCallback"),
            "void"
        )
    }

    /**
     * Returns false both when IRecordProcessService reports false and when that service is absent,
     * so the caller cannot tell the two apart from the result.
     */
    override fun pauseTaskWithId(taskId: String): Boolean {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:DEFAULT",
            "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
            "com.bytedance.ttgame.module.screenrecord.ScreenRecordService",
            "pauseTaskWithId",
            arrayOf("java.lang.String"),
            "boolean"
        )
        val returnValue = ModuleManager.getService(IRecordProcessService::class.java)?.pauseTaskWithId(taskId) ?: false
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:DEFAULT",
            "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
            "com.bytedance.ttgame.module.screenrecord.ScreenRecordService",
            "pauseTaskWithId",
            arrayOf("java.lang.String"),
            "boolean"
        )
        return returnValue
    }

    /**
     * Same fallback as pauseTaskWithId: false covers both a failed delete and a missing
     * IRecordProcessService.
     */
    override fun deleteTaskWithId(taskId: String): Boolean {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:DEFAULT",
            "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
            "com.bytedance.ttgame.module.screenrecord.ScreenRecordService",
            "deleteTaskWithId",
            arrayOf("java.lang.String"),
            "boolean"
        )
        val returnValue = ModuleManager.getService(IRecordProcessService::class.java)?.deleteTaskWithId(taskId) ?: false
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:DEFAULT",
            "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
            "com.bytedance.ttgame.module.screenrecord.ScreenRecordService",
            "deleteTaskWithId",
            arrayOf("java.lang.String"),
            "boolean"
        )
        return returnValue
    }

    /**
     * Same fallback as pauseTaskWithId: false covers both a failed resume and a missing
     * IRecordProcessService.
     */
    override fun resumeTaskWithId(taskId: String): Boolean {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:DEFAULT",
            "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
            "com.bytedance.ttgame.module.screenrecord.ScreenRecordService",
            "resumeTaskWithId",
            arrayOf("java.lang.String"),
            "boolean"
        )
        val returnValue = ModuleManager.getService(IRecordProcessService::class.java)?.resumeTaskWithId(taskId) ?: false
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:DEFAULT",
            "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
            "com.bytedance.ttgame.module.screenrecord.ScreenRecordService",
            "resumeTaskWithId",
            arrayOf("java.lang.String"),
            "boolean"
        )
        return returnValue
    }

    /**
     * Upload-to-server request for a task. The result comes back only through
     * saveToServerCallback, which is not invoked when IRecordProcessService is absent.
     */
    override fun saveToServer(taskId: String, saveToServerCallback: SaveToServerCallback) {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:DEFAULT",
            "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
            "com.bytedance.ttgame.module.screenrecord.ScreenRecordService",
            "saveToServer",
            arrayOf("java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.SaveToServerCallback"),
            "void"
        )
        ModuleManager.getService(IRecordProcessService::class.java)?.saveToServer(taskId, saveToServerCallback)
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:DEFAULT",
            "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
            "com.bytedance.ttgame.module.screenrecord.ScreenRecordService",
            "saveToServer",
            arrayOf("java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.SaveToServerCallback"),
            "void"
        )
    }

    /**
     * Routed to ISimpleProcessService, not IRecordProcessService. It returns that service's
     * string, or an empty string when it is missing.
     */
    override fun sampleProcessVideo(
        videoPath: String,
        ranges: List<ReplayRangeInfo>,
        sampleCutResultCallback: SampleCutResultCallback
    ): String {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:DEFAULT",
            "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
            "com.bytedance.ttgame.module.screenrecord.ScreenRecordService",
            "sampleProcessVideo",
            arrayOf(
                "java.lang.String",
                "java.util.List",
                "com.bytedance.ttgame.module.screenrecord.api.SampleCutResultCallback"
            ),
            "java.lang.String"
        )
        // toMutableList() hands the delegate a new list built from ranges. Anything the delegate
        // adds to or removes from that list does not change the caller's list.
        val returnValue = ModuleManager.getService(ISimpleProcessService::class.java)?.sampleProcessVideo(videoPath, ranges.toMutableList(), sampleCutResultCallback) ?: ""
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:DEFAULT",
            "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
            "com.bytedance.ttgame.module.screenrecord.ScreenRecordService",
            "sampleProcessVideo",
            arrayOf(
                "java.lang.String",
                "java.util.List",
                "com.bytedance.ttgame.module.screenrecord.api.SampleCutResultCallback"
            ),
            "java.lang.String"
        )
        return returnValue
    }

    /**
     * The params map and callback are forwarded unchanged to IRecordProcessService. No keys are
     * checked or added here.
     */
    override fun deleteVideoRecord(
        context: Context,
        params: Map<String, Any>,
        callback: DeleteVideoRecordCallback
    ) {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:DEFAULT",
            "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
            "com.bytedance.ttgame.module.screenrecord.ScreenRecordService",
            "deleteVideoRecord",
            arrayOf(
                "android.content.Context",
                "java.util.Map",
                "com.bytedance.ttgame.module.screenrecord.api.DeleteVideoRecordCallback"
            ),
            "void"
        )
        ModuleManager.getService(IRecordProcessService::class.java)?.deleteVideoRecord(context, params, callback)
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:DEFAULT",
            "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
            "com.bytedance.ttgame.module.screenrecord.ScreenRecordService",
            "deleteVideoRecord",
            arrayOf(
                "android.content.Context",
                "java.util.Map",
                "com.bytedance.ttgame.module.screenrecord.api.DeleteVideoRecordCallback"
            ),
            "void"
        )
    }

    /**
     * Forwards the video-list request with its params map unchanged. The result comes back only
     * through callback, which is not invoked when IRecordProcessService is absent.
     */
    override fun fetchUserVideoList(
        context: Context,
        params: Map<String, Any>,
        callback: FetchMarketingCallback
    ) {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:DEFAULT",
            "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
            "com.bytedance.ttgame.module.screenrecord.ScreenRecordService",
            "fetchUserVideoList",
            arrayOf(
                "android.content.Context",
                "java.util.Map",
                "com.bytedance.ttgame.module.screenrecord.api.FetchMarketingCallback"
            ),
            "void"
        )
        ModuleManager.getService(IRecordProcessService::class.java)?.fetchUserVideoList(context, params, callback)
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:DEFAULT",
            "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
            "com.bytedance.ttgame.module.screenrecord.ScreenRecordService",
            "fetchUserVideoList",
            arrayOf(
                "android.content.Context",
                "java.util.Map",
                "com.bytedance.ttgame.module.screenrecord.api.FetchMarketingCallback"
            ),
            "void"
        )
    }

    /**
     * Passes all eight arguments, in the same order, to IReplayShareService.shareVideo. The
     * monitor parameter list mirrors them, with serverId recorded as "int" and the nullable
     * hashTag as "java.util.ArrayList".
     */
    override fun shareVideo(
        activity: Activity,
        path: String,
        aid: String,
        shareId: String,
        serverId: Int,
        roleId: String,
        hashTag: ArrayList<String>?,
        callback: TTShareEventCallback
    ) {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:DEFAULT",
            "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
            "com.bytedance.ttgame.module.screenrecord.ScreenRecordService",
            "shareVideo",
            arrayOf(
                "android.app.Activity",
                "java.lang.String",
                "java.lang.String",
                "java.lang.String",
                "int",
                "java.lang.String",
                "java.util.ArrayList",
                "com.bytedance.ttgame.module.share.api.callback.TTShareEventCallback"
            ),
            "void"
        )
        ModuleManager.getService(IReplayShareService::class.java)?.shareVideo(
            activity,
            path,
            aid,
            shareId,
            serverId,
            roleId,
            hashTag,
            callback
        )
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:DEFAULT",
            "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
            "com.bytedance.ttgame.module.screenrecord.ScreenRecordService",
            "shareVideo",
            arrayOf(
                "android.app.Activity",
                "java.lang.String",
                "java.lang.String",
                "java.lang.String",
                "int",
                "java.lang.String",
                "java.util.ArrayList",
                "com.bytedance.ttgame.module.share.api.callback.TTShareEventCallback"
            ),
            "void"
        )
    }

    /**
     * Reports whether IReplayShareService enables the behind-the-scenes share path; false when
     * that service is absent.
     */
    override fun shareBehindEnable(): Boolean {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:DEFAULT",
            "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
            "com.bytedance.ttgame.module.screenrecord.ScreenRecordService",
            "shareBehindEnable",
            arrayOf(),
            "boolean"
        )
        val returnValue = ModuleManager.getService(IReplayShareService::class.java)?.shareBehindEnable() ?: false
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:DEFAULT",
            "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
            "com.bytedance.ttgame.module.screenrecord.ScreenRecordService",
            "shareBehindEnable",
            arrayOf(),
            "boolean"
        )
        return returnValue
    }

    /**
     * Ten-argument variant of shareVideo that adds text and withAnchor. Nullable text and hashTag
     * are passed on as they are.
     */
    override fun shareVideoBehind(
        activity: Activity,
        path: String,
        aid: String,
        shareId: String,
        serverId: Int,
        roleId: String,
        text: String?,
        hashTag: ArrayList<String>?,
        withAnchor: Boolean,
        callback: TTShareEventCallback
    ) {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:DEFAULT",
            "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
            "com.bytedance.ttgame.module.screenrecord.ScreenRecordService",
            "shareVideoBehind",
            arrayOf(
                "android.app.Activity",
                "java.lang.String",
                "java.lang.String",
                "java.lang.String",
                "int",
                "java.lang.String",
                "java.lang.String",
                "java.util.ArrayList",
                "boolean",
                "com.bytedance.ttgame.module.share.api.callback.TTShareEventCallback"
            ),
            "void"
        )
        ModuleManager.getService(IReplayShareService::class.java)?.shareVideoBehind(
            activity, path, aid, shareId, serverId, roleId, text, hashTag, withAnchor, callback
        )
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:DEFAULT",
            "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
            "com.bytedance.ttgame.module.screenrecord.ScreenRecordService",
            "shareVideoBehind",
            arrayOf(
                "android.app.Activity",
                "java.lang.String",
                "java.lang.String",
                "java.lang.String",
                "int",
                "java.lang.String",
                "java.lang.String",
                "java.util.ArrayList",
                "boolean",
                "com.bytedance.ttgame.module.share.api.callback.TTShareEventCallback"
            ),
            "void"
        )
    }

    /**
     * Unlike most other methods here, this has no fallback: it returns null when
     * IRecordProcessService is absent, and otherwise whatever that service returns, which may also
     * be null.
     */
    override fun obtainDownloadHandler(app: Application, videoFileInfo: VideoFileInfo): IVideoDownloadHandler? {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:DEFAULT",
            "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
            "com.bytedance.ttgame.module.screenrecord.ScreenRecordService",
            "obtainDownloadHandler",
            arrayOf(
                "android.app.Application",
                "com.bytedance.ttgame.module.screenrecord.api.VideoFileInfo"
            ),
            "com.bytedance.ttgame.module.screenrecord.api.IVideoDownloadHandler"
        )
        val returnValue = ModuleManager.getService(IRecordProcessService::class.java)?.obtainDownloadHandler(app, videoFileInfo)
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:DEFAULT",
            "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
            "com.bytedance.ttgame.module.screenrecord.ScreenRecordService",
            "obtainDownloadHandler",
            arrayOf(
                "android.app.Application",
                "com.bytedance.ttgame.module.screenrecord.api.VideoFileInfo"
            ),
            "com.bytedance.ttgame.module.screenrecord.api.IVideoDownloadHandler"
        )
        return returnValue
    }

    /**
     * taskId may be null and is passed on unchanged. Progress is reported only through callback.
     */
    override fun queryVideoProgress(taskId: String?, callback: IProgressCallback) {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:DEFAULT",
            "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
            "com.bytedance.ttgame.module.screenrecord.ScreenRecordService",
            "queryVideoProgress",
            arrayOf("java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.IProgressCallback"),
            "void"
        )
        ModuleManager.getService(IRecordProcessService::class.java)?.queryVideoProgress(taskId, callback)
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:DEFAULT",
            "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
            "com.bytedance.ttgame.module.screenrecord.ScreenRecordService",
            "queryVideoProgress",
            arrayOf("java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.IProgressCallback"),
            "void"
        )
    }

    /**
     * Deletion is delegated to IRecordProcessService, so this method itself never touches the file
     * system. false when that service is absent.
     */
    override fun deleteLocalFile(path: String): Boolean {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:DEFAULT",
            "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
            "com.bytedance.ttgame.module.screenrecord.ScreenRecordService",
            "deleteLocalFile",
            arrayOf("java.lang.String"),
            "boolean"
        )
        val returnValue = ModuleManager.getService(IRecordProcessService::class.java)?.deleteLocalFile(path) ?: false
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:DEFAULT",
            "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
            "com.bytedance.ttgame.module.screenrecord.ScreenRecordService",
            "deleteLocalFile",
            arrayOf("java.lang.String"),
            "boolean"
        )
        return returnValue
    }

    /**
     * maxSpeed is passed on without any range check. false means either a rejection by
     * IRecordProcessService or that the service is absent.
     */
    override fun setUploadMaxSpeed(maxSpeed: Int, taskId: String): Boolean {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:DEFAULT",
            "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
            "com.bytedance.ttgame.module.screenrecord.ScreenRecordService",
            "setUploadMaxSpeed",
            arrayOf("int", "java.lang.String"),
            "boolean"
        )
        val returnValue = ModuleManager.getService(IRecordProcessService::class.java)?.setUploadMaxSpeed(maxSpeed, taskId) ?: false
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:DEFAULT",
            "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
            "com.bytedance.ttgame.module.screenrecord.ScreenRecordService",
            "setUploadMaxSpeed",
            arrayOf("int", "java.lang.String"),
            "boolean"
        )
        return returnValue
    }

    /**
     * Asks IRecordService whether inner recording is supported; false when it is absent.
     */
    override fun isSupportInnerRecord(): Boolean {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:DEFAULT",
            "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
            "com.bytedance.ttgame.module.screenrecord.ScreenRecordService",
            "isSupportInnerRecord",
            arrayOf(),
            "boolean"
        )
        val returnValue = ModuleManager.getService(IRecordService::class.java)?.isSupportInnerRecord() ?: false
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:DEFAULT",
            "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
            "com.bytedance.ttgame.module.screenrecord.ScreenRecordService",
            "isSupportInnerRecord",
            arrayOf(),
            "boolean"
        )
        return returnValue
    }

    /**
     * Sets up the replay stack once. It gives ReplayManager monitor, app-log and GPM adapters,
     * identity getters and a network layer built on a new Retrofit. It then initialises the share,
     * processing and simple-processing services with the same Retrofit, registers the settings
     * listener, installs the location injector and finally initialises ShowMaker. ShowMaker comes
     * last because it reads ReplayManager fields that the earlier steps fill in.
     */
    override fun init(context: Context) {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:DEFAULT",
            "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
            "com.bytedance.ttgame.module.screenrecord.ScreenRecordService",
            "init",
            arrayOf("android.content.Context"),
            "void"
        )
        // Early return for an already initialised ReplayManager. The exit call is repeated here
        // because returning skips the one at the end of the method, and the enter/exit pair would
        // otherwise be left unmatched.
        if (ReplayManager.isInit()) {
            moduleApiMonitor.onApiExit(
                "screenrecord:impl:DEFAULT",
                "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
                "com.bytedance.ttgame.module.screenrecord.ScreenRecordService",
                "init",
                arrayOf("android.content.Context"),
                "void"
            )
            return
        }
        val isCn = "i18n" == "cn"
        // Must be set before initShowMaker, which copies this field into MakerGlobals.sdkVersion.
        ReplayManager.REPLAY_SDK_VERSION = "3.20.5.0"
        Timber.tag("screenrecord-debug").d("ScreenRecordService init")

        // Sends each monitor event to both ICoreInternalService and ISdkMonitorLogService with the
        // same four arguments. Each target is skipped on its own when it is not registered.
        val monitor = object : IMonitor {
            override fun monitorEvent(
                event: String?,
                params: JSONObject?,
                metrics: JSONObject?,
                categories: JSONObject?,
            ) {
                // Called each time an event arrives, so a service registered after init still
                // receives later events.
                ModuleManager.getService(ICoreInternalService::class.java)
                    ?.monitorEvent(event, params, metrics, categories)
                ModuleManager.getService(ISdkMonitorLogService::class.java)
                    ?.monitorEvent(event, params, metrics, categories)
            }
        }
        // sendLog goes to ICoreInternalService.sendLog. sendLogV1 goes to recordMiscLog and uses
        // the context given to init, which this object keeps for as long as it is referenced.
        val applog = object : IAppLog {
            override fun sendLog(flag: Boolean, eventName: String?, data: JSONObject?) {
                ModuleManager.getService(ICoreInternalService::class.java)?.sendLog(flag, eventName, data)
            }

            override fun sendLogV1(eventName: String?, data: JSONObject?) {
                ModuleManager.getService(ICoreInternalService::class.java)?.recordMiscLog(context, eventName, data)
            }

        }
        // The same object is also passed to ReplayManager.init below.
        ReplayManager.sTeaReporter = applog

        // Each GPM call is wrapped in try/catch on Throwable. Any error from the GPM service,
        // including a missing method or class, is logged under the screenrecord-debug tag and
        // swallowed instead of reaching the replay code that called it.
        val gpmMonitor = object : IGpmMonitor {
            override fun logSceneStart(scene: String?, name: String?, params: Map<String, Any>?) {
                try {
                    ModuleManager.getService(IGPMService::class.java)?.logSceneStart(scene, name, params)
                } catch (e: Throwable) {
                    Timber.tag("screenrecord-debug").d("error")
                    Timber.tag("screenrecord-debug").e(e)
                }
            }

            override fun logSceneInfo(scene: String?, name: String?, info: String?, type: Int) {
                try {
                    ModuleManager.getService(IGPMService::class.java)?.logSceneInfo(scene, name, info, type)
                } catch (e: Throwable) {
                    Timber.tag("screenrecord-debug").d("error")
                    Timber.tag("screenrecord-debug").e(e)
                }
            }

            override fun logSceneEnd(scene: String?, name: String?, result: Boolean) {
                try {
                    ModuleManager.getService(IGPMService::class.java)?.logSceneEnd(scene, name, result)
                } catch (e: Throwable) {
                    Timber.tag("screenrecord-debug").d("error")
                    Timber.tag("screenrecord-debug").e(e)
                }
            }
        }

        // Optional overrides from the SDK raw config's "screen_record" entry. Any exception here,
        // from parsing or from the null check below, is printed and the current ReplayManager
        // values are kept.
        try {
            // optString also returns a nested JSON object as its JSON text. The entry therefore
            // works whether it is stored as a string or as an object, since JSONObject parses that
            // text back.
            val screenRecordJson =
                ModuleManager.getService(ICoreInternalService::class.java)?.sdkConfig?.rawConfig?.optString(
                    "screen_record",
                    ""
                )
            // If ICoreInternalService, its sdkConfig or rawConfig is null, screenRecordJson is
            // null. null differs from "", so the !! below throws a NullPointerException, which the
            // catch handles, leaving the defaults in place.
            if (screenRecordJson != "") {
                val screenRecordConfig = JSONObject(screenRecordJson!!)
                // Each key falls back to the field's current value. For example,
                // {"mainProcessName":"p"} changes mainProcessName to "p" but leaves soLoaderName
                // as it was, including any value set earlier through setLibLoaderClassName.
                ReplayManager.mainProcessName = screenRecordConfig.optString(
                    "mainProcessName",
                    ReplayManager.mainProcessName
                )
                ReplayManager.soLoaderName = screenRecordConfig.optString(
                    "libLoaderClassName",
                    ReplayManager.soLoaderName
                )
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        // Precondition: IRetrofitService must be registered. The !! throws outside any try before
        // ReplayManager.init runs, so the replay stack then stays uninitialised.
        val retrofitService = ModuleManager.getService(IRetrofitService::class.java)!!
        // This single Retrofit, aimed at the GSDK server URL, is shared by NetInnerImpl, the share
        // service, the processing delegate and ShowMaker's network layer.
        val retrofit = retrofitService.createNewRetrofit(ChannelConstants.GSDK_SERVER_URL)
        // Every property is a getter that reads the services again on each access, so
        // ReplayManager sees current identity values rather than a copy taken at init time.
        ReplayManager.innerConfig = object : IInnerReplayConfig {
            override val sdkOpenId: String get() {
                // Empty string when IGameSdkConfigService or its uniqueId is missing.
                return ModuleManager.getService(IGameSdkConfigService::class.java)?.uniqueId ?: ""
            }

            override val region: Int get() {
                // Region comes from ICoreInternalService's sdkConfig. 10 is used when the service,
                // its config or serverRegion is null.
                return ModuleManager.getService(ICoreInternalService::class.java)?.sdkConfig?.serverRegion
                    ?: 10
            }

            override val host: String get() {
                return ChannelConstants.GSDK_SERVER_URL
            }

            override val deviceId: String get() {
                // Empty string when ICoreInternalService or its deviceId is unavailable.
                return ModuleManager.getService(ICoreInternalService::class.java)?.deviceId ?: ""
            }

            override val roleId: String get() {
                // Prefers the role id from IGameSdkConfigService. An empty or missing one falls
                // back to ReplayGlobal's roleId, which is returned as it is, even if it is empty
                // too.
                val roleId = ModuleManager.getService(IGameSdkConfigService::class.java)?.roleId ?: ""
                return if (roleId.isNotEmpty()) roleId else ReplayGlobal.getInstance().roleId
            }

            // For example, "1001" becomes 1001. A non-numeric id such as "abc" throws inside
            // toInt, is caught, and leaves result at 0. A result of 0, whether from "0", from a
            // parse failure or from a missing service, is replaced by ReplayGlobal's serverId.
            override val serverId: Int get() {
                var result = 0
                try {
                    val service = ModuleManager.getService(IGameSdkConfigService::class.java)
                    result = service?.serverId?.toInt() ?: 0
                } catch (e: java.lang.Exception) {
                    // a non-numeric server id falls back to the global one below
                }
                if (result == 0) {
                    result = ReplayGlobal.getInstance().serverId
                }
                return result
            }
        }
        // Set before ReplayManager.init so the value is already in place during that call.
        ReplayManager.authType = 0
        // The debug flag defaults to false and appId to an empty string when ICoreInternalService
        // or its sdkConfig is unavailable. NetInnerImpl wraps the shared Retrofit as the replay
        // network layer.
        ReplayManager.init(context,
            ModuleManager.getService(ICoreInternalService::class.java)?.isDebug ?: false,
            ModuleManager.getService(ICoreInternalService::class.java)?.sdkConfig?.appId ?: "",
            monitor,
            applog,
            gpmMonitor,
            NetInnerImpl(retrofit))

        (ModuleManager.getService(IReplayShareService::class.java) as ReplayShareService?)?.init(retrofit)

        // The same retrofit already given to NetInnerImpl and the share service is turned into an
        // INetRetrofitApi proxy. The proxy is wrapped for IRecordProcessService.
        val netRetrofit = retrofit.create(INetRetrofitApi::class.java)
        val retrofitDelegate = NetApiRetrofitDelegateImpl(netRetrofit)
        // The editor service may be null and is passed as it is. A new ReplayDownloadService is
        // created for each init that gets this far, which the isInit guard limits after the first
        // successful run.
        ModuleManager.getService(IRecordProcessService::class.java)?.init(
            context,
            retrofitDelegate,
            ModuleManager.getService(IVEVideoEditorService::class.java),
            ReplayDownloadService()
        )

        // Simple processing only needs the context; it is skipped when ISimpleProcessService is
        // absent.
        ModuleManager.getService(ISimpleProcessService::class.java)?.init(context)

        // Reads ReplayManager.debug after ReplayManager.init has run, so it picks up whatever that
        // call left in the field.
        ModuleManager.getService(ISimpleProcessService::class.java)?.setDebug(ReplayManager.debug)

        //更新配置
        requestSettings(context)

        // Gives the processing service a way to get a country code. The injector runs only when
        // the processing service calls it, not during init.
        ModuleManager.getService(IRecordProcessService::class.java)?.setInjector(object : IProcessInjector {
            override fun getCountryCodeByIpSync(): String? {
                // Looked up on each call, so a location service registered after init is still
                // used.
                val iLocationCommonService = ModuleManager.getService(ILocationCommonService::class.java)
                // A cached location from getLocationInfo is tried first. Only when that yields
                // null does the code call getLocationByIpSync. Either step yields null when
                // ILocationCommonService is absent, and then the method returns null.
                var location = iLocationCommonService?.getLocationInfo(context)
                if (location == null) {
                    location = iLocationCommonService?.getLocationByIpSync(context)
                }
                Timber.tag("screenrecord-debug").d("ILocationCommonService location?.countryCode: ${location?.countryCode}")
                return location?.countryCode
            }
        })

        // innerConfig was assigned above in this same call, so the !! cannot fail here. ShowMaker
        // goes last because it reads ReplayManager.context, appId, mainProcessName, debug and
        // isSandbox after ReplayManager.init.
        initShowMaker(ReplayManager.innerConfig!!, retrofit)

        moduleApiMonitor.onApiExit(
            "screenrecord:impl:DEFAULT",
            "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
            "com.bytedance.ttgame.module.screenrecord.ScreenRecordService",
            "init",
            arrayOf("android.content.Context"),
            "void"
        )
    }

    /**
     * Registers a listener for the "gsdk_screenrecord" remote settings. Nothing is applied when
     * this method runs; the settings take effect only when the cache service calls onUpdate. With
     * no ICacheService, the listener is never registered.
     */
    private fun requestSettings(context: Context) {
        val SETTINGS_ID = "gsdk_screenrecord"
        ModuleManager.getService(ICacheService::class.java)?.addRemoteUpdateListener(SETTINGS_ID,
            object : IRemoteConfigListener {
                // Runs on each remote update. The steps run in order: pass the settings to
                // ShowMaker, persist them, load them into ScreenRecordSettings, then persist the
                // realtime-audio flag derived from them.
                override fun onUpdate() {
                    try {
                        // Missing settings, or a missing ICacheService, become an empty
                        // JSONObject. The update then still runs with no keys instead of stopping.
                        val screenrecordSettings = ModuleManager.getService(ICacheService::class.java)?.optJsonObject(
                            SETTINGS_ID) ?: JSONObject()
                        // An exception in any step skips the remaining steps. For example, a
                        // failure inside ScreenRecordSettings.init leaves the audio flag from the
                        // previous update in storage.
                        MakerSettingsManager.onSettingsUpdated(screenrecordSettings)
                        val settings = screenrecordSettings.toString()
                        // Stores the JSON text in shared preferences through StorageManager, so
                        // the last settings survive a restart even before the next update arrives.
                        StorageManager.saveSpSettings(context, settings)
                        ScreenRecordSettings.init(screenrecordSettings)
                        // This stored flag is what enableAudioRealTime later reads, so that method
                        // reflects the most recent update that got this far.
                        StorageManager.saveAudioRealTime(context, ScreenRecordSettings.optAudioRealTime())
                        Timber.tag("screenrecord-debug").d("onUpdate, screenrecordSettings = $screenrecordSettings")
                    } catch (e: Throwable) {
                        // Catches Throwable, not only JSON errors, so no failure in the steps
                        // above escapes onUpdate.
                        Util.errorLog("catch JSONException, error message is ${e.message}")
                    } finally {
                        // Runs in finally, so useGPMDomain is refreshed even when the steps above
                        // threw. It defaults to true when the key or ICacheService is missing.
                        ReplayManager.useGPMDomain = ModuleManager.getService(ICacheService::class.java)?.optBoolean("monitor_domain_switch", true) ?: true
                    }
                }
            })
    }

    /**
     * Builds the ShowMaker configuration from ReplayManager and the replay config, gives ShowMaker
     * a TTNet network layer on the shared Retrofit, and starts its core service with GSDK
     * authentication.
     */
    private fun initShowMaker(config: IInnerReplayConfig, retrofit: IRetrofit) {
        // Copies the replay version set at the start of init, so both report the same SDK version.
        MakerGlobals.sdkVersion = ReplayManager.REPLAY_SDK_VERSION
        // The config getters are read once here, so MakerConfig holds a snapshot of region,
        // device, open id, server and role. Unlike ReplayManager, it does not see later changes to
        // those values.
        val makerConfig = MakerConfig(
            ReplayManager.context,
            ReplayManager.appId,
            config.region,
            config.deviceId,
            config.sdkOpenId,
            config.serverId,
            config.roleId
        ).apply {
            // ShowMaker gets the ShowMakerLibLoader class name, not ReplayManager.soLoaderName, so
            // setLibLoaderClassName and the libLoaderClassName config key do not affect it.
            libLoaderName = ShowMakerLibLoader::class.java.name
            mainProcessName = ReplayManager.mainProcessName
        }

        // If creating the Maker API proxy or setting the net layer throws, the error is printed
        // and setup continues with the host, flags and core init below.
        try {
            MakerInjectContainer.setMakerNet(MakerNetTTNetImpl().apply {
                setRetrofit(retrofit.create(IMakerTTNetApi::class.java))
            })
        } catch (e: Throwable) {
            e.printStackTrace()
        }

        // Points ShowMaker URLs at the same GSDK server URL that the shared Retrofit uses.
        MakerUrlManager.setGSDKHost(ChannelConstants.GSDK_SERVER_URL)

        // Debug and sandbox are set before initByGSDK, so the core service already has them when
        // it starts.
        MakerServiceManager.setDebug(ReplayManager.debug)
        MakerServiceManager.setSandbox(ReplayManager.isSandbox)
        // Skipped silently when ShowMaker has no IMakerCoreService, leaving ShowMaker
        // uninitialised while the rest of init completes.
        MakerServiceManager.getService(IMakerCoreService::class.java)
            ?.initByGSDK(makerConfig, MakerAuthType.AUTH_TYPE_GSDK, false)
    }

    /**
     * Asks IRecordProcessService whether an update is needed; the answer arrives only through
     * callback.
     */
    override fun requestNeedUpdate(callback: INeedUpdateCallback) {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:DEFAULT",
            "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
            "com.bytedance.ttgame.module.screenrecord.ScreenRecordService",
            "requestNeedUpdate",
            arrayOf("com.bytedance.ttgame.module.screenrecord.api.INeedUpdateCallback"),
            "void"
        )
        // With no IRecordProcessService the callback is not passed on, so the caller receives no
        // answer.
        ModuleManager.getService(IRecordProcessService::class.java)?.requestNeedUpdate(callback)
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:DEFAULT",
            "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
            "com.bytedance.ttgame.module.screenrecord.ScreenRecordService",
            "requestNeedUpdate",
            arrayOf("com.bytedance.ttgame.module.screenrecord.api.INeedUpdateCallback"),
            "void"
        )
    }

    /**
     * Starts the material download through IRecordProcessService; progress and result come only
     * through callback.
     */
    override fun downloadMaterial(callback: IDownloadMaterialCallback) {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:DEFAULT",
            "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
            "com.bytedance.ttgame.module.screenrecord.ScreenRecordService",
            "downloadMaterial",
            arrayOf("com.bytedance.ttgame.module.screenrecord.api.IDownloadMaterialCallback"),
            "void"
        )
        ModuleManager.getService(IRecordProcessService::class.java)?.downloadMaterial(callback)
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:DEFAULT",
            "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
            "com.bytedance.ttgame.module.screenrecord.ScreenRecordService",
            "downloadMaterial",
            arrayOf("com.bytedance.ttgame.module.screenrecord.api.IDownloadMaterialCallback"),
            "void"
        )
    }

    /**
     * Clearing is entirely delegated to IRecordProcessService; with no such service, only the
     * monitor calls happen.
     */
    override fun clearCache() {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:DEFAULT",
            "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
            "com.bytedance.ttgame.module.screenrecord.ScreenRecordService",
            "clearCache",
            arrayOf(),
            "void"
        )
        ModuleManager.getService(IRecordProcessService::class.java)?.clearCache()
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:DEFAULT",
            "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
            "com.bytedance.ttgame.module.screenrecord.ScreenRecordService",
            "clearCache",
            arrayOf(),
            "void"
        )
    }

    /**
     * The size is delivered through callback, which is not invoked when IRecordProcessService is
     * absent.
     */
    override fun calculateCacheSize(callback: ICalculateCacheCallback) {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:DEFAULT",
            "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
            "com.bytedance.ttgame.module.screenrecord.ScreenRecordService",
            "calculateCacheSize",
            arrayOf("com.bytedance.ttgame.module.screenrecord.api.ICalculateCacheCallback"),
            "void"
        )
        ModuleManager.getService(IRecordProcessService::class.java)?.calculateCacheSize(callback)
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:DEFAULT",
            "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
            "com.bytedance.ttgame.module.screenrecord.ScreenRecordService",
            "calculateCacheSize",
            arrayOf("com.bytedance.ttgame.module.screenrecord.api.ICalculateCacheCallback"),
            "void"
        )
    }

    /**
     * Reads the realtime-audio flag that the settings listener stored, not a live service, so it
     * works without IRecordService. Before any settings update, the result is whatever
     * StorageManager.optAudioRealTime returns for a missing value.
     */
    override fun enableAudioRealTime(context: Context): Boolean {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:DEFAULT",
            "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
            "com.bytedance.ttgame.module.screenrecord.ScreenRecordService",
            "enableAudioRealTime",
            arrayOf("android.content.Context"),
            "boolean"
        )
        val returnValue = StorageManager.optAudioRealTime(context)
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:DEFAULT",
            "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
            "com.bytedance.ttgame.module.screenrecord.ScreenRecordService",
            "enableAudioRealTime",
            arrayOf("android.content.Context"),
            "boolean"
        )
        return returnValue
    }

    /**
     * context is not used. The answer comes from IRecordService.isSupportAudioInnerRecord, or
     * false when that service is absent.
     */
    override fun isAudioHookEnable(context: Context): Boolean {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:DEFAULT",
            "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
            "com.bytedance.ttgame.module.screenrecord.ScreenRecordService",
            "isAudioHookEnable",
            arrayOf("android.content.Context"),
            "boolean"
        )
        val returnValue = ModuleManager.getService(IRecordService::class.java)?.isSupportAudioInnerRecord() ?: false
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:DEFAULT",
            "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
            "com.bytedance.ttgame.module.screenrecord.ScreenRecordService",
            "isAudioHookEnable",
            arrayOf("android.content.Context"),
            "boolean"
        )
        return returnValue
    }

    /**
     * Sets the loader class name that ReplayManager uses. If this runs before init, a
     * "libLoaderClassName" key in the screen_record config overrides it; without that key, init
     * keeps this value as its default.
     */
    override fun setLibLoaderClassName(loaderClassName: String) {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:DEFAULT",
            "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
            "com.bytedance.ttgame.module.screenrecord.ScreenRecordService",
            "setLibLoaderClassName",
            arrayOf("java.lang.String"),
            "void"
        )
        // Writes the field directly, without checking the name or whether init has already run.
        ReplayManager.soLoaderName = loaderClassName
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:DEFAULT",
            "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
            "com.bytedance.ttgame.module.screenrecord.ScreenRecordService",
            "setLibLoaderClassName",
            arrayOf("java.lang.String"),
            "void"
        )
    }
}
