/*
 * Implements the screen-record post-processing service, storing its shared state (app context,
 * editor service, download service, injector, load flags) in the companion so every instance sees
 * the same values. `init` fills that state, starts native upload-library loading on a worker
 * thread and configures `VideoNet`; `generateHighlightTask` then builds a highlight task and
 * registers it in `HighlightManager.mProcessTaskMap` under a timestamp id. Later calls look a task
 * up by that id and either delegate to it or answer the callback with an error code. Network
 * queries run on the RxJava io scheduler and deliver results on the Android main thread. Most
 * public methods bracket their work with `moduleApiMonitor` enter/exit calls, including on early
 * returns.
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
 * Stateless apart from `moduleApiMonitor`: everything else lives in the companion object, so a
 * second instance reads and overwrites the same context, editor service and task map as the first.
 */
class RecordProcessService : IRecordProcessService {

    /**
     * Each instance has its own monitor, which receives one `onApiEnter` and one matching
     * `onApiExit` per public call.
     */
    val moduleApiMonitor: ModuleApiMonitor = ModuleApiMonitor()

    /**
     * The `as?` cast turns any object that is not an `IVEVideoEditorService` into null, so
     * client-side cutting and the editor-backed methods then report that the local module is
     * missing. The download service is always passed as null on this path.
     */
    override fun indieInit(context: Context, netApi: Any?, veService: Any?) {
        // No parameter or property of this class shadows the name here, so this writes the
        // companion field before `init` writes the same value again.
        veEditorService = veService as? IVEVideoEditorService
        init(context, netApi, veEditorService, null)
    }

    /**
     * Call before `generateHighlightTask`, which returns an empty id while `mAppContext` is null.
     * Repeat calls overwrite the context, editor service and download service, and run the
     * editor's `init` again. The native library block runs at most once per process, guarded by
     * `isLoadedSo`.
     */
    override fun init(
        context: Context,
        netApi: Any?,
        veEditorService: IVEVideoEditorService?,
        downloadService: IReplayDownloadService?
    ) {
        // Enter and exit both carry the same six values: module tag, interface name, implementing
        // class, method name, parameter type names and return type name. Each return path in a
        // method repeats the exit call, so a new early return needs its own copy to keep the pair
        // balanced.
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "init",
            arrayOf("android.content.Context", "java.lang.Object", "com.bytedance.ttgame.module.screenrecord.api.IVEVideoEditorService", "com.bytedance.ttgame.module.screenrecord.api.IReplayDownloadService"),
            "void"
        )
        Timber.tag("screenrecord-debug").d("RecordProcessService init")
        // The context is stored before the editor service is initialised and before any task is
        // created. `generateHighlightTask` and the directory setup both read it later.
        Companion.mAppContext = context
        Companion.veEditorService = veEditorService
        // Runs synchronously on the caller's thread; a null editor service skips it.
        Companion.veEditorService?.init(context)
        Companion.downloadService = downloadService
        // Library loading runs on `Util.worker`, so `init` returns, and `VideoNet.init` below
        // runs, without waiting for the native libraries.
        Util.worker.execute {
            // The flag is set only at the end of this block, so later `init` calls skip loading
            // once a first run has finished.
            if (!Companion.isLoadedSo) {
                // `ReplayManager` may hand back no loader. In that case no proxy is installed, and
                // `TTUploadUtil` initialises with its own loading.
                val libraryLoader = ReplayManager.getLibraryLoader() as ILibraryLoader?
                if (!ScreenRecordSettings.isUseUploadSdkV2) {
                    // With the V2 upload setting on, this whole block is skipped and neither the
                    // proxy nor `initInternal` runs. `isLoadedSo` still becomes true.
                    if (libraryLoader != null) {
                        // The proxy reports the real load result and also logs it
                        TTUploadUtil.setLoadProxy(TTLibraryLoaderProxy { libName ->
                            Timber.tag("screenrecord-debug").d("TTUploadUtil load lib: $libName")
                            // Stays false unless the injected loader reports success, so a null
                            // name or a thrown error is reported to the uploader as a failed load.
                            var loadResult = false
                            try {
                                Timber.tag("screenrecord-debug").d("use IScreenRecordService.getLibraryLoader() load")
                                // A null library name yields false without calling the loader.
                                loadResult = libName?.let { libraryLoader.loadLibrary(it) } ?: false
                            } catch (t: Throwable) {
                                // The error is printed and swallowed, so one failing library does
                                // not stop the worker or the flag update below.
                                t.printStackTrace()
                            }
                            // The logged value is the same one returned to the uploader, so the
                            // debug log shows what `TTUploadUtil` received.
                            Timber.tag("screenrecord-debug").d("TTUploadUtil load lib $libName result: $loadResult")
                            loadResult
                        })
                    }
                    // Called after the proxy is in place, so the uploader's native loads go
                    // through the injected loader when one exists.
                    TTUploadUtil.initInternal()
                }
                // Set on both the V1 and V2 branches.
                Companion.isLoadedSo = true
            }
        }

