/*
 * Wraps screen-recording post-processing (light processing, clip and concat, stickers, background
 * music and preview tokens) behind ISimpleProcessService by creating one SimpleProcessTask per
 * request and returning its id string. init or indieInit must run first. It stores the context
 * that initTask needs, and it connects the media editor's native library loading and event
 * reporting to ReplayManager. Each processing call goes through initTask, which prepares the
 * output directories, builds a Config and registers the task in SimpleProcessTask.mProcessTaskMap.
 * Pause, resume and delete look tasks up by that id through
 * SimpleProcessTask.obtainBaseProcessTask. Each override other than indieInit is bracketed by
 * moduleApiMonitor.onApiEnter and onApiExit calls that carry the same signature strings.
 */
package com.bytedance.ttgame.module.screenrecord.process.simple

import android.content.Context

import com.bytedance.game.geditor.api.EventTrackerListener
import com.bytedance.game.geditor.config.GMediaEditorConfig
import com.bytedance.game.geditor.config.LibLoader
import com.bytedance.game.replay.preview.PreviewInfo
import com.bytedance.game.replay.preview.ReplayPreviewBridge
import com.bytedance.ttgame.module.apimonitor.ModuleApiMonitor
import com.bytedance.ttgame.module.screenrecord.IProcessTask
import com.bytedance.ttgame.module.screenrecord.ReplaySubProcessInitCallback
import com.bytedance.ttgame.module.screenrecord.api.AudioEngineType
import com.bytedance.ttgame.module.screenrecord.api.Config
import com.bytedance.ttgame.module.screenrecord.api.CutMode
import com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService
import com.bytedance.ttgame.module.screenrecord.api.ISimpleStickerInfo
import com.bytedance.ttgame.module.screenrecord.api.LightProcessInfo
import com.bytedance.ttgame.module.screenrecord.api.Quality
import com.bytedance.ttgame.module.screenrecord.api.ReplayRangeInfo
import com.bytedance.ttgame.module.screenrecord.api.SampleAddStickerCallback
import com.bytedance.ttgame.module.screenrecord.api.SampleClipResultCallback
import com.bytedance.ttgame.module.screenrecord.api.SampleCutResultCallback
import com.bytedance.ttgame.module.screenrecord.api.SimpleAssetInfo
import com.bytedance.ttgame.module.screenrecord.api.SimpleAssetType
import com.bytedance.ttgame.module.screenrecord.api.SimpleBGMInfo
import com.bytedance.ttgame.module.screenrecord.api.SimpleOutputDirType
import com.bytedance.ttgame.module.screenrecord.api.SimpleOutputInfo
import com.bytedance.ttgame.module.screenrecord.api.SimpleProcessCallback
import com.bytedance.ttgame.module.screenrecord.api.SimpleVideoInfo
import com.bytedance.ttgame.module.screenrecord.lib.common.ReplayManager
import com.bytedance.ttgame.module.screenrecord.lib.common.StorageManager

import org.json.JSONObject

import timber.log.Timber

class SimpleProcessService : ISimpleProcessService {

    /**
     * Null until init runs. initTask dereferences it with !!, so any processing call made before
     * init throws, and generatePreviewToken skips its JNI setup while it is null.
     */
    private var mAppContext: Context? = null

    /**
     * Exposed to Java as a plain field. Every method reports entry and exit to it with the module
     * tag, interface name, implementation class, method name, parameter type names and return type
     * name. Those strings have to be kept in step with the real signature whenever a method
     * changes.
     */
    @JvmField
    val moduleApiMonitor = ModuleApiMonitor()

