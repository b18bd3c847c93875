/*
 * Forwards every IRecordProcessService call to one RecordProcessService instance, so that
 * instance's moduleApiMonitor can observe each call. Each override follows the same steps: it
 * reports entry with onProxyApiEnter, calls the same-named method on the delegate with the
 * arguments unchanged, reports exit with onProxyApiExit, and then returns whatever the delegate
 * returned. In each method the enter and exit calls take identical arguments: a module tag, the
 * interface name, the implementing class name, the method name, the JVM parameter type names and
 * the JVM return type name. The wrapper keeps no state other than the delegate, and it does not
 * enforce any order of calls between API methods.
 */
package com.bytedance.ttgame.module.screenrecord.process

import android.app.Application
import android.content.Context
import android.text.TextUtils
import com.bytedance.ttgame.module.apimonitor.ModuleApiMonitor
import com.bytedance.ttgame.module.screenrecord.HighlightManager
import com.bytedance.ttgame.module.screenrecord.IProcessTask
import com.bytedance.ttgame.module.screenrecord.InnerVideoFileInfo
import com.bytedance.ttgame.module.screenrecord.NetCommonError
import com.bytedance.ttgame.module.screenrecord.PostProcessError
import com.bytedance.ttgame.module.screenrecord.PostProcessException
import com.bytedance.ttgame.module.screenrecord.ProgressResult
import com.bytedance.ttgame.module.screenrecord.Util
import com.bytedance.ttgame.module.screenrecord.WrapperGSDKError
import com.bytedance.ttgame.module.screenrecord.api.AudioEngineType
import com.bytedance.ttgame.module.screenrecord.api.Config
import com.bytedance.ttgame.module.screenrecord.api.CutMode
import com.bytedance.ttgame.module.screenrecord.api.DeleteVideoRecordCallback
import com.bytedance.ttgame.module.screenrecord.api.FetchMarketingCallback
import com.bytedance.ttgame.module.screenrecord.api.FetchOtherVideoCallback
import com.bytedance.ttgame.module.screenrecord.api.FetchVideoListCallback
import com.bytedance.ttgame.module.screenrecord.api.FuncType
import com.bytedance.ttgame.module.screenrecord.api.GenerateHighLightCoverListener
import com.bytedance.ttgame.module.screenrecord.api.ICalculateCacheCallback
import com.bytedance.ttgame.module.screenrecord.api.IDownloadMaterialCallback
import com.bytedance.ttgame.module.screenrecord.api.INeedUpdateCallback
import com.bytedance.ttgame.module.screenrecord.api.IProcessInjector
import com.bytedance.ttgame.module.screenrecord.api.IProgressCallback
import com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService
import com.bytedance.ttgame.module.screenrecord.api.IReplayDownloadService
import com.bytedance.ttgame.module.screenrecord.api.IVEVideoEditorService
import com.bytedance.ttgame.module.screenrecord.api.IVideoDownloadHandler
import com.bytedance.ttgame.module.screenrecord.api.PostProcessCallback
import com.bytedance.ttgame.module.screenrecord.api.PostProcessResult
import com.bytedance.ttgame.module.screenrecord.api.ProcessConfig
import com.bytedance.ttgame.module.screenrecord.api.QueryCollectionCallback
import com.bytedance.ttgame.module.screenrecord.api.QueryKeyMomentCallback
import com.bytedance.ttgame.module.screenrecord.api.QueryPictureListCallback
import com.bytedance.ttgame.module.screenrecord.api.QueryShareInfoCallback
import com.bytedance.ttgame.module.screenrecord.api.SaveToServerCallback
import com.bytedance.ttgame.module.screenrecord.api.SaveToServerResult
import com.bytedance.ttgame.module.screenrecord.api.TokenInvalidCallback
import com.bytedance.ttgame.module.screenrecord.api.VideoFileInfo
import com.bytedance.ttgame.module.screenrecord.api.VideoInfo
import com.bytedance.ttgame.module.screenrecord.api.VideoInfoData
import com.bytedance.ttgame.module.screenrecord.api.WebTrafficCallback
import com.bytedance.ttgame.module.screenrecord.api.common.ILibraryLoader
import com.bytedance.ttgame.module.screenrecord.download.DownloadWrapper
import com.bytedance.ttgame.module.screenrecord.lib.common.ReplayManager
import com.bytedance.ttgame.module.screenrecord.lib.common.StorageManager
import com.bytedance.ttgame.module.screenrecord.lib.common.settings.ScreenRecordSettings
import com.bytedance.ttgame.module.screenrecord.net.INetApi
import com.bytedance.ttgame.module.screenrecord.net.NetApiDefaultImpl
import com.bytedance.ttgame.module.screenrecord.net.ShareInfoResponseData
import com.bytedance.ttgame.module.screenrecord.net.VideoNet
import com.bytedance.ttgame.module.screenrecord.task.IHighlightProcessTask
import com.bytedance.ttgame.module.screenrecord.task.PictureProcessTask
import com.ss.ttuploader.TTLibraryLoaderProxy
import com.ss.ttuploader.TTUploadUtil
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import kotlin.jvm.internal.Ref
import org.json.JSONObject
import timber.log.Timber

