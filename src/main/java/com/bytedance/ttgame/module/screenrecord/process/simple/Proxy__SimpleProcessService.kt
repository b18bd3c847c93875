/*
 * Forwards every ISimpleProcessService call unchanged to one SimpleProcessService and brackets it
 * with onProxyApiEnter and onProxyApiExit on that service's moduleApiMonitor. Each pair of events
 * receives the same six values: the module id, the interface name, the implementation class name
 * and the method name. The last two are the Java parameter type names and the return type name.
 * Arguments are neither checked nor changed here, and the delegate's return value is passed back
 * as it was produced.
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

/**
 * Wraps SimpleProcessService and reports every interface call to its moduleApiMonitor on entry and
 * exit (the pattern of Proxy__ReplayDownloadService).
 */
class Proxy__SimpleProcessService : ISimpleProcessService {
    /**
     * The only delegate, created with the proxy; its moduleApiMonitor receives every enter and
     * exit event this wrapper sends.
     */
    private val proxy = SimpleProcessService()

    /** Calls on the returned instance bypass the monitor events. */
    fun getProxy(): SimpleProcessService = proxy

    /**
     * The enter event is sent before init runs and the exit event after it returns. If the
     * delegate throws, the exception leaves without an exit event, and that holds for every
     * wrapper below.
     */
    override fun init(appContext: Context) {
        // Parameter types are given as Java names, so a Kotlin Context parameter is reported as
        // android.content.Context and a Unit return as void.
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:simple", "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService", "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService", "init", arrayOf("android.content.Context"), "void")
        val result = proxy.init(appContext)
        // The exit call repeats the enter arguments exactly, which is what lets a monitor pair the
        // two events; it is given no result value.
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:simple", "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService", "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService", "init", arrayOf("android.content.Context"), "void")
        // For void methods result is Unit, and returning it keeps every wrapper in the same enter,
        // call, exit, return shape.
        return result
    }

    /**
     * Kotlin Boolean is reported by the primitive name boolean, both as this parameter and as the
     * return type of the task wrappers.
     */
    override fun setDebug(debug: Boolean) {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:simple", "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService", "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService", "setDebug", arrayOf("boolean"), "void")
        val result = proxy.setDebug(debug)
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:simple", "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService", "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService", "setDebug", arrayOf("boolean"), "void")
        return result
    }

    /**
     * Shares its parameter descriptor with init, so the monitor tells the two apart only by the
     * method name indieInit.
     */
    override fun indieInit(context: Context) {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:simple", "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService", "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService", "indieInit", arrayOf("android.content.Context"), "void")
        val result = proxy.indieInit(context)
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:simple", "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService", "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService", "indieInit", arrayOf("android.content.Context"), "void")
        return result
    }

    /**
     * The enum parameter is reported by its fully qualified class name, and the SimpleAssetInfo
     * result is returned as the delegate built it.
     */
    override fun assetInfoForType(type: SimpleAssetType, filePath: String): SimpleAssetInfo {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:simple", "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService", "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService", "assetInfoForType", arrayOf("com.bytedance.ttgame.module.screenrecord.api.SimpleAssetType", "java.lang.String"), "com.bytedance.ttgame.module.screenrecord.api.SimpleAssetInfo")
        val result = proxy.assetInfoForType(type, filePath)
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:simple", "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService", "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService", "assetInfoForType", arrayOf("com.bytedance.ttgame.module.screenrecord.api.SimpleAssetType", "java.lang.String"), "com.bytedance.ttgame.module.screenrecord.api.SimpleAssetInfo")
        return result
    }