    override fun init(appContext: Context) {
        // The enter and exit reports wrap all the work below, so anything that throws in between
        // leaves the enter report without its exit.
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:simple",
            "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService",
            "init",
            arrayOf(
                "android.content.Context"
            ),
            "void"
        )
        // Stored before anything else, because the later processing calls read this context
        // through initTask and generatePreviewToken.
        this.mAppContext = appContext
        // Passes the application context rather than the caller's context, together with the debug
        // flag as it stands at this moment; a later setDebug does not re-run this call.
        GMediaEditorConfig.init(appContext.applicationContext, ReplayManager.debug)
        // Installs the loader the media editor uses for native libraries. Both branches turn any
        // Throwable into false, so a missing library is reported as a boolean result rather than
        // as an exception.
        GMediaEditorConfig.libLoader = (object : LibLoader {
            override fun loadLibrary(libName: String): Boolean {
                // The nullable cast yields null when ReplayManager holds no loader, and that null
                // selects the System.loadLibrary fallback below.
                val libraryLoader = ReplayManager.getLibraryLoader() as LibLoader?
                return if (libraryLoader != null) {
                    try {
                        // A host-supplied loader takes priority, and its own Boolean result is
                        // returned unchanged.
                        libraryLoader.loadLibrary(libName)
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        false
                    }
                } else {
                    try {
                        // Reaching the next line means the load did not throw, so success is
                        // reported as true.
                        System.loadLibrary(libName)
                        true
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        false
                    }
                }
            }
        }
        )
        // Routes media editor events into ReplayManager's monitor so they are reported alongside
        // the module's other metrics.
        GMediaEditorConfig.eventTrackerListener = (object : EventTrackerListener {
            override fun onEvent(
                eventName: String?,
                params: JSONObject?,
                metric: JSONObject?,
                extra: JSONObject?
            ) {
                // The safe call drops the event silently when no monitor has been set on
                // ReplayManager.
                ReplayManager.sMonitor?.monitorEvent(
                    eventName,
                    params,
                    metric,
                    extra
                )
            }
        })