/**
 * Wraps RecordProcessService and reports every interface call to its moduleApiMonitor on entry and
 * exit (the pattern of Proxy__ReplayDownloadService).
 */
class Proxy__RecordProcessService : IRecordProcessService {
    /**
     * This is the only delegate, created with its no-argument constructor when the wrapper is
     * built. Every override and getProxy use this same instance, so any state the delegate keeps
     * from one call is visible to the next, whichever path made the call. The monitor is read from
     * the delegate on every call, not cached here.
     */
    private val proxy = RecordProcessService()

    /** Calls on the returned instance bypass the monitor events. */
    fun getProxy(): RecordProcessService = proxy

    /**
     * Both indieInit and init only forward their arguments. The wrapper does not check that either
     * one ran before the other methods are called. netApi and veService are typed Any?, so their
     * descriptors read "java.lang.Object", and nulls pass straight through to the delegate.
     */
    override fun indieInit(context: Context, netApi: Any?, veService: Any?) {
        // The monitor arguments, in order, are: the module tag "screenrecord:impl:process", the
        // fully qualified interface, the fully qualified implementing class, the method name, the
        // parameter type names in declaration order, and the return type name. The names are JVM
        // erasures, not Kotlin types: Any? becomes "java.lang.Object" and Unit becomes "void".
        // When a parameter is added, removed or retyped, this array and the one in the exit call
        // must be edited together.
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:process", "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService", "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService", "indieInit", arrayOf("android.content.Context", "java.lang.Object", "java.lang.Object"), "void")
        // For Unit-returning methods, result holds Unit. Keeping the val and the return gives
        // every override the same shape as the value-returning ones.
        val result = proxy.indieInit(context, netApi, veService)
        // This call repeats the enter call argument for argument, so the monitor can pair the two
        // events. It runs only if the delegate call returns normally; an exception thrown by the
        // delegate propagates out of the wrapper before this line is reached.
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:process", "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService", "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService", "indieInit", arrayOf("android.content.Context", "java.lang.Object", "java.lang.Object"), "void")
        // Here this returns Unit; in the value-returning overrides the same line hands back the
        // delegate's value untouched.
        return result
    }

    /**
     * Unlike the Any? slots of indieInit, the editor and download services are interface-typed, so
     * the descriptor array carries their full interface names, while netApi stays
     * "java.lang.Object". Null services are forwarded as given.
     */
    override fun init(context: Context, netApi: Any?, veEditorService: IVEVideoEditorService?, downloadService: IReplayDownloadService?) {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:process", "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService", "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService", "init", arrayOf("android.content.Context", "java.lang.Object", "com.bytedance.ttgame.module.screenrecord.api.IVEVideoEditorService", "com.bytedance.ttgame.module.screenrecord.api.IReplayDownloadService"), "void")
        val result = proxy.init(context, netApi, veEditorService, downloadService)
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:process", "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService", "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService", "init", arrayOf("android.content.Context", "java.lang.Object", "com.bytedance.ttgame.module.screenrecord.api.IVEVideoEditorService", "com.bytedance.ttgame.module.screenrecord.api.IReplayDownloadService"), "void")
        return result
    }

    /**
     * injector is non-null in the Kotlin signature. Kotlin's generated parameter check therefore
     * rejects a null from a Java caller on entry, before onProxyApiEnter is reported.
     */
    override fun setInjector(injector: IProcessInjector) {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:process", "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService", "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService", "setInjector", arrayOf("com.bytedance.ttgame.module.screenrecord.api.IProcessInjector"), "void")
        val result = proxy.setInjector(injector)
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:process", "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService", "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService", "setInjector", arrayOf("com.bytedance.ttgame.module.screenrecord.api.IProcessInjector"), "void")
        return result
    }