    /**
     * The events bracket only the synchronous call that returns the String. The callback is handed
     * to the delegate unwrapped, so whatever it later receives raises no monitor event.
     */
    override fun lightProcess(lightProcessInfo: LightProcessInfo, callback: SimpleProcessCallback): String {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:simple", "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService", "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService", "lightProcess", arrayOf("com.bytedance.ttgame.module.screenrecord.api.LightProcessInfo", "com.bytedance.ttgame.module.screenrecord.api.SimpleProcessCallback"), "java.lang.String")
        val result = proxy.lightProcess(lightProcessInfo, callback)
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:simple", "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService", "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService", "lightProcess", arrayOf("com.bytedance.ttgame.module.screenrecord.api.LightProcessInfo", "com.bytedance.ttgame.module.screenrecord.api.SimpleProcessCallback"), "java.lang.String")
        return result
    }

    /**
     * This and the pause and resume wrappers share one shape: a String task id in and a boolean
     * out, both reported by their Java type names.
     */
    override fun deleteTaskWithId(taskId: String): Boolean {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:simple", "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService", "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService", "deleteTaskWithId", arrayOf("java.lang.String"), "boolean")
        val result = proxy.deleteTaskWithId(taskId)
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:simple", "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService", "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService", "deleteTaskWithId", arrayOf("java.lang.String"), "boolean")
        return result
    }

    /**
     * The boolean from the delegate is returned unchanged; the proxy keeps no task state of its
     * own, so it cannot answer for an id itself.
     */
    override fun pauseTaskWithId(taskId: String): Boolean {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:simple", "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService", "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService", "pauseTaskWithId", arrayOf("java.lang.String"), "boolean")
        val result = proxy.pauseTaskWithId(taskId)
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:simple", "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService", "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService", "pauseTaskWithId", arrayOf("java.lang.String"), "boolean")
        return result
    }

    /**
     * The monitor sees that the call happened but not its boolean outcome, since the exit event
     * carries only the descriptors.
     */
    override fun resumeTaskWithId(taskId: String): Boolean {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:simple", "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService", "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService", "resumeTaskWithId", arrayOf("java.lang.String"), "boolean")
        val result = proxy.resumeTaskWithId(taskId)
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:simple", "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService", "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService", "resumeTaskWithId", arrayOf("java.lang.String"), "boolean")
        return result
    }

    /**
     * The three sampleProcessVideo overloads reach the monitor under one method name and differ
     * only in their parameter arrays. This one has three entries, the next has six with two long
     * times, and the third has four with an output path.
     */
    override fun sampleProcessVideo(videoPath: String, ranges: MutableList<ReplayRangeInfo>, sampleCutResultCallback: SampleCutResultCallback?): String? {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:simple", "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService", "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService", "sampleProcessVideo", arrayOf("java.lang.String", "java.util.List", "com.bytedance.ttgame.module.screenrecord.api.SampleCutResultCallback"), "java.lang.String")
        val result = proxy.sampleProcessVideo(videoPath, ranges, sampleCutResultCallback)
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:simple", "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService", "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService", "sampleProcessVideo", arrayOf("java.lang.String", "java.util.List", "com.bytedance.ttgame.module.screenrecord.api.SampleCutResultCallback"), "java.lang.String")
        return result
    }

    /**
     * startTime and endTime are Kotlin Long and appear as the primitive name long; they are
     * forwarded without any check of their order or range.
     */
    override fun sampleProcessVideo(videoPath: String, outputPath: String, startTime: Long, endTime: Long, ranges: MutableList<ReplayRangeInfo>, sampleCutResultCallback: SampleCutResultCallback?): String? {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:simple", "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService", "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService", "sampleProcessVideo", arrayOf("java.lang.String", "java.lang.String", "long", "long", "java.util.List", "com.bytedance.ttgame.module.screenrecord.api.SampleCutResultCallback"), "java.lang.String")
        val result = proxy.sampleProcessVideo(videoPath, outputPath, startTime, endTime, ranges, sampleCutResultCallback)
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:simple", "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService", "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService", "sampleProcessVideo", arrayOf("java.lang.String", "java.lang.String", "long", "long", "java.util.List", "com.bytedance.ttgame.module.screenrecord.api.SampleCutResultCallback"), "java.lang.String")
        return result
    }