        Timber.tag("screenrecord-debug").d("SimpleProcessService init:$appContext")
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:simple",
            "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService",
            "init",
            arrayOf(
                "android.content.Context"
            ),
            "void"
        )
    }

    /**
     * Updates the shared ReplayManager flag. generatePreviewToken reads it again on each call, but
     * the value handed to GMediaEditorConfig is only the one read when init ran.
     */
    override fun setDebug(debug: Boolean) {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:simple",
            "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService",
            "setDebug",
            arrayOf(
                "boolean"
            ),
            "void"
        )
        ReplayManager.debug = debug
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:simple",
            "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService",
            "setDebug",
            arrayOf(
                "boolean"
            ),
            "void"
        )
    }

    /**
     * Goes straight to init, so it does the same setup and reports under the name "init" rather
     * than under its own name.
     */
    override fun indieInit(context: Context) {
        init(context)
    }

    override fun assetInfoForType(
        type: SimpleAssetType,
        filePath: String
    ): SimpleAssetInfo {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:simple",
            "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService",
            "assetInfoForType",
            arrayOf(
                "com.bytedance.ttgame.module.screenrecord.api.SimpleAssetType",
                "java.lang.String"
            ),
            "com.bytedance.ttgame.module.screenrecord.api.SimpleAssetInfo"
        )
        // Takes no part in the task machinery: no task is created or registered, and the result
        // comes straight from MediaEditorWorker.
        val assetInfo = MediaEditorWorker.assetInfoForType(
            type,
            filePath
        )
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:simple",
            "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService",
            "assetInfoForType",
            arrayOf(
                "com.bytedance.ttgame.module.screenrecord.api.SimpleAssetType",
                "java.lang.String"
            ),
            "com.bytedance.ttgame.module.screenrecord.api.SimpleAssetInfo"
        )
        return assetInfo
    }

    override fun lightProcess(
        lightProcessInfo: LightProcessInfo,
        callback: SimpleProcessCallback
    ): String {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:simple",
            "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService",
            "lightProcess",
            arrayOf(
                "com.bytedance.ttgame.module.screenrecord.api.LightProcessInfo",
                "com.bytedance.ttgame.module.screenrecord.api.SimpleProcessCallback"
            ),
            "java.lang.String"
        )
        // The empty video path means no source file is recorded on the task; the inputs travel in
        // lightProcessInfo instead.
        val task = initTask("")
        // process type code for light processing
        task.mProcessType = 999
        // The task is already in mProcessTaskMap when processing starts, so its id can be paused,
        // resumed or deleted as soon as this method returns it.
        task.lightProcess(lightProcessInfo, callback)
        val mTaskId = task.mTaskId
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:simple",
            "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService",
            "lightProcess",
            arrayOf(
                "com.bytedance.ttgame.module.screenrecord.api.LightProcessInfo",
                "com.bytedance.ttgame.module.screenrecord.api.SimpleProcessCallback"
            ),
            "java.lang.String"
        )
        return mTaskId
    }

    override fun deleteTaskWithId(taskId: String): Boolean {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:simple",
            "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService",
            "deleteTaskWithId",
            arrayOf(
                "java.lang.String"
            ),
            "boolean"
        )
        // True only when a task is found for the id and its deleteProcess result is non-null. An
        // unknown id yields null from the lookup, and that comparison gives false.
        val taskExist =
            SimpleProcessTask.obtainBaseProcessTask(taskId)?.deleteProcess() != null
        // An unknown id is only logged, never thrown, and the caller gets false.
        if (!taskExist) {
            Timber.tag("screenrecord-debug").d(
                "call deleteTaskWithTaskId, " +
                        "taskId = $taskId not associate with a task!"
            )
        }
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:simple",
            "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService",
            "deleteTaskWithId",
            arrayOf(
                "java.lang.String"
            ),
            "boolean"
        )
        return taskExist
    }

    override fun pauseTaskWithId(taskId: String): Boolean {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:simple",
            "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService",
            "pauseTaskWithId",
            arrayOf(
                "java.lang.String"
            ),
            "boolean"
        )
        // Both outcomes report exit before returning: a found task returns its own pauseProcess
        // result, and an unknown id returns false after logging.
        val task = SimpleProcessTask.obtainBaseProcessTask(taskId)
        if (task != null) {
            val pauseProcess = task.pauseProcess()
            moduleApiMonitor.onApiExit(
                "screenrecord:impl:simple",
                "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService",
                "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService",
                "pauseTaskWithId",
                arrayOf(
                    "java.lang.String"
                ),
                "boolean"
            )
            return pauseProcess
        }
        Timber.tag("screenrecord-debug").d(
            "call pauseTaskWithTaskId, taskId = $taskId not associate with a task!"
        )
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:simple",
            "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService",
            "pauseTaskWithId",
            arrayOf(
                "java.lang.String"
            ),
            "boolean"
        )
        return false
    }

    override fun resumeTaskWithId(taskId: String): Boolean {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:simple",
            "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService",
            "resumeTaskWithId",
            arrayOf(
                "java.lang.String"
            ),
            "boolean"
        )
        // Mirrors pauseTaskWithId: a found task returns its resumeProcess result, and an unknown
        // id is logged and returns false.
        val task = SimpleProcessTask.obtainBaseProcessTask(taskId)
        if (task != null) {
            val resumeProcess = task.resumeProcess()
            moduleApiMonitor.onApiExit(
                "screenrecord:impl:simple",
                "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService",
                "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService",
                "resumeTaskWithId",
                arrayOf(
                    "java.lang.String"
                ),
                "boolean"
            )
            return resumeProcess
        }
        Timber.tag("screenrecord-debug").d(
            "call resumeTaskWithTaskId, taskId = $taskId not associate with a task!"
        )
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:simple",
            "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService",
            "resumeTaskWithId",
            arrayOf(
                "java.lang.String"
            ),
            "boolean"
        )
        return false
    }

    override fun sampleProcessVideo(
        videoPath: String,
        ranges: MutableList<ReplayRangeInfo>,
        sampleCutResultCallback: SampleCutResultCallback?
    ): String? {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:simple",
            "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService",
            "sampleProcessVideo",
            arrayOf(
                "java.lang.String",
                "java.util.List",
                "com.bytedance.ttgame.module.screenrecord.api.SampleCutResultCallback"
            ),
            "java.lang.String"
        )
        // Fills in an empty output path and moves on to the four-argument overload. That overload
        // in turn calls the six-argument one, so one call here produces three nested enter and
        // exit pairs on the monitor.
        val sampleProcessVideo = sampleProcessVideo(videoPath, "", ranges, sampleCutResultCallback)
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:simple",
            "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService",
            "sampleProcessVideo",
            arrayOf(
                "java.lang.String",
                "java.util.List",
                "com.bytedance.ttgame.module.screenrecord.api.SampleCutResultCallback"
            ),
            "java.lang.String"
        )
        return sampleProcessVideo
    }

    override fun sampleProcessVideo(
        videoPath: String,
        outputPath: String,
        startTime: Long,
        endTime: Long,
        ranges: MutableList<ReplayRangeInfo>,
        sampleCutResultCallback: SampleCutResultCallback?
    ): String? {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:simple",
            "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService",
            "sampleProcessVideo",
            arrayOf(
                "java.lang.String",
                "java.lang.String",
                "long",
                "long",
                "java.util.List",
                "com.bytedance.ttgame.module.screenrecord.api.SampleCutResultCallback"
            ),
            "java.lang.String"
        )
        // startTime and endTime end up in the Config built by initTask; the overloads without them
        // pass 0 for both.
        val task = initTask(videoPath, outputPath, startTime, endTime)
        // Unlike the light, sticker and BGM paths, this one leaves mProcessType as
        // SimpleProcessTask sets it, rather than assigning a code of its own.
        task.clipAndConcatVideo(ranges, sampleCutResultCallback)
        val mTaskId = task.mTaskId
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:simple",
            "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService",
            "sampleProcessVideo",
            arrayOf(
                "java.lang.String",
                "java.lang.String",
                "long",
                "long",
                "java.util.List",
                "com.bytedance.ttgame.module.screenrecord.api.SampleCutResultCallback"
            ),
            "java.lang.String"
        )
        return mTaskId
    }

    override fun sampleProcessVideo(
        videoPath: String,
        outputPath: String,
        ranges: MutableList<ReplayRangeInfo>,
        sampleCutResultCallback: SampleCutResultCallback?
    ): String? {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:simple",
            "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService",
            "sampleProcessVideo",
            arrayOf(
                "java.lang.String",
                "java.lang.String",
                "java.util.List",
                "com.bytedance.ttgame.module.screenrecord.api.SampleCutResultCallback"
            ),
            "java.lang.String"
        )
        // Passes 0 for both times and delegates to the six-argument overload, which does the real
        // work.
        val sampleProcessVideo = sampleProcessVideo(videoPath, outputPath, 0, 0, ranges, sampleCutResultCallback)
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:simple",
            "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService",
            "sampleProcessVideo",
            arrayOf(
                "java.lang.String",
                "java.lang.String",
                "java.util.List",
                "com.bytedance.ttgame.module.screenrecord.api.SampleCutResultCallback"
            ),
            "java.lang.String"
        )
        return sampleProcessVideo
    }

    override fun sampleClipVideo(
        videoPath: String,
        ranges: MutableList<ReplayRangeInfo>,
        callback: SampleClipResultCallback?
    ): String? {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:simple",
            "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService",
            "sampleClipVideo",
            arrayOf(
                "java.lang.String",
                "java.util.List",
                "com.bytedance.ttgame.module.screenrecord.api.SampleClipResultCallback"
            ),
            "java.lang.String"
        )
        // Calls the interface's default body instead of an overload in this class, so whatever
        // routing happens is decided in ISimpleProcessService.
        val sampleClipVideo = super.sampleClipVideo(videoPath, ranges, callback)
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:simple",
            "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService",
            "sampleClipVideo",
            arrayOf(
                "java.lang.String",
                "java.util.List",
                "com.bytedance.ttgame.module.screenrecord.api.SampleClipResultCallback"
            ),
            "java.lang.String"
        )
        return sampleClipVideo
    }

    override fun sampleClipVideo(
        videoPath: String,
        outputPath: String?,
        ranges: MutableList<ReplayRangeInfo>,
        callback: SampleClipResultCallback?
    ): String? {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:simple",
            "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService",
            "sampleClipVideo",
            arrayOf(
                "java.lang.String",
                "java.lang.String",
                "java.util.List",
                "com.bytedance.ttgame.module.screenrecord.api.SampleClipResultCallback"
            ),
            "java.lang.String"
        )
        // Also goes through the interface default, with a nullable output path passed through
        // unchanged.
        val sampleClipVideo = super.sampleClipVideo(videoPath, outputPath, ranges, callback)
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:simple",
            "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService",
            "sampleClipVideo",
            arrayOf(
                "java.lang.String",
                "java.lang.String",
                "java.util.List",
                "com.bytedance.ttgame.module.screenrecord.api.SampleClipResultCallback"
            ),
            "java.lang.String"
        )
        return sampleClipVideo
    }

    override fun sampleClipVideo(
        videoPath: String,
        outputPath: String?,
        startTime: Long,
        endTime: Long,
        ranges: MutableList<ReplayRangeInfo>,
        callback: SampleClipResultCallback?
    ): String? {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:simple",
            "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService",
            "sampleClipVideo",
            arrayOf(
                "java.lang.String",
                "java.lang.String",
                "long",
                "long",
                "java.util.List",
                "com.bytedance.ttgame.module.screenrecord.api.SampleClipResultCallback"
            ),
            "java.lang.String"
        )
        // A null outputPath is passed on into Config as it is; only this overload and the
        // six-argument sampleProcessVideo create a task themselves on the clip and cut paths.
        val task = initTask(videoPath, outputPath, startTime, endTime)
        // Differs from sampleProcessVideo only in calling clipVideo rather than clipAndConcatVideo
        // and in reporting through a SampleClipResultCallback.
        task.clipVideo(ranges, callback)
        val mTaskId = task.mTaskId
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:simple",
            "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService",
            "sampleClipVideo",
            arrayOf(
                "java.lang.String",
                "java.lang.String",
                "long",
                "long",
                "java.util.List",
                "com.bytedance.ttgame.module.screenrecord.api.SampleClipResultCallback"
            ),
            "java.lang.String"
        )
        return mTaskId
    }

    override fun simpleAddSticker(
        videoPath: String,
        stickerInfo: List<ISimpleStickerInfo>,
        sampleAddStickerCallback: SampleAddStickerCallback
    ): String {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:simple",
            "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService",
            "simpleAddSticker",
            arrayOf(
                "java.lang.String",
                "java.util.List",
                "com.bytedance.ttgame.module.screenrecord.api.SampleAddStickerCallback"
            ),
            "java.lang.String"
        )
        // Adds stickers with no rotation by passing 0 degrees to the four-argument overload.
        val simpleAddSticker = simpleAddSticker(videoPath, stickerInfo, sampleAddStickerCallback, 0)
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:simple",
            "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService",
            "simpleAddSticker",
            arrayOf(
                "java.lang.String",
                "java.util.List",
                "com.bytedance.ttgame.module.screenrecord.api.SampleAddStickerCallback"
            ),
            "java.lang.String"
        )
        return simpleAddSticker
    }

    override fun simpleAddSticker(
        videoPath: String,
        stickerInfo: List<ISimpleStickerInfo>,
        sampleAddStickerCallback: SampleAddStickerCallback,
        rotateDegree: Int
    ): String {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:simple",
            "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService",
            "simpleAddSticker",
            arrayOf(
                "java.lang.String",
                "java.util.List",
                "com.bytedance.ttgame.module.screenrecord.api.SampleAddStickerCallback",
                "int"
            ),
            "java.lang.String"
        )
        // Unlike the light and BGM paths, this one records the source video on the task's process
        // info.
        val task = initTask(videoPath)
        // process type code for adding stickers
        task.mProcessType = 997
        // rotateDegree is passed through unchanged; no range check is made here.
        task.addSticker(stickerInfo, rotateDegree, sampleAddStickerCallback)
        val mTaskId = task.mTaskId
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:simple",
            "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService",
            "simpleAddSticker",
            arrayOf(
                "java.lang.String",
                "java.util.List",
                "com.bytedance.ttgame.module.screenrecord.api.SampleAddStickerCallback",
                "int"
            ),
            "java.lang.String"
        )
        return mTaskId
    }

    override fun simpleAddBGM(
        videoInfoList: List<SimpleVideoInfo>,
        bgmInfoList: List<SimpleBGMInfo>,
        outputInfo: SimpleOutputInfo,
        simpleProcessCallback: SimpleProcessCallback
    ): String {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:simple",
            "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService",
            "simpleAddBGM",
            arrayOf(
                "java.util.List",
                "java.util.List",
                "com.bytedance.ttgame.module.screenrecord.api.SimpleOutputInfo",
                "com.bytedance.ttgame.module.screenrecord.api.SimpleProcessCallback"
            ),
            "java.lang.String"
        )
        // No single source path applies here, because the videos come from videoInfoList.
        val task = initTask("")
        // process type code for adding background music
        task.mProcessType = 998
        task.addBGM(videoInfoList, bgmInfoList, outputInfo, simpleProcessCallback)
        val mTaskId = task.mTaskId
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:simple",
            "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService",
            "simpleAddBGM",
            arrayOf(
                "java.util.List",
                "java.util.List",
                "com.bytedance.ttgame.module.screenrecord.api.SimpleOutputInfo",
                "com.bytedance.ttgame.module.screenrecord.api.SimpleProcessCallback"
            ),
            "java.lang.String"
        )
        return mTaskId
    }

    override fun clearOutputDir(
        context: Context?,
        type: SimpleOutputDirType?
    ) {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:simple",
            "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService",
            "clearOutputDir",
            arrayOf(
                "android.content.Context",
                "com.bytedance.ttgame.module.screenrecord.api.SimpleOutputDirType"
            ),
            "void"
        )
        // Only VIDEO_RESULT clears anything. A null type or any other value falls through to the
        // empty branch, so the call simply returns.
        when (type) {
            SimpleOutputDirType.VIDEO_RESULT -> {
                // The context, which may be null, is passed through without a check.
                SimplePostRecordProcessor.clearResultDir(context)
            }
            else -> {

            }
        }
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:simple",
            "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService",
            "clearOutputDir",
            arrayOf(
                "android.content.Context",
                "com.bytedance.ttgame.module.screenrecord.api.SimpleOutputDirType"
            ),
            "void"
        )
    }

    override fun generatePreviewToken(lightProcessInfo: LightProcessInfo): String {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:simple",
            "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService",
            "generatePreviewToken",
            arrayOf(
                "com.bytedance.ttgame.module.screenrecord.api.LightProcessInfo"
            ),
            "java.lang.String"
        )
        // Skipped when init has not run; the token generation below still goes ahead.
        mAppContext?.let { ReplayPreviewBridge.initJNI(it) }
        val previewInfo = PreviewInfo()

        // This local holds the object written through lightProcessInfo.outputInfo below, so the
        // recheck after the block sees the size that was filled in. The caller's LightProcessInfo
        // is changed as a side effect.
        val outputInfo = lightProcessInfo.outputInfo
        // A size is derived only when either dimension is zero or negative. For example, width 0,
        // height 720 and outputSizeIndex 1 with two videos probes video 1 and copies both of its
        // dimensions.
        if (outputInfo.width <= 0 || outputInfo.height <= 0) {
            val outputSizeIndex = outputInfo.outputSizeIndex
            // An index outside the list, for example -1 or 2 with two videos, skips probing. The
            // size then stays invalid and the method returns an empty token.
            if (0 <= outputSizeIndex && outputSizeIndex < lightProcessInfo.videoInfoList.size) {
                // A null file path is probed as an empty string. A null result from the probe
                // leaves the size unchanged.
                val videoInfo =
                    MediaEditorWorker.getVideoInfo(
                        lightProcessInfo.videoInfoList[outputSizeIndex].filePath ?: ""
                    )
                if (null != videoInfo) {
                    lightProcessInfo.outputInfo.width = videoInfo.width
                    lightProcessInfo.outputInfo.height = videoInfo.height
                }
            }
        }

        // An empty string is the failure signal for this method. It is returned here, and after a
        // failed conversion below, each time after reporting exit.
        if (outputInfo.width <= 0 || outputInfo.height <= 0) {
            moduleApiMonitor.onApiExit(
                "screenrecord:impl:simple",
                "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService",
                "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService",
                "generatePreviewToken",
                arrayOf(
                    "com.bytedance.ttgame.module.screenrecord.api.LightProcessInfo"
                ),
                "java.lang.String"
            )
            return ""
        }
        // Any Throwable from the video conversion is printed and turned into an empty token
        // instead of propagating.
        val videoList = try {
            MediaEditorWorker.transformVideo(lightProcessInfo.videoInfoList)
        } catch (e: Throwable) {
            e.printStackTrace()
            moduleApiMonitor.onApiExit(
                "screenrecord:impl:simple",
                "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService",
                "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService",
                "generatePreviewToken",
                arrayOf(
                    "com.bytedance.ttgame.module.screenrecord.api.LightProcessInfo"
                ),
                "java.lang.String"
            )
            return ""
        }
        previewInfo.videoList = videoList

        // The number of videos is passed along with the BGM list, so the audio conversion can work
        // against the same count of video segments.
        val audioList = try {
            MediaEditorWorker.transformBGM(
                lightProcessInfo.videoInfoList.size,
                lightProcessInfo.bgmInfoList
            )
        } catch (e: Throwable) {
            e.printStackTrace()
            moduleApiMonitor.onApiExit(
                "screenrecord:impl:simple",
                "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService",
                "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService",
                "generatePreviewToken",
                arrayOf(
                    "com.bytedance.ttgame.module.screenrecord.api.LightProcessInfo"
                ),
                "java.lang.String"
            )
            return ""
        }
        previewInfo.audioList = audioList

        // The sticker and output-setting conversions have no try around them, unlike the video and
        // audio conversions above.
        previewInfo.stickerList = MediaEditorWorker.transformSticker(lightProcessInfo.stickerInfoList)

        // Uses the output info after any size fill-in above, so a derived width and height reach
        // the preview settings.
        previewInfo.setting = MediaEditorWorker.transformOutputInfo(lightProcessInfo.outputInfo)

        // Both the debug flag and the frame-debug flag follow the single ReplayManager switch,
        // read fresh on each call.
        previewInfo.isDebug = ReplayManager.debug
        previewInfo.isFrameDebug = ReplayManager.debug
        // The loader and the callback are given as class-name strings rather than instances.
        previewInfo.soLoaderClassPath = ReplayManager.soLoaderName
        previewInfo.subProcessInitCallbackClassPath = ReplaySubProcessInitCallback::class.java.name

        // The token returned by the bridge goes back to the caller unchanged.
        val generateToken = ReplayPreviewBridge.generateToken(previewInfo)
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:simple",
            "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService",
            "generatePreviewToken",
            arrayOf(
                "com.bytedance.ttgame.module.screenrecord.api.LightProcessInfo"
            ),
            "java.lang.String"
        )
        return generateToken
    }

    /**
     * Precondition: mAppContext must be set by init or indieInit, or the !! below throws. The
     * defaults (null output path, 0 and 0 times) are what the shorter overloads rely on.
     */
    private fun initTask(videoPath: String, outputPath: String? = null, startTime: Long = 0, endTime: Long = 0): SimpleProcessTask {
        // Storage directories are set up lazily, once, on the first task.
        if (StorageManager.rootDir == null) {
            StorageManager.initDirs(mAppContext!!)
        }

        // Runs after the StorageManager setup because it needs StorageManager.rootDir, which the
        // !! requires to be set by then.
        if (SimplePostRecordProcessor.rootDir == null) {
            SimplePostRecordProcessor.initDirs(mAppContext!!, StorageManager.rootDir!!)
        }

        // Called on every task, not just the first, so the result directory is recreated if
        // clearOutputDir has removed it since.
        SimplePostRecordProcessor.createResultDir(mAppContext!!)

        // The task id is the current epoch time in milliseconds as a decimal string, moved past
        // the last id handed out so each task gets its own. The same string is the key in
        // mProcessTaskMap and the value returned to callers.
        val mTaskId = nextTaskId()
        // Arguments are positional: endTime comes before startTime here, and that order must stay
        // matched to Config's parameter order if either side changes.
        val config = Config(
            Quality.HIGH,
            CutMode.SIMPLE,
            0,
            "",
            AudioEngineType.UNITY,
            outputPath,
            endTime,
            startTime,
            0,
            0
        )
        // The id given to the task is also the map key below and the string returned to callers.
        val task = SimpleProcessTask(config, mTaskId)
        // A fresh ProcessInfo is attached before registration; its fields are filled in just
        // after.
        task.mProcessInfo = IProcessTask.ProcessInfo()
        // Registers the task in the map shared on SimpleProcessTask under its id, replacing any
        // entry with the same key.
        SimpleProcessTask.mProcessTaskMap[mTaskId] = task
        // Records the source path, which is empty for the light and BGM paths, and the stored
        // context on the task's process info.
        task.mProcessInfo?.let {
            it.orgMp4Path = videoPath
            it.mAppContext = mAppContext
        }

        return task
    }

    private companion object {
        /**
         * Lives in the companion object, so it is shared by every SimpleProcessService instance
         * and ids cannot repeat across instances.
         */
        private var lastTaskTime = 0L

        /**
         * Synchronized on the companion, so concurrent callers cannot read the same lastTaskTime
         * and produce the same id.
         */
        @Synchronized
        private fun nextTaskId(): String {
            val now = System.currentTimeMillis()
            // If the clock has not moved past the last id, the id steps up by one. For example,
            // two calls at 1000 ms give "1000" and then "1001", and a following call at 1001 ms
            // gives "1002". A clock that goes backwards keeps counting up the same way.
            lastTaskTime = if (now > lastTaskTime) now else lastTaskTime + 1
            return lastTaskTime.toString()
        }
    }
}