    /**
     * This is the only override that returns a mutable list. Its return descriptor is the erasure
     * "java.util.List", not a Kotlin collection type.
     */
    override fun fetchLastPendingHighlightVideos(app: Application, callback: PostProcessCallback): MutableList<String> {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:process", "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService", "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService", "fetchLastPendingHighlightVideos", arrayOf("android.app.Application", "com.bytedance.ttgame.module.screenrecord.api.PostProcessCallback"), "java.util.List")
        // The list object is handed back exactly as the delegate produced it; the wrapper neither
        // copies nor inspects it.
        val result = proxy.fetchLastPendingHighlightVideos(app, callback)
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:process", "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService", "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService", "fetchLastPendingHighlightVideos", arrayOf("android.app.Application", "com.bytedance.ttgame.module.screenrecord.api.PostProcessCallback"), "java.util.List")
        return result
    }

    /**
     * The String the delegate returns is passed back unchanged, with "java.lang.String" as the
     * return descriptor. The single parameter entry is the full ProcessConfig class name.
     */
    override fun generateHighlightTask(config: ProcessConfig): String {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:process", "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService", "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService", "generateHighlightTask", arrayOf("com.bytedance.ttgame.module.screenrecord.api.ProcessConfig"), "java.lang.String")
        val result = proxy.generateHighlightTask(config)
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:process", "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService", "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService", "generateHighlightTask", arrayOf("com.bytedance.ttgame.module.screenrecord.api.ProcessConfig"), "java.lang.String")
        return result
    }

    /**
     * taskId is nullable and is forwarded as is. Its descriptor still reads "java.lang.String"
     * because nullability has no JVM form. The exit event marks when the delegate call returned,
     * which says nothing about when cb is invoked.
     */
    override fun hasKeyMoment(taskId: String?, cb: QueryKeyMomentCallback) {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:process", "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService", "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService", "hasKeyMoment", arrayOf("java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.QueryKeyMomentCallback"), "void")
        val result = proxy.hasKeyMoment(taskId, cb)
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:process", "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService", "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService", "hasKeyMoment", arrayOf("java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.QueryKeyMomentCallback"), "void")
        return result
    }

    /**
     * This has the same shape as hasKeyMoment but a QueryCollectionCallback. A null taskId reaches
     * the delegate unchecked, and the exit event is independent of when the callback fires.
     */
    override fun hasCollection(taskId: String?, callback: QueryCollectionCallback) {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:process", "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService", "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService", "hasCollection", arrayOf("java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.QueryCollectionCallback"), "void")
        val result = proxy.hasCollection(taskId, callback)
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:process", "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService", "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService", "hasCollection", arrayOf("java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.QueryCollectionCallback"), "void")
        return result
    }

    /**
     * This mirrors hasCollection with a QueryPictureListCallback. The two monitor calls differ
     * from those neighbours only in the method name and the callback type string.
     */
    override fun hasPictureList(taskId: String?, callback: QueryPictureListCallback) {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:process", "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService", "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService", "hasPictureList", arrayOf("java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.QueryPictureListCallback"), "void")
        val result = proxy.hasPictureList(taskId, callback)
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:process", "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService", "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService", "hasPictureList", arrayOf("java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.QueryPictureListCallback"), "void")
        return result
    }

    /**
     * There are five parameters, recorded in declaration order as String, int, String, JSONObject,
     * then the callback interface. roomId is a Kotlin Int and appears as the primitive "int",
     * while the nullable mediaId, gameId and extra keep their class names.
     */
    override fun queryShareInfo(mediaId: String?, roomId: Int, gameId: String?, extra: JSONObject?, callback: QueryShareInfoCallback) {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:process", "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService", "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService", "queryShareInfo", arrayOf("java.lang.String", "int", "java.lang.String", "org.json.JSONObject", "com.bytedance.ttgame.module.screenrecord.api.QueryShareInfoCallback"), "void")
        val result = proxy.queryShareInfo(mediaId, roomId, gameId, extra, callback)
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:process", "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService", "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService", "queryShareInfo", arrayOf("java.lang.String", "int", "java.lang.String", "org.json.JSONObject", "com.bytedance.ttgame.module.screenrecord.api.QueryShareInfoCallback"), "void")
        return result
    }