    /**
     * MutableList parameters are reported as java.util.List, so neither element type nor
     * mutability reaches the monitor.
     */
    override fun sampleProcessVideo(videoPath: String, outputPath: String, ranges: MutableList<ReplayRangeInfo>, sampleCutResultCallback: SampleCutResultCallback?): String? {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:simple", "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService", "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService", "sampleProcessVideo", arrayOf("java.lang.String", "java.lang.String", "java.util.List", "com.bytedance.ttgame.module.screenrecord.api.SampleCutResultCallback"), "java.lang.String")
        val result = proxy.sampleProcessVideo(videoPath, outputPath, ranges, sampleCutResultCallback)
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:simple", "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService", "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService", "sampleProcessVideo", arrayOf("java.lang.String", "java.lang.String", "java.util.List", "com.bytedance.ttgame.module.screenrecord.api.SampleCutResultCallback"), "java.lang.String")
        return result
    }

    /**
     * The sampleClipVideo overloads mirror the sampleProcessVideo ones but take a
     * SampleClipResultCallback; a null callback is forwarded as null.
     */
    override fun sampleClipVideo(videoPath: String, ranges: MutableList<ReplayRangeInfo>, callback: SampleClipResultCallback?): String? {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:simple", "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService", "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService", "sampleClipVideo", arrayOf("java.lang.String", "java.util.List", "com.bytedance.ttgame.module.screenrecord.api.SampleClipResultCallback"), "java.lang.String")
        val result = proxy.sampleClipVideo(videoPath, ranges, callback)
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:simple", "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService", "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService", "sampleClipVideo", arrayOf("java.lang.String", "java.util.List", "com.bytedance.ttgame.module.screenrecord.api.SampleClipResultCallback"), "java.lang.String")
        return result
    }

    /**
     * The nullable outputPath is still reported as java.lang.String, since the descriptors carry
     * no nullability.
     */
    override fun sampleClipVideo(videoPath: String, outputPath: String?, ranges: MutableList<ReplayRangeInfo>, callback: SampleClipResultCallback?): String? {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:simple", "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService", "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService", "sampleClipVideo", arrayOf("java.lang.String", "java.lang.String", "java.util.List", "com.bytedance.ttgame.module.screenrecord.api.SampleClipResultCallback"), "java.lang.String")
        val result = proxy.sampleClipVideo(videoPath, outputPath, ranges, callback)
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:simple", "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService", "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService", "sampleClipVideo", arrayOf("java.lang.String", "java.lang.String", "java.util.List", "com.bytedance.ttgame.module.screenrecord.api.SampleClipResultCallback"), "java.lang.String")
        return result
    }

    /**
     * The descriptor strings are literals, so changing this signature needs the same change in
     * both the enter and the exit call, or the events will misname the overload.
     */
    override fun sampleClipVideo(videoPath: String, outputPath: String?, startTime: Long, endTime: Long, ranges: MutableList<ReplayRangeInfo>, callback: SampleClipResultCallback?): String? {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:simple", "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService", "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService", "sampleClipVideo", arrayOf("java.lang.String", "java.lang.String", "long", "long", "java.util.List", "com.bytedance.ttgame.module.screenrecord.api.SampleClipResultCallback"), "java.lang.String")
        val result = proxy.sampleClipVideo(videoPath, outputPath, startTime, endTime, ranges, callback)
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:simple", "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService", "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService", "sampleClipVideo", arrayOf("java.lang.String", "java.lang.String", "long", "long", "java.util.List", "com.bytedance.ttgame.module.screenrecord.api.SampleClipResultCallback"), "java.lang.String")
        return result
    }