        // A supplied `netApi` must implement `INetApi` or the cast throws. When it is null, the
        // default implementation wraps `ReplayManager.sNetClient`, which must then be non-null or
        // the `!!` throws.
        VideoNet.init((netApi ?: NetApiDefaultImpl(ReplayManager.sNetClient!!)) as INetApi)
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "init",
            arrayOf("android.content.Context", "java.lang.Object", "com.bytedance.ttgame.module.screenrecord.api.IVEVideoEditorService", "com.bytedance.ttgame.module.screenrecord.api.IReplayDownloadService"),
            "void"
        )
    }

    /**
     * The injector is kept in the companion, so it applies process-wide and a later call replaces
     * the earlier one.
     */
    override fun setInjector(injector: IProcessInjector) {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "setInjector",
            arrayOf("com.bytedance.ttgame.module.screenrecord.api.IProcessInjector"),
            "void"
        )
        Companion.processInjector = injector
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "setInjector",
            arrayOf("com.bytedance.ttgame.module.screenrecord.api.IProcessInjector"),
            "void"
        )
    }

    /**
     * Returns synchronously the stored values of the pending-highlight map while one network query
     * per stored id runs in the background. Each query reports through its own
     * `PendingHighlightSubscriber` on the main thread. Only the first call in a process does any
     * work; later calls return an empty list and fire no callbacks.
     */
    override fun fetchLastPendingHighlightVideos(
        app: Application,
        callback: PostProcessCallback
    ): MutableList<String> {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "fetchLastPendingHighlightVideos",
            arrayOf("android.app.Application", "com.bytedance.ttgame.module.screenrecord.api.PostProcessCallback"),
            "java.util.List"
        )
        // The flag lives in the companion, so it blocks all instances, not just this one.
        if (Companion.hasFetchedPendingHighlight) {
            return mutableListOf<String>().apply {
                moduleApiMonitor.onApiExit(
                    "screenrecord:impl:process",
                    "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
                    "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
                    "fetchLastPendingHighlightVideos",
                    arrayOf("android.app.Application", "com.bytedance.ttgame.module.screenrecord.api.PostProcessCallback"),
                    "java.util.List"
                )
            }
        }

        // Set before any directory or network work, so an exception further down still leaves
        // later calls on the empty-list path.
        Companion.hasFetchedPendingHighlight = true

        // `PostRecordProcessor.initDirs` needs `StorageManager.rootDir`, so `StorageManager` must
        // be initialised first and must leave `rootDir` non-null.
        StorageManager.initDirs(app)
        PostRecordProcessor.initDirs(app, StorageManager.rootDir!!)

        val builder = ProcessConfig("", null, null, null, 0, "", 0)
        // This `VideoNet` instance is used only for the `queryProcessedVideos` calls below. The
        // config's empty strings, nulls and zeros are passed as they are.
        val netClient = VideoNet(builder)
        // Keys are the query ids sent to the server, and the values are what this method returns.
        // The whole map is handed to each subscriber.
        val strMap = HighlightManager.fetchPendingHighlightQueryIdMap(app)
        val keys = strMap.keys
        val values = strMap.values

        if (ReplayManager.debug) {
            Util.debugWarning("fetchLastPendingHighlightVideos queryIds: $keys")
        }

        // Reports only the number of pending ids, with the event name `fetch_last_pending_videos`
        // and -1 as the second argument.
        Util.debugMonitor(
            "fetch_last_pending_videos", -1, null, "queryIds sz: ${keys.size}",
            0, null, null
        )

        // Each id gets its own request and subscriber, so results arrive in any order and one
        // failure does not cancel the others. With an empty map, no request is made and the
        // returned list is empty.
        keys.forEach { id ->
            netClient.queryProcessedVideos(id, null, null).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    PendingHighlightSubscriber(
                        id, app, strMap, callback
                    )
                )
        }

        // Copies the values into a new list, so the caller's list is independent of the map
        // object.
        return values.toMutableList().apply {
            moduleApiMonitor.onApiExit(
                "screenrecord:impl:process",
                "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
                "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
                "fetchLastPendingHighlightVideos",
                arrayOf("android.app.Application", "com.bytedance.ttgame.module.screenrecord.api.PostProcessCallback"),
                "java.util.List"
            )
        }
    }


    /**
     * Returns the new task id, or an empty string when `init` has not stored a context or when
     * `CutMode.CLIENT` is requested without an editor service. Before creating the task, it makes
     * sure the storage and post-processing directories exist. The task itself is created and
     * filled in here but not started; `postRecordProcess` starts it.
     */
    override fun generateHighlightTask(
        config: ProcessConfig
    ): String {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "generateHighlightTask",
            arrayOf("com.bytedance.ttgame.module.screenrecord.api.ProcessConfig"),
            "java.lang.String"
        )
        // Inside the class body this name resolves to the companion field set by `init`.
        if (mAppContext == null) {
            Util.errorLog("mAppContext is null, call init first!")
            return "".apply {
                moduleApiMonitor.onApiExit(
                    "screenrecord:impl:process",
                    "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
                    "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
                    "generateHighlightTask",
                    arrayOf("com.bytedance.ttgame.module.screenrecord.api.ProcessConfig"),
                    "java.lang.String"
                )
            }
        }

        val storageManager = StorageManager
        if (storageManager.rootDir == null) {
            // Initialises storage lazily when this is the first call to need it after `init`.
            storageManager.initDirs(mAppContext!!)
        }

        // Re-initialises when the root is unset or when a result or download directory exists as a
        // field but is gone from disk. A null `resultDir` gives `null == false`, which is false,
        // so only a missing directory on disk triggers this, not a null field.
        if (PostRecordProcessor.rootDir == null
            || PostRecordProcessor.resultDir?.exists() == false
            || PostRecordProcessor.downloadDir?.exists() == false) {
            PostRecordProcessor.initDirs(mAppContext!!, storageManager.rootDir!!)
        }

        // Client cut mode does its cutting through the editor service, so without one no task is
        // created.
        if (config.cutMode == CutMode.CLIENT) {
            if (veEditorService == null) {
                return "".apply {
                    moduleApiMonitor.onApiExit(
                        "screenrecord:impl:process",
                        "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
                        "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
                        "generateHighlightTask",
                        arrayOf("com.bytedance.ttgame.module.screenrecord.api.ProcessConfig"),
                        "java.lang.String"
                    )
                }
            }
        }

        // The id is the current time in milliseconds as text. While it already names a registered
        // task, it is recomputed as the current time plus one, so the loop ends as soon as that
        // value is free. For example, a clash at `1000` tries `1001` on the next pass.
        var id = System.currentTimeMillis().toString()
        while (HighlightManager.mProcessTaskMap[id] != null) {
            id = (System.currentTimeMillis() + 1).toString()
        }

        // Copies the cut mode, server and role ids, audio path, offsets and upload speed limit
        // from `config`. The remaining arguments are fixed: null first, the `UNITY` audio engine,
        // and -1 last.
        val recordConfig = Config(
            null,
            config.cutMode,
            config.serverId,
            config.roleId,
            AudioEngineType.UNITY,
            config.audioPath,
            config.videoOffset,
            config.audioOffset,
            config.uploadMaxSpeed,
            -1
        )

        (HighlightManager.createProcessTask(recordConfig, id, config) as
                IHighlightProcessTask).apply {
            // Each task starts with a fresh `ProcessInfo`, which the `run` block below fills in.
            mProcessInfo = IProcessTask.ProcessInfo()
            val task = this
            // A missing info JSON is stored as an empty string. Later calls such as `hasKeyMoment`
            // and `getWebTraffic` pass this value on.
            task.mCpJson = config.infoJson ?: ""
            // Registered under the same id the collision loop above checked, so the next call with
            // the same millisecond moves on to a new id.
            HighlightManager.mProcessTaskMap[id] = task
            task.mProcessInfo?.run {
                orgMp4Path = config.videoPath
                // Inside `run`, the plain name would refer to the `ProcessInfo` property itself,
                // so the companion value is named explicitly.
                mAppContext = RecordProcessService.mAppContext
            }
        }
        return id.apply {
            moduleApiMonitor.onApiExit(
                "screenrecord:impl:process",
                "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
                "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
                "generateHighlightTask",
                arrayOf("com.bytedance.ttgame.module.screenrecord.api.ProcessConfig"),
                "java.lang.String"
            )
        }
    }

    /**
     * A null task id is looked up as an empty string. A found task answers with its stored CP
     * JSON. An unknown id gets error -120008, `false` and three empty lists, synchronously on the
     * caller's thread.
     */
    override fun hasKeyMoment(
        taskId: String?,
        cb: QueryKeyMomentCallback
    ) {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "hasKeyMoment",
            arrayOf("java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.QueryKeyMomentCallback"),
            "void"
        )
        HighlightManager.obtainBaseProcessTask(taskId ?: "")?.run {
            hasKeyMoment(mCpJson, cb)
        } ?: run {
            Timber.tag("screenrecord-debug").d("call hasKeyMoment, taskId = $taskId not associate with a task!")
            cb.onResult(WrapperGSDKError(-120008), false, arrayListOf(), arrayListOf(), arrayListOf())
        }
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "hasKeyMoment",
            arrayOf("java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.QueryKeyMomentCallback"),
            "void"
        )
    }

    /**
     * Only tasks in `CutMode.COLLECTION` query collections. Any other mode answers success with
     * `false`, and an unknown id answers error -120008.
     */
    override fun hasCollection(
        taskId: String?,
        callback: QueryCollectionCallback
    ) {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "hasCollection",
            arrayOf("java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.QueryCollectionCallback"),
            "void"
        )
        HighlightManager.obtainBaseProcessTask(taskId ?: "")?.run {
            if (mCutMode == CutMode.COLLECTION) {
              hasCollection(mCpJson, callback)
            } else {
                callback.onResult(WrapperGSDKError.toSuccess(), false)
            }
        } ?: run {
            Timber.tag("screenrecord-debug").d("call hasCollection, taskId = $taskId not associate with a task!")
            callback.onResult(WrapperGSDKError(-120008), false)
        }
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "hasCollection",
            arrayOf("java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.QueryCollectionCallback"),
            "void"
        )
    }

    /**
     * Only `CutMode.PICTURE` tasks are asked. They must be `PictureProcessTask` instances, or the
     * cast throws. Other modes answer success with `false`, and an unknown id gets -120008.
     */
    override fun hasPictureList(taskId: String?, callback: QueryPictureListCallback) {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "hasPictureList",
            arrayOf("java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.QueryPictureListCallback"),
            "void"
        )
        HighlightManager.obtainBaseProcessTask(taskId ?: "")?.run {
            if (mCutMode == CutMode.PICTURE) {
                (this@run as PictureProcessTask).hasPictureList(callback)
            } else {
                callback.onResult(WrapperGSDKError.toSuccess(), false)
            }
        } ?: run {
            Timber.tag("screenrecord-debug").d("call hasPictureList, taskId = $taskId not associate with a task!")
            callback.onResult(WrapperGSDKError(-120008), false)
        }
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "hasPictureList",
            arrayOf("java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.QueryPictureListCallback"),
            "void"
        )
    }

    /**
     * The network call runs on io, and the callback runs on the main thread after this method has
     * already logged its exit. Null `info` or `shareId` values arrive as empty strings. Failures
     * are mapped through `PostRecordProcessor.getPostProcessGSDKError`, with both strings empty.
     */
    override fun queryShareInfo(
        mediaId: String?,
        roomId: Int,
        gameId: String?,
        extra: JSONObject?,
        callback: QueryShareInfoCallback
    ) {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "queryShareInfo",
            arrayOf("java.lang.String", "int", "java.lang.String", "org.json.JSONObject", "com.bytedance.ttgame.module.screenrecord.api.QueryShareInfoCallback"),
            "void"
        )
        VideoNet.queryShareInfo(mediaId, roomId, gameId, extra)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { t: ShareInfoResponseData ->
                    callback.onResult(
                        WrapperGSDKError.toSuccess(),
                        t.info ?: "",
                        t.shareId ?: ""
                    )
                },
                { t: Throwable ->
                    callback.onResult(PostRecordProcessor.getPostProcessGSDKError(t), "", "")
                }
            )
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "queryShareInfo",
            arrayOf("java.lang.String", "int", "java.lang.String", "org.json.JSONObject", "com.bytedance.ttgame.module.screenrecord.api.QueryShareInfoCallback"),
            "void"
        )
    }

    /**
     * Returns the task's replay trace id. An unknown or null task id logs a message and returns an
     * empty string.
     */
    override fun getReplayTrackIdForTask(taskId: String?): String? {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "getReplayTrackIdForTask",
            arrayOf("java.lang.String"),
            "java.lang.String"
        )
        return (HighlightManager.obtainBaseProcessTask(taskId ?: "")?.run {
            mReplayTraceId
        } ?: run {
            Timber.tag("screenrecord-debug").d("call getReplayTrackIdForTask, taskId = $taskId not associate with a task!")
            ""
        }).apply {
            moduleApiMonitor.onApiExit(
                "screenrecord:impl:process",
                "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
                "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
                "getReplayTrackIdForTask",
                arrayOf("java.lang.String"),
                "java.lang.String"
            )
        }
    }

    /**
     * Unlike most lookups here, `taskId` is non-null and used as given. An unknown id answers
     * `false` with a traffic value of `0.0f`.
     */
    override fun getWebTraffic(
        taskId: String,
        funcType: FuncType,
        trafficCallback: WebTrafficCallback
    ) {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "getWebTraffic",
            arrayOf("java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.FuncType", "com.bytedance.ttgame.module.screenrecord.api.WebTrafficCallback"),
            "void"
        )
        HighlightManager.obtainBaseProcessTask(taskId)?.run {
            getWebTraffic(mCpJson, funcType, trafficCallback)
        } ?: run {
            Timber.tag("screenrecord-debug").d("call getWebTraffic, taskId = $taskId not associate with a task!")
            trafficCallback.onResult(false, 0.0f)
        }
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "getWebTraffic",
            arrayOf("java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.FuncType", "com.bytedance.ttgame.module.screenrecord.api.WebTrafficCallback"),
            "void"
        )
    }

    /**
     * Starts processing only when the task exists, is in `IDLE` status and is not in
     * `CutMode.SIMPLE`. Otherwise the callback gets error -120005 (not idle), -129999 carrying the
     * task id and cut mode in `additionalInfo` (simple mode), or -120004 (unknown id). These
     * checks run in that order, so a busy simple-mode task reports -120005.
     */
    override fun postRecordProcess(
        taskId: String,
        callback: PostProcessCallback
    ) {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "postRecordProcess",
            arrayOf("java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.PostProcessCallback"),
            "void"
        )
        HighlightManager.obtainBaseProcessTask(taskId)?.run {
            // Checked before the cut mode, so a task that has already started cannot be started a
            // second time through this method.
            if (mTaskStatus != IProcessTask.TaskStatus.IDLE) {
                callback.onResult(PostProcessResult(taskId, WrapperGSDKError(-120005)))
                moduleApiMonitor.onApiExit(
                    "screenrecord:impl:process",
                    "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
                    "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
                    "postRecordProcess",
                    arrayOf("java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.PostProcessCallback"),
                    "void"
                )
                // `run` is inline, so this `return` leaves `postRecordProcess` itself. That is why
                // the exit call is repeated just above it.
                return
            }

            if (mCutMode == CutMode.SIMPLE) {
                callback.onResult(PostProcessResult(taskId, WrapperGSDKError(-129999, additionalInfo = "taskId = $taskId 对应的 CutMode = $mCutMode")))
                moduleApiMonitor.onApiExit(
                    "screenrecord:impl:process",
                    "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
                    "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
                    "postRecordProcess",
                    arrayOf("java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.PostProcessCallback"),
                    "void"
                )
                return
            }

            // Only reached for an idle, non-simple task. The callback is then driven by the task.
            startProcess(callback)
        } ?: run {
            Timber.tag("screenrecord-debug").d("call postRecordProcess, taskId = $taskId not associate with a task!")
            callback.onResult(PostProcessResult(taskId, WrapperGSDKError(-120004)))
        }
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "postRecordProcess",
            arrayOf("java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.PostProcessCallback"),
            "void"
        )
    }

    /**
     * Returns whatever the task's `pauseProcess` reports, or `false` for an unknown id.
     */
    override fun pauseTaskWithId(taskId: String): Boolean {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "pauseTaskWithId",
            arrayOf("java.lang.String"),
            "boolean"
        )
        return (HighlightManager.obtainBaseProcessTask(taskId)?.run {
            pauseProcess()
        } ?: kotlin.run {
            Timber.tag("screenrecord-debug").d("call pauseTaskWithtaskId, taskId = $taskId not associate with a task!")
            false
        }).apply {
            moduleApiMonitor.onApiExit(
                "screenrecord:impl:process",
                "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
                "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
                "pauseTaskWithId",
                arrayOf("java.lang.String"),
                "boolean"
            )
        }
    }

    /**
     * Returns `true` whenever the task exists, whatever `deleteProcess` does. Only an unknown id
     * gives `false`.
     */
    override fun deleteTaskWithId(taskId: String): Boolean {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "deleteTaskWithId",
            arrayOf("java.lang.String"),
            "boolean"
        )
        HighlightManager.obtainBaseProcessTask(taskId)?.run {
            deleteProcess()
        } ?: run {
            Timber.tag("screenrecord-debug").d("call deleteTaskWithRoundId, taskId = $taskId not associate with a task!")
            moduleApiMonitor.onApiExit(
                "screenrecord:impl:process",
                "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
                "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
                "deleteTaskWithId",
                arrayOf("java.lang.String"),
                "boolean"
            )
            // A non-local return from the inline `run`, so the exit call is made just before it.
            return false
        }
        return true.apply {
            moduleApiMonitor.onApiExit(
                "screenrecord:impl:process",
                "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
                "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
                "deleteTaskWithId",
                arrayOf("java.lang.String"),
                "boolean"
            )
        }
    }

    /**
     * Returns the task's `resumeProcess` result, or `false` for an unknown id.
     */
    override fun resumeTaskWithId(taskId: String): Boolean {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "resumeTaskWithId",
            arrayOf("java.lang.String"),
            "boolean"
        )
        return (HighlightManager.obtainBaseProcessTask(taskId)?.run {
            resumeProcess()
        } ?: run {
            Timber.tag("screenrecord-debug").d("call resumeTaskWithRoundId, taskId = $taskId not associate with a task!")
            false
        }).apply {
            moduleApiMonitor.onApiExit(
                "screenrecord:impl:process",
                "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
                "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
                "resumeTaskWithId",
                arrayOf("java.lang.String"),
                "boolean"
            )
        }
    }

    /**
     * An unknown id gets a `SaveToServerResult` with error -120008, delivered synchronously.
     */
    override fun saveToServer(taskId: String, saveToServerCallback: SaveToServerCallback) {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "saveToServer",
            arrayOf("java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.SaveToServerCallback"),
            "void"
        )
        HighlightManager.obtainBaseProcessTask(taskId)?.run {
            saveToServer(saveToServerCallback)
        } ?: run {
            Timber.tag("screenrecord-debug").d("call saveToServer, taskId = $taskId not associate with a task!")
            saveToServerCallback.onResult(SaveToServerResult(WrapperGSDKError(-120008)))
        }
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "saveToServer",
            arrayOf("java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.SaveToServerCallback"),
            "void"
        )
    }

    /**
     * A negative speed returns `false` at once, because `&&` skips the lookup. Otherwise the new
     * value is posted to the task's main handler and applied later. The result only says whether
     * the task exists: `0` with a known id gives `true` even before the post runs, and `-1` gives
     * `false` with no log.
     */
    override fun setUploadMaxSpeed(maxSpeed: Int, taskId: String): Boolean {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "setUploadMaxSpeed",
            arrayOf("int", "java.lang.String"),
            "boolean"
        )
        return (maxSpeed >= 0 && HighlightManager.obtainBaseProcessTask(taskId)?.run {
            // Posting keeps the write to `mUploadMaxSpeed` on the handler's thread, whichever
            // thread calls this method.
            mMainHandler.post {
                mUploadMaxSpeed.value = maxSpeed
            }
        }.run {
            // Here `this` is the nullable post result, which is null only when no task matched,
            // since `post` itself returns a non-null `Boolean`.
            if (this == null) {
                Timber.tag("screenrecord-debug").d("call setUploadMaxSpeed, taskId = $taskId not associate with a task!")
            }
            this != null
        }).apply {
            moduleApiMonitor.onApiExit(
                "screenrecord:impl:process",
                "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
                "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
                "setUploadMaxSpeed",
                arrayOf("int", "java.lang.String"),
                "boolean"
            )
        }
    }

    /**
     * The server's response object is passed straight to the callback on the main thread. Errors
     * are mapped through `getPostProcessGSDKError`.
     */
    override fun deleteVideoRecord(
        context: Context,
        params: Map<String, Any>,
        callback: DeleteVideoRecordCallback
    ) {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "deleteVideoRecord",
            arrayOf("android.content.Context", "java.util.Map", "com.bytedance.ttgame.module.screenrecord.api.DeleteVideoRecordCallback"),
            "void"
        )
        VideoNet.deleteVideoRecord(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    callback.onResult(it)
                },
                { t: Throwable ->
                    callback.onResult(PostRecordProcessor.getPostProcessGSDKError(t))
                }
            )
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "deleteVideoRecord",
            arrayOf("android.content.Context", "java.util.Map", "com.bytedance.ttgame.module.screenrecord.api.DeleteVideoRecordCallback"),
            "void"
        )
    }

    /**
     * Turns the server response into a map with the keys `balance`, `video_list`, `has_more`,
     * `current_page`, `total_page_count` and `total_video_count`, and hands it to
     * `UserVideoListObserver` on the main thread. The `flatMap` runs before `observeOn`, so the
     * local file checks in `handleVideoList` and its changes to `clientVideoInfoMap` happen off
     * the main thread.
     */
    override fun fetchUserVideoList(
        context: Context,
        params: Map<String, Any>,
        callback: FetchMarketingCallback
    ) {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "fetchUserVideoList",
            arrayOf("android.content.Context", "java.util.Map", "com.bytedance.ttgame.module.screenrecord.api.FetchMarketingCallback"),
            "void"
        )
        VideoNet.fetchUserVideoList(params)
            .flatMap {
                // A code other than 0, or a missing data block, becomes a `PostProcessException`
                // that carries the server's code, message and log id as the GSDK error.
                if (it.code == 0 && it.data != null) {
                    val data = it.data!!
                    HashMap<String, Any>().apply {
                        put("balance", data.balance)
                        var isDelete = false
                        // `handleVideoList` runs here, inside `put`. It can set `isDelete` through
                        // the lambda and remove entries from `clientVideoInfoMap`, so both effects
                        // are in place before the lines below read them.
                        put("video_list", handleVideoList(data.videoList ?: listOf(), params) { delete -> isDelete = delete })
                        // Without a `hasMore` field from the server, every paging value is
                        // reported as zero or false, even if `handleVideoList` trimmed the list.
                        if (data.hasMore != null) {
                            // "has_more" is true when handleVideoList trimmed items or the
                            // server reports further pages.
                            put("has_more", isDelete || data.hasMore == true)
                            put("current_page", data.currentPage)
                            put("total_page_count", data.totalPageCount)
                            // Adds the local client videos that remain after `handleVideoList`
                            // removed those also returned by the server. For example, 40 server
                            // videos plus 3 remaining local ones gives 43.
                            put("total_video_count", data.totalVideoCount + HighlightManager.clientVideoInfoMap.size)
                        } else {
                            put("has_more", false)
                            put("current_page", 0)
                            put("total_page_count", 0)
                            put("total_video_count", 0)
                        }
                    }.run {
                        return@flatMap Observable.just(this@run)
                    }
                } else {
                    // `Observable.error` ends the stream, so the observer's error path gets the
                    // wrapped network error and no map.
                    return@flatMap Observable.error<HashMap<String, Any>>(
                        PostProcessException(
                            PostProcessError.OTHER_ERROR,
                            131,
                            gsdkError = NetCommonError.toGSDKError(
                                it.code,
                                it.message ?: "",
                                it.logId ?: ""
                            )
                        )
                    )
                }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                UserVideoListObserver(callback)
            )
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "fetchUserVideoList",
            arrayOf("android.content.Context", "java.util.Map", "com.bytedance.ttgame.module.screenrecord.api.FetchMarketingCallback"),
            "void"
        )
    }

    /**
     * Works in two passes. First, each server item is tagged with whether a local copy exists.
     * Then, in preview paging mode, local client videos are merged ahead of server items to fill
     * one page. The lambda is called with `true` when items had to be dropped to fit the page
     * size; it is never called with `false`.
     */
    private fun handleVideoList(
        rawList: List<VideoInfo>,
        requestData: Map<String, Any?>,
        deleteTag: (delete: Boolean) -> Unit
    ): List<VideoInfo> {
        // Every server item's `storageState` is overwritten here, whatever paging mode is used.
        for (rawInfo in rawList) {
            // A processed result is looked for first, as `<aid>.mp4` in the result directory.
            var file = File(
                PostRecordProcessor.resultDir,
                "${rawInfo.aid}.mp4"
            )
            if (!file.exists()) {
                // The fallback is a downloaded copy, named `<vid>.mp4` in the download directory.
                file = File(
                    PostRecordProcessor.downloadDir,
                    "${rawInfo.vid}.mp4"
                )
                if (!file.exists()) {
                    // With no copy in either place, the state is 0 and `localPath` is left as the
                    // server sent it.
                    rawInfo.storageState = 0
                    continue
                }
            }

            // State 2 marks a local copy found in either directory, and the path points at
            // whichever file matched first.
            rawInfo.storageState = 2
            rawInfo.localPath = file.absolutePath
        }

        // `==` on `Any?` uses `equals`, so only an `Int` value of 1 turns preview on; a `Long` or
        // `String` "1" does not.
        val requestPreview = requestData["preview"] == 1
        val requestHasAliasIds = requestData["alias_ids"] != null
        // Asking for specific alias ids turns off the merge, so such requests return the server
        // list with only storage states updated.
        val isPreview = requestPreview && !requestHasAliasIds
        val requestPage = requestData["page"]
        val requestOffsetAid = requestData["offset_aid"]
        val hasOffsetAid = requestOffsetAid != null
        // Merging needs both preview mode and an `offset_aid` key. An empty `offset_aid` string
        // means the first page.
        if (isPreview && hasOffsetAid) {
            // The value must be a `String`, or the cast throws.
            val offsetAid = requestData["offset_aid"] as String
            // A missing page size defaults to 20. A value that is present must be an `Int`, or the
            // cast throws.
            val requestPageSize = (requestData["page_size"] ?: 20) as Int
            // Drops local client videos that the server already returned, so no video is listed
            // twice. This changes the shared map, which also lowers the local count added to
            // `total_video_count`.
            for (rawInfo in rawList) {
                if (HighlightManager.clientVideoInfoMap.containsKey(rawInfo.aid)) {
                    HighlightManager.clientVideoInfoMap.remove(rawInfo.aid)
                }
            }

            // Local candidates are sorted by `VideoItemCreateTimeComparator`. Hidden ones are
            // dropped, and only their `VideoInfo` is kept.
            val localVideoInfoList = HighlightManager.clientVideoInfoMap.values.sortedWith(VideoItemCreateTimeComparator<Any>())
                .filter {
                    it.isShow
                }
                .map {
                    it.info
                }
            // First page: local items come first, and the server fills the remaining slots. For
            // example, with a page size of 20, 5 local and 18 server items give `noneCount` 15;
            // since 23 > 20 the drop flag is set, and the page is the 5 local items plus the first
            // 15 server items.
            if (offsetAid.isEmpty()) {
                val noneCount = requestPageSize - localVideoInfoList.size
                if ((localVideoInfoList.size + rawList.size) > requestPageSize) {
                    deleteTag.invoke(true)
                }
                return createResultList(noneCount, 0, requestPageSize, localVideoInfoList, rawList)
            } else {
                // Local items following the offset item come first, then server items fill up the page
                var index = 0
                // After the increment, `index` is the number of local items up to and including
                // the offset item, which is also the start of the items that follow it.
                for (localVideoInfo in localVideoInfoList) {
                    index++
                    if (localVideoInfo.aid == offsetAid) {
                        // True only when the offset item is the last local item. The page is then
                        // the server list unchanged, because no local items are left.
                        if (index > localVideoInfoList.size - 1) {
                            return rawList
                        }
                        // The free slots are the page size minus the local items still after the
                        // offset. For example, with 10 local items and the offset at the 4th,
                        // index is 4 and 6 remain; a page of 20 leaves 14 slots, so the page is
                        // local items 5 to 10 followed by up to 14 server items.
                        val offsetCount =
                            requestPageSize - (localVideoInfoList.size - index)
                        if (rawList.size > offsetCount) {
                            deleteTag.invoke(true)
                        }
                        return createResultList(
                            offsetCount,
                            index,
                            requestPageSize,
                            localVideoInfoList,
                            rawList
                        )
                    }
                }
            }
        } else {
            return rawList
        }

        // Reached when the offset aid is not among the shown local items. The server list is then
        // returned without merging.
        return rawList
    }


    /**
     * Builds one page. When `count` is zero or below, the local items already fill the page, so it
     * returns `requestPageSize` local items starting at `startIndex`. Otherwise it returns every
     * local item from `startIndex` on, followed by the first `count` server items, capped at the
     * server list size.
     */
    private fun createResultList(
        count: Int,
        startIndex: Int,
        requestPageSize: Int,
        localVideoInfoList: List<VideoInfo>,
        rawList: List<VideoInfo>
    ): List<VideoInfo> {
        // Both callers pass `count <= 0` only when at least `requestPageSize` local items remain
        // from `startIndex`, so this slice stays within range.
        return if (count <= 0) localVideoInfoList.subList(startIndex, requestPageSize + startIndex) else {
            mutableListOf<VideoInfo>()
                .apply {
                    addAll(localVideoInfoList.subList(startIndex, localVideoInfoList.size))
                    // For example, `count` 15 with 18 server items takes 15 of them, while `count`
                    // 15 with 9 server items takes all 9.
                    addAll(rawList.subList(0, if (count > rawList.size) rawList.size else count))
                }
        }
    }

    /**
     * Fills in defaults on the caller's `videoFileInfo` object before creating the handler: the
     * download directory when no parent path is given, and `<aliasId>.mp4` when no file name is
     * given. The caller therefore sees the values that were actually used.
     */
    override fun obtainDownloadHandler(app: Application, videoFileInfo: VideoFileInfo): IVideoDownloadHandler {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "obtainDownloadHandler",
            arrayOf("android.app.Application", "com.bytedance.ttgame.module.screenrecord.api.VideoFileInfo"),
            "com.bytedance.ttgame.module.screenrecord.api.IVideoDownloadHandler"
        )
        Timber.tag("screenrecord-debug").d("call obtainDownloadHandler(), videoFileInfo = $videoFileInfo")
        if (videoFileInfo.parentPath.isNullOrEmpty()) {
            // Recreates the directories when the download directory is unset or has been removed
            // from disk. `StorageManager` comes first because `PostRecordProcessor.initDirs` needs
            // its `rootDir`.
            if (PostRecordProcessor.downloadDir == null || PostRecordProcessor.downloadDir?.exists() == false) {
                StorageManager.initDirs(app.applicationContext)
                PostRecordProcessor.initDirs(
                    app.applicationContext,
                    StorageManager.rootDir!!
                )
            }

            // Assumes `initDirs` has set `downloadDir`; the `!!` throws otherwise.
            videoFileInfo.parentPath = PostRecordProcessor.downloadDir!!.absolutePath
        }

        if (videoFileInfo.fileName.isNullOrEmpty()) {
            videoFileInfo.fileName = "${videoFileInfo.aliasId}.mp4"
        }

        // Only alias id, max speed, parent path and file name are carried into the inner file info
        // given to `DownloadWrapper`.
        return DownloadWrapper.obtainDownloadHandler(app.applicationContext, InnerVideoFileInfo(videoFileInfo.aliasId, videoFileInfo.maxSpeed, parentPath = videoFileInfo.parentPath, fileName = videoFileInfo.fileName))
            .apply {
                moduleApiMonitor.onApiExit(
                    "screenrecord:impl:process",
                    "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
                    "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
                    "obtainDownloadHandler",
                    arrayOf("android.app.Application", "com.bytedance.ttgame.module.screenrecord.api.VideoFileInfo"),
                    "com.bytedance.ttgame.module.screenrecord.api.IVideoDownloadHandler"
                )
            }
    }

    /**
     * Returns `false` for an empty path or a file that does not exist; otherwise it returns the
     * result of `File.delete`, which also fails for a directory that is not empty.
     */
    override fun deleteLocalFile(filePath: String): Boolean {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "deleteLocalFile",
            arrayOf("java.lang.String"),
            "boolean"
        )
        if (TextUtils.isEmpty(filePath)) {
            return false.apply {
                moduleApiMonitor.onApiExit(
                    "screenrecord:impl:process",
                    "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
                    "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
                    "deleteLocalFile",
                    arrayOf("java.lang.String"),
                    "boolean"
                )
            }
        }

        val file = File(filePath)
        if (!file.exists()) {
            return false.apply {
                moduleApiMonitor.onApiExit(
                    "screenrecord:impl:process",
                    "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
                    "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
                    "deleteLocalFile",
                    arrayOf("java.lang.String"),
                    "boolean"
                )
            }
        }
        return file.delete().apply {
            moduleApiMonitor.onApiExit(
                "screenrecord:impl:process",
                "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
                "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
                "deleteLocalFile",
                arrayOf("java.lang.String"),
                "boolean"
            )
        }
    }

    /**
     * A null path returns without ever calling the callback. A cached entry in
     * `HighlightManager.videoProgressMap` is answered at once with its stored error and progress.
     * Otherwise a single server query runs, and its listener and observer report progress on the
     * main thread.
     */
    override fun queryVideoProgress(videoPath: String?, callback: IProgressCallback) {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "queryVideoProgress",
            arrayOf("java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.IProgressCallback"),
            "void"
        )
        if (videoPath != null) {
            // The cached value must be a `ProgressResult` or null, or the cast throws.
            val mayInnerProgressableResult = HighlightManager.videoProgressMap[videoPath] as ProgressResult?
            if (mayInnerProgressableResult == null) {
                // A mutable boxed float, starting at `0.3f`, is handed to both the progress
                // listener and the observer, so both work on the same current value.
                val current = Ref.FloatRef()
                current.element = 0.3f
                VideoNet.queryProcessedVideoOnce(videoPath, VideoProgressListener(current, callback, videoPath))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        VideoProgressObserver(callback, videoPath, current)
                    )
            } else {
                callback?.onResult(mayInnerProgressableResult.gsdkError, videoPath, mayInnerProgressableResult.progress)
            }
        }

        moduleApiMonitor.onApiExit(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "queryVideoProgress",
            arrayOf("java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.IProgressCallback"),
            "void"
        )
    }

    /**
     * Without an editor service the callback's `onError` is called synchronously. Otherwise the
     * request is handed to the editor service, which answers the callback.
     */
    override fun requestNeedUpdate(callback: INeedUpdateCallback) {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "requestNeedUpdate",
            arrayOf("com.bytedance.ttgame.module.screenrecord.api.INeedUpdateCallback"),
            "void"
        )
        if (veEditorService == null) {
            callback.onError(WrapperGSDKError.toOther("local module not found!"))
            moduleApiMonitor.onApiExit(
                "screenrecord:impl:process",
                "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
                "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
                "requestNeedUpdate",
                arrayOf("com.bytedance.ttgame.module.screenrecord.api.INeedUpdateCallback"),
                "void"
            )
            return
        }
        veEditorService?.requestNeedUpdate(callback)
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "requestNeedUpdate",
            arrayOf("com.bytedance.ttgame.module.screenrecord.api.INeedUpdateCallback"),
            "void"
        )
    }

    /**
     * Same gate as `requestNeedUpdate`: with no editor service, `onError` fires at once; otherwise
     * the editor handles the download and the callback.
     */
    override fun downloadMaterial(callback: IDownloadMaterialCallback) {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "downloadMaterial",
            arrayOf("com.bytedance.ttgame.module.screenrecord.api.IDownloadMaterialCallback"),
            "void"
        )
        if (veEditorService == null) {
            callback.onError(WrapperGSDKError.toOther("local module not found!"))
            moduleApiMonitor.onApiExit(
                "screenrecord:impl:process",
                "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
                "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
                "downloadMaterial",
                arrayOf("com.bytedance.ttgame.module.screenrecord.api.IDownloadMaterialCallback"),
                "void"
            )
            return
        }
        veEditorService?.downloadMaterial(callback)
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "downloadMaterial",
            arrayOf("com.bytedance.ttgame.module.screenrecord.api.IDownloadMaterialCallback"),
            "void"
        )
    }

    /**
     * No callback is involved, so a missing editor service is only written to the error log.
     */
    override fun clearCache() {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "clearCache",
            arrayOf(),
            "void"
        )
        if (veEditorService == null) {
            Util.errorLog("call clearCache() but local module not found!")
            moduleApiMonitor.onApiExit(
                "screenrecord:impl:process",
                "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
                "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
                "clearCache",
                arrayOf(),
                "void"
            )
            return
        }
        veEditorService?.clearCache()
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "clearCache",
            arrayOf(),
            "void"
        )
    }

    /**
     * A missing editor service still answers, with a size of 0, so callers always get a result.
     */
    override fun calculateCacheSize(callback: ICalculateCacheCallback) {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "calculateCacheSize",
            arrayOf("com.bytedance.ttgame.module.screenrecord.api.ICalculateCacheCallback"),
            "void"
        )
        if (veEditorService == null) {
            Util.errorLog("call calculateCacheSize() but local module not found!")
            callback.onResult(0)
            moduleApiMonitor.onApiExit(
                "screenrecord:impl:process",
                "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
                "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
                "calculateCacheSize",
                arrayOf("com.bytedance.ttgame.module.screenrecord.api.ICalculateCacheCallback"),
                "void"
            )
            return
        }
        veEditorService?.calculateCacheSize(callback)
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "calculateCacheSize",
            arrayOf("com.bytedance.ttgame.module.screenrecord.api.ICalculateCacheCallback"),
            "void"
        )
    }

    /**
     * Forwarded straight to `PostRecordProcessor`, without the enter/exit monitor calls the other
     * methods make.
     */
    override fun setTokenInvalidCallback(callback: TokenInvalidCallback) {
        PostRecordProcessor.setTokenInvalidCallback(callback)
    }

    /**
     * `Single.just(0)` with `subscribeOn(io)` makes the `VideoNet` call itself run on an io
     * thread, not the caller's. Success passes the data through; any error passes the mapped error
     * with an empty `VideoInfoData`.
     */
    override fun fetchOtherVideoList(
        count: Int,
        offsetAid: String?,
        state: Int,
        eventName: String?,
        roleId: String?,
        page: Int,
        callback: FetchOtherVideoCallback
    ) {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "fetchOtherVideoList",
            arrayOf("int", "java.lang.String", "int", "java.lang.String", "java.lang.String", "int", "com.bytedance.ttgame.module.screenrecord.api.FetchOtherVideoCallback"),
            "void"
        )
        Single.just(0)
            .subscribeOn(Schedulers.io())
            .flatMap {
                VideoNet.fetchOtherVideoList(count, offsetAid, state, eventName, roleId, page)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    callback.onResult(WrapperGSDKError.toSuccess(), it)
                },
                { t: Throwable ->
                    callback.onResult(PostRecordProcessor.getPostProcessGSDKError(t), VideoInfoData())
                }
            )
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "fetchOtherVideoList",
            arrayOf("int", "java.lang.String", "int", "java.lang.String", "java.lang.String", "int", "com.bytedance.ttgame.module.screenrecord.api.FetchOtherVideoCallback"),
            "void"
        )
    }

    /**
     * Built the same way as `fetchOtherVideoList`, so the request starts on io and the callback
     * runs on the main thread. On error the callback gets the mapped error and an empty list.
     */
    override fun fetchVideoListWithAliasIds(
        opponentRoleId: Int,
        myRoleId: String?,
        aliasIdList: List<String>,
        callback: FetchVideoListCallback
    ) {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "fetchVideoListWithAliasIds",
            arrayOf("int", "java.lang.String", "java.util.List", "com.bytedance.ttgame.module.screenrecord.api.FetchVideoListCallback"),
            "void"
        )
        Single.just(0)
            .subscribeOn(Schedulers.io())
            .flatMap {
                VideoNet.fetchVideoListWidthAliasIds(opponentRoleId, myRoleId, aliasIdList)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { data ->
                    callback.onResult(WrapperGSDKError.toSuccess(), data)
                },
                { t: Throwable ->
                    callback.onResult(PostRecordProcessor.getPostProcessGSDKError(t), arrayListOf())
                }
            )
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "fetchVideoListWithAliasIds",
            arrayOf("int", "java.lang.String", "java.util.List", "com.bytedance.ttgame.module.screenrecord.api.FetchVideoListCallback"),
            "void"
        )
    }

    /**
     * Needs both a registered task and an editor service; a missing task gives error -120008, and
     * a missing editor gives an "other" error, each with an empty cover path. The listener is
     * nullable, so with no listener nothing is reported.
     */
    override fun generateHighLightCover(
        processId: String?,
        innerLabels: String?,
        listener: GenerateHighLightCoverListener?
    ) {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "generateHighLightCover",
            arrayOf("java.lang.String", "java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.GenerateHighLightCoverListener"),
            "void"
        )
        val baseProcessTask = HighlightManager.obtainBaseProcessTask(processId ?: "")
        if (baseProcessTask == null) {
            Timber.tag("screenrecord-debug").d("call generateHighLightCover, taskId = $processId not associate with a task!")
            listener?.onResult(WrapperGSDKError(-120008), "")
            moduleApiMonitor.onApiExit(
                "screenrecord:impl:process",
                "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
                "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
                "generateHighLightCover",
                arrayOf("java.lang.String", "java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.GenerateHighLightCoverListener"),
                "void"
            )
            return
        }
        // Read before the editor check, and parsed as JSON only when the editor call below is
        // made. Text that is not valid JSON makes the `JSONObject` constructor throw on the
        // caller's thread.
        val localExtraInfo = baseProcessTask.mProcessConfig.localExtraInfo
        if (veEditorService == null) {
            Util.errorLog("call generateHighLightCover() but local module not found!")
            listener?.onResult(WrapperGSDKError.toOther("call generateHighLightCover() but local module not found!"), "")
            moduleApiMonitor.onApiExit(
                "screenrecord:impl:process",
                "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
                "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
                "generateHighLightCover",
                arrayOf("java.lang.String", "java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.GenerateHighLightCoverListener"),
                "void"
            )
            return
        }
        // Passes the task's tracker, its video path (an empty string when none is set), the parsed
        // extra info and the caller's labels. The editor service reports to the listener.
        veEditorService?.generateHighLightCover(baseProcessTask.mProcessTracker, baseProcessTask.mProcessConfig.videoPath ?: "", localExtraInfo?.let { JSONObject(it) }, innerLabels, listener)
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "generateHighLightCover",
            arrayOf("java.lang.String", "java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.GenerateHighLightCoverListener"),
            "void"
        )
    }


    /**
     * Process-wide state written by `init`, `indieInit`, `setInjector` and
     * `fetchLastPendingHighlightVideos`, and read by every instance.
     */
    companion object {
        /**
         * Null until `init` runs. `generateHighlightTask` refuses to create tasks while it is
         * null, and the directory setup uses it.
         */
        var mAppContext: Context? = null
        /**
         * Stored by `setInjector`; nothing in this class reads it.
         */
        var processInjector: IProcessInjector? = null

        /**
         * Becomes true after the worker finishes the library block in `init`, so the upload SDK is
         * set up at most once per process.
         */
        var isLoadedSo = false
        /**
         * When null, client cut mode and every editor-backed method fall back to their "local
         * module not found" paths.
         */
        var veEditorService: IVEVideoEditorService? = null
        /**
         * Set by `init`; the `indieInit` path always leaves it null.
         */
        var downloadService: IReplayDownloadService? = null
        /**
         * Makes `fetchLastPendingHighlightVideos` do its work only once per process. Nothing in
         * this class resets it.
         */
        var hasFetchedPendingHighlight = false
        private const val ERROR_NETWORK = -1

    }
}