    /**
     * The return type is String?. A null result from the delegate is passed back, and the exit
     * event still fires, because nothing between the delegate call and the return inspects the
     * value.
     */
    override fun getReplayTrackIdForTask(taskId: String?): String? {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:process", "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService", "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService", "getReplayTrackIdForTask", arrayOf("java.lang.String"), "java.lang.String")
        val result = proxy.getReplayTrackIdForTask(taskId)
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:process", "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService", "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService", "getReplayTrackIdForTask", arrayOf("java.lang.String"), "java.lang.String")
        return result
    }

    /**
     * Here taskId is non-null, unlike in the has* queries, so a null from Java fails on entry.
     * FuncType and WebTrafficCallback are recorded with their full api package names.
     */
    override fun getWebTraffic(taskId: String, funcType: FuncType, trafficCallback: WebTrafficCallback) {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:process", "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService", "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService", "getWebTraffic", arrayOf("java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.FuncType", "com.bytedance.ttgame.module.screenrecord.api.WebTrafficCallback"), "void")
        val result = proxy.getWebTraffic(taskId, funcType, trafficCallback)
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:process", "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService", "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService", "getWebTraffic", arrayOf("java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.FuncType", "com.bytedance.ttgame.module.screenrecord.api.WebTrafficCallback"), "void")
        return result
    }

    /**
     * This takes the same PostProcessCallback type as fetchLastPendingHighlightVideos. The exit
     * event is reported once the delegate call returns, regardless of when the callback is later
     * invoked.
     */
    override fun postRecordProcess(taskId: String, callback: PostProcessCallback) {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:process", "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService", "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService", "postRecordProcess", arrayOf("java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.PostProcessCallback"), "void")
        val result = proxy.postRecordProcess(taskId, callback)
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:process", "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService", "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService", "postRecordProcess", arrayOf("java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.PostProcessCallback"), "void")
        return result
    }

    /**
     * The Boolean result is recorded as the primitive "boolean". The wrapper returns it as given
     * and does not act on false.
     */
    override fun pauseTaskWithId(taskId: String): Boolean {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:process", "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService", "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService", "pauseTaskWithId", arrayOf("java.lang.String"), "boolean")
        // The delegate's answer is captured before the exit event, so the monitor is notified
        // before the caller sees the value.
        val result = proxy.pauseTaskWithId(taskId)
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:process", "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService", "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService", "pauseTaskWithId", arrayOf("java.lang.String"), "boolean")
        return result
    }

    /**
     * This shares the (String) -> Boolean shape with pauseTaskWithId and resumeTaskWithId. Only
     * the method name differs in the monitor calls, so a copied template must have the name
     * updated in both places.
     */
    override fun deleteTaskWithId(taskId: String): Boolean {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:process", "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService", "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService", "deleteTaskWithId", arrayOf("java.lang.String"), "boolean")
        val result = proxy.deleteTaskWithId(taskId)
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:process", "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService", "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService", "deleteTaskWithId", arrayOf("java.lang.String"), "boolean")
        return result
    }

    /**
     * Same pattern as pauseTaskWithId: a non-null taskId in, the delegate's Boolean out unchanged.
     */
    override fun resumeTaskWithId(taskId: String): Boolean {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:process", "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService", "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService", "resumeTaskWithId", arrayOf("java.lang.String"), "boolean")
        val result = proxy.resumeTaskWithId(taskId)
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:process", "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService", "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService", "resumeTaskWithId", arrayOf("java.lang.String"), "boolean")
        return result
    }

    /**
     * The result arrives through saveToServerCallback. The wrapper only brackets the synchronous
     * delegate call with monitor events.
     */
    override fun saveToServer(taskId: String, saveToServerCallback: SaveToServerCallback) {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:process", "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService", "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService", "saveToServer", arrayOf("java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.SaveToServerCallback"), "void")
        val result = proxy.saveToServer(taskId, saveToServerCallback)
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:process", "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService", "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService", "saveToServer", arrayOf("java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.SaveToServerCallback"), "void")
        return result
    }

    /**
     * The parameter order is maxSpeed then taskId, so the descriptor array is "int" then
     * "java.lang.String". maxSpeed is forwarded without any range check, so zero or negative
     * values reach the delegate as given.
     */
    override fun setUploadMaxSpeed(maxSpeed: Int, taskId: String): Boolean {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:process", "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService", "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService", "setUploadMaxSpeed", arrayOf("int", "java.lang.String"), "boolean")
        val result = proxy.setUploadMaxSpeed(maxSpeed, taskId)
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:process", "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService", "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService", "setUploadMaxSpeed", arrayOf("int", "java.lang.String"), "boolean")
        return result
    }