    /**
     * Unlike the sample callbacks, this callback is not nullable; the list of ISimpleStickerInfo
     * appears only as java.util.List.
     */
    override fun simpleAddSticker(videoPath: String, stickerInfo: List<ISimpleStickerInfo>, sampleAddStickerCallback: SampleAddStickerCallback): String {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:simple", "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService", "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService", "simpleAddSticker", arrayOf("java.lang.String", "java.util.List", "com.bytedance.ttgame.module.screenrecord.api.SampleAddStickerCallback"), "java.lang.String")
        val result = proxy.simpleAddSticker(videoPath, stickerInfo, sampleAddStickerCallback)
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:simple", "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService", "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService", "simpleAddSticker", arrayOf("java.lang.String", "java.util.List", "com.bytedance.ttgame.module.screenrecord.api.SampleAddStickerCallback"), "java.lang.String")
        return result
    }

    /**
     * The extra rotateDegree is reported as int; with the method name unchanged, only the
     * parameter arrays separate the two simpleAddSticker overloads.
     */
    override fun simpleAddSticker(videoPath: String, stickerInfo: List<ISimpleStickerInfo>, sampleAddStickerCallback: SampleAddStickerCallback, rotateDegree: Int): String {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:simple", "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService", "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService", "simpleAddSticker", arrayOf("java.lang.String", "java.util.List", "com.bytedance.ttgame.module.screenrecord.api.SampleAddStickerCallback", "int"), "java.lang.String")
        val result = proxy.simpleAddSticker(videoPath, stickerInfo, sampleAddStickerCallback, rotateDegree)
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:simple", "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService", "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService", "simpleAddSticker", arrayOf("java.lang.String", "java.util.List", "com.bytedance.ttgame.module.screenrecord.api.SampleAddStickerCallback", "int"), "java.lang.String")
        return result
    }

    /**
     * Both list parameters appear as java.util.List, so the monitor cannot tell the video list
     * from the music list by type alone.
     */
    override fun simpleAddBGM(videoInfoList: List<SimpleVideoInfo>, bgmInfoList: List<SimpleBGMInfo>, outputInfo: SimpleOutputInfo, simpleProcessCallback: SimpleProcessCallback): String {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:simple", "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService", "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService", "simpleAddBGM", arrayOf("java.util.List", "java.util.List", "com.bytedance.ttgame.module.screenrecord.api.SimpleOutputInfo", "com.bytedance.ttgame.module.screenrecord.api.SimpleProcessCallback"), "java.lang.String")
        val result = proxy.simpleAddBGM(videoInfoList, bgmInfoList, outputInfo, simpleProcessCallback)
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:simple", "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService", "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService", "simpleAddBGM", arrayOf("java.util.List", "java.util.List", "com.bytedance.ttgame.module.screenrecord.api.SimpleOutputInfo", "com.bytedance.ttgame.module.screenrecord.api.SimpleProcessCallback"), "java.lang.String")
        return result
    }

    /**
     * Both parameters are nullable and forwarded as they are; what a null context or type means is
     * left to the delegate.
     */
    override fun clearOutputDir(context: Context?, type: SimpleOutputDirType?) {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:simple", "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService", "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService", "clearOutputDir", arrayOf("android.content.Context", "com.bytedance.ttgame.module.screenrecord.api.SimpleOutputDirType"), "void")
        val result = proxy.clearOutputDir(context, type)
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:simple", "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService", "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService", "clearOutputDir", arrayOf("android.content.Context", "com.bytedance.ttgame.module.screenrecord.api.SimpleOutputDirType"), "void")
        return result
    }

    /**
     * Returns the delegate's String token unchanged; the LightProcessInfo is reported by its class
     * name only, never by content.
     */
    override fun generatePreviewToken(lightProcessInfo: LightProcessInfo): String {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:simple", "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService", "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService", "generatePreviewToken", arrayOf("com.bytedance.ttgame.module.screenrecord.api.LightProcessInfo"), "java.lang.String")
        val result = proxy.generatePreviewToken(lightProcessInfo)
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:simple", "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService", "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService", "generatePreviewToken", arrayOf("com.bytedance.ttgame.module.screenrecord.api.LightProcessInfo"), "java.lang.String")
        return result
    }
}