    /**
     * The Map<String, Any> parameter erases to "java.util.Map". The map reference is handed to the
     * delegate without copying, and an empty map is forwarded like any other.
     */
    override fun deleteVideoRecord(context: Context, params: Map<String, Any>, callback: DeleteVideoRecordCallback) {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:process", "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService", "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService", "deleteVideoRecord", arrayOf("android.content.Context", "java.util.Map", "com.bytedance.ttgame.module.screenrecord.api.DeleteVideoRecordCallback"), "void")
        val result = proxy.deleteVideoRecord(context, params, callback)
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:process", "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService", "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService", "deleteVideoRecord", arrayOf("android.content.Context", "java.util.Map", "com.bytedance.ttgame.module.screenrecord.api.DeleteVideoRecordCallback"), "void")
        return result
    }

    /**
     * The callback slot is recorded as FetchMarketingCallback, matching the declared parameter
     * type. The context and params map are forwarded as received.
     */
    override fun fetchUserVideoList(context: Context, params: Map<String, Any>, callback: FetchMarketingCallback) {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:process", "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService", "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService", "fetchUserVideoList", arrayOf("android.content.Context", "java.util.Map", "com.bytedance.ttgame.module.screenrecord.api.FetchMarketingCallback"), "void")
        val result = proxy.fetchUserVideoList(context, params, callback)
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:process", "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService", "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService", "fetchUserVideoList", arrayOf("android.content.Context", "java.util.Map", "com.bytedance.ttgame.module.screenrecord.api.FetchMarketingCallback"), "void")
        return result
    }

    /**
     * The returned IVideoDownloadHandler is passed back as is. Calls made on that handler
     * afterwards do not go through this wrapper, so the monitor sees only this obtain call.
     */
    override fun obtainDownloadHandler(app: Application, videoFileInfo: VideoFileInfo): IVideoDownloadHandler {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:process", "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService", "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService", "obtainDownloadHandler", arrayOf("android.app.Application", "com.bytedance.ttgame.module.screenrecord.api.VideoFileInfo"), "com.bytedance.ttgame.module.screenrecord.api.IVideoDownloadHandler")
        val result = proxy.obtainDownloadHandler(app, videoFileInfo)
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:process", "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService", "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService", "obtainDownloadHandler", arrayOf("android.app.Application", "com.bytedance.ttgame.module.screenrecord.api.VideoFileInfo"), "com.bytedance.ttgame.module.screenrecord.api.IVideoDownloadHandler")
        return result
    }

    /**
     * filePath is forwarded unchanged, and the delegate's Boolean result is returned as the
     * primitive "boolean".
     */
    override fun deleteLocalFile(filePath: String): Boolean {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:process", "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService", "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService", "deleteLocalFile", arrayOf("java.lang.String"), "boolean")
        val result = proxy.deleteLocalFile(filePath)
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:process", "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService", "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService", "deleteLocalFile", arrayOf("java.lang.String"), "boolean")
        return result
    }

    /**
     * videoPath is nullable and is forwarded as is. The progress is delivered through callback, so
     * the exit event only marks the return of this call.
     */
    override fun queryVideoProgress(videoPath: String?, callback: IProgressCallback) {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:process", "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService", "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService", "queryVideoProgress", arrayOf("java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.IProgressCallback"), "void")
        val result = proxy.queryVideoProgress(videoPath, callback)
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:process", "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService", "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService", "queryVideoProgress", arrayOf("java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.IProgressCallback"), "void")
        return result
    }

    /**
     * The callback is the only argument, so the descriptor array has a single entry.
     */
    override fun requestNeedUpdate(callback: INeedUpdateCallback) {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:process", "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService", "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService", "requestNeedUpdate", arrayOf("com.bytedance.ttgame.module.screenrecord.api.INeedUpdateCallback"), "void")
        val result = proxy.requestNeedUpdate(callback)
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:process", "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService", "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService", "requestNeedUpdate", arrayOf("com.bytedance.ttgame.module.screenrecord.api.INeedUpdateCallback"), "void")
        return result
    }

    /**
     * This has the same single-callback shape as requestNeedUpdate; only the method name and the
     * callback type string change.
     */
    override fun downloadMaterial(callback: IDownloadMaterialCallback) {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:process", "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService", "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService", "downloadMaterial", arrayOf("com.bytedance.ttgame.module.screenrecord.api.IDownloadMaterialCallback"), "void")
        val result = proxy.downloadMaterial(callback)
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:process", "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService", "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService", "downloadMaterial", arrayOf("com.bytedance.ttgame.module.screenrecord.api.IDownloadMaterialCallback"), "void")
        return result
    }

    /**
     * There are no parameters, so both monitor calls pass an empty array.
     */
    override fun clearCache() {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:process", "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService", "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService", "clearCache", arrayOf(), "void")
        val result = proxy.clearCache()
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:process", "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService", "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService", "clearCache", arrayOf(), "void")
        return result
    }

    /**
     * The cache size comes back through callback, not as a return value, so the return descriptor
     * stays "void".
     */
    override fun calculateCacheSize(callback: ICalculateCacheCallback) {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:process", "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService", "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService", "calculateCacheSize", arrayOf("com.bytedance.ttgame.module.screenrecord.api.ICalculateCacheCallback"), "void")
        val result = proxy.calculateCacheSize(callback)
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:process", "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService", "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService", "calculateCacheSize", arrayOf("com.bytedance.ttgame.module.screenrecord.api.ICalculateCacheCallback"), "void")
        return result
    }

    /**
     * The callback is passed to the delegate unchanged. The wrapper keeps no copy of it.
     */
    override fun setTokenInvalidCallback(callback: TokenInvalidCallback) {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:process", "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService", "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService", "setTokenInvalidCallback", arrayOf("com.bytedance.ttgame.module.screenrecord.api.TokenInvalidCallback"), "void")
        val result = proxy.setTokenInvalidCallback(callback)
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:process", "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService", "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService", "setTokenInvalidCallback", arrayOf("com.bytedance.ttgame.module.screenrecord.api.TokenInvalidCallback"), "void")
        return result
    }

    /**
     * There are seven parameters, recorded in order as int, String, int, String, String, int, then
     * FetchOtherVideoCallback. For example, count, state and page map to the three "int" entries
     * at positions one, three and six.
     */
    override fun fetchOtherVideoList(count: Int, offsetAid: String?, state: Int, eventName: String?, roleId: String?, page: Int, callback: FetchOtherVideoCallback) {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:process", "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService", "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService", "fetchOtherVideoList", arrayOf("int", "java.lang.String", "int", "java.lang.String", "java.lang.String", "int", "com.bytedance.ttgame.module.screenrecord.api.FetchOtherVideoCallback"), "void")
        // All seven arguments are forwarded positionally. Reordering the Kotlin parameters would
        // change both this call and both descriptor arrays.
        val result = proxy.fetchOtherVideoList(count, offsetAid, state, eventName, roleId, page, callback)
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:process", "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService", "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService", "fetchOtherVideoList", arrayOf("int", "java.lang.String", "int", "java.lang.String", "java.lang.String", "int", "com.bytedance.ttgame.module.screenrecord.api.FetchOtherVideoCallback"), "void")
        return result
    }

    /**
     * opponentRoleId is an Int while myRoleId is a String?, so the descriptor starts with "int"
     * and then "java.lang.String". List<String> erases to "java.util.List", and an empty
     * aliasIdList is forwarded without a check.
     */
    override fun fetchVideoListWithAliasIds(opponentRoleId: Int, myRoleId: String?, aliasIdList: List<String>, callback: FetchVideoListCallback) {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:process", "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService", "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService", "fetchVideoListWithAliasIds", arrayOf("int", "java.lang.String", "java.util.List", "com.bytedance.ttgame.module.screenrecord.api.FetchVideoListCallback"), "void")
        val result = proxy.fetchVideoListWithAliasIds(opponentRoleId, myRoleId, aliasIdList, callback)
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:process", "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService", "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService", "fetchVideoListWithAliasIds", arrayOf("int", "java.lang.String", "java.util.List", "com.bytedance.ttgame.module.screenrecord.api.FetchVideoListCallback"), "void")
        return result
    }

    /**
     * All three parameters are nullable, including the listener, yet their descriptors are the
     * plain class names. A null listener reaches the delegate as given.
     */
    override fun generateHighLightCover(processId: String?, innerLabels: String?, listener: GenerateHighLightCoverListener?) {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:process", "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService", "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService", "generateHighLightCover", arrayOf("java.lang.String", "java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.GenerateHighLightCoverListener"), "void")
        val result = proxy.generateHighLightCover(processId, innerLabels, listener)
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:process", "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService", "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService", "generateHighLightCover", arrayOf("java.lang.String", "java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.GenerateHighLightCoverListener"), "void")
        return result
    }
}
