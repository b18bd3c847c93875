/*
 * Forwards each IVEVideoEditorService call to one VEVideoEditorService built with the wrapper,
 * surrounding it with enter and exit events on that service's moduleApiMonitor under the module
 * tag screenrecord:impl:local. Every method runs the same fixed order: enter event, delegate call
 * with untouched arguments, exit event, then return of the delegate's value. The descriptor
 * strings carry the interface name, implementing class, method name, JVM parameter types and JVM
 * return type, and the enter and exit copies of each descriptor are identical. The wrapper holds
 * no state other than the delegate and adds no threading, locking or argument checks of its own.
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

/**
 * Wraps VEVideoEditorService and reports every interface call to its moduleApiMonitor on entry and
 * exit (the pattern of Proxy__ReplayDownloadService).
 */
class Proxy__VEVideoEditorService : IVEVideoEditorService {
    /**
     * Built together with the wrapper and never reassigned, so every call through this wrapper
     * reaches the same editor instance and the same monitor.
     */
    private val proxy = VEVideoEditorService()

    /** Calls on the returned instance bypass the monitor events. */
    fun getProxy(): VEVideoEditorService = proxy

    /**
     * The Context is forwarded as it is, and the wrapper keeps no reference to it. Its descriptor
     * records android.content.Context as the only parameter type and void as the return.
     */
    override fun init(app: Context) {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:local", "com.bytedance.ttgame.module.screenrecord.api.IVEVideoEditorService", "com.bytedance.ttgame.module.screenrecord.process.local.VEVideoEditorService", "init", arrayOf("android.content.Context"), "void")
        val result = proxy.init(app)
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:local", "com.bytedance.ttgame.module.screenrecord.api.IVEVideoEditorService", "com.bytedance.ttgame.module.screenrecord.process.local.VEVideoEditorService", "init", arrayOf("android.content.Context"), "void")
        return result
    }

    /**
     * The wrapper does no locking itself. acquireLock is forwarded on the caller's thread, and the
     * enter and exit events cover only the time until the delegate returns.
     */
    override fun acquireLock() {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:local", "com.bytedance.ttgame.module.screenrecord.api.IVEVideoEditorService", "com.bytedance.ttgame.module.screenrecord.process.local.VEVideoEditorService", "acquireLock", arrayOf(), "void")
        val result = proxy.acquireLock()
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:local", "com.bytedance.ttgame.module.screenrecord.api.IVEVideoEditorService", "com.bytedance.ttgame.module.screenrecord.process.local.VEVideoEditorService", "acquireLock", arrayOf(), "void")
        return result
    }

    /**
     * Five arguments are forwarded in declared order. The descriptor lists them as boolean,
     * java.util.List and three java.lang.String entries. The nullable sourcePath is recorded the
     * same way as the non-null paths because nullability is not part of the JVM type name. The Int
     * result becomes int.
     */
    override fun startVESDKProcess(needCutIn: Boolean, cutInPathList: List<String>, sourcePath: String?, resultVideoPath: String, resultThumbPath: String): Int {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:local", "com.bytedance.ttgame.module.screenrecord.api.IVEVideoEditorService", "com.bytedance.ttgame.module.screenrecord.process.local.VEVideoEditorService", "startVESDKProcess", arrayOf("boolean", "java.util.List", "java.lang.String", "java.lang.String", "java.lang.String"), "int")
        val result = proxy.startVESDKProcess(needCutIn, cutInPathList, sourcePath, resultVideoPath, resultThumbPath)
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:local", "com.bytedance.ttgame.module.screenrecord.api.IVEVideoEditorService", "com.bytedance.ttgame.module.screenrecord.process.local.VEVideoEditorService", "startVESDKProcess", arrayOf("boolean", "java.util.List", "java.lang.String", "java.lang.String", "java.lang.String"), "int")
        return result
    }

    /**
     * Forwarded with no check that startVESDKProcess ran first, so any required pairing between
     * the two is up to the delegate.
     */
    override fun stopVESDKProcess() {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:local", "com.bytedance.ttgame.module.screenrecord.api.IVEVideoEditorService", "com.bytedance.ttgame.module.screenrecord.process.local.VEVideoEditorService", "stopVESDKProcess", arrayOf(), "void")
        val result = proxy.stopVESDKProcess()
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:local", "com.bytedance.ttgame.module.screenrecord.api.IVEVideoEditorService", "com.bytedance.ttgame.module.screenrecord.process.local.VEVideoEditorService", "stopVESDKProcess", arrayOf(), "void")
        return result
    }

    /**
     * A null progressable is forwarded like any other value. The wrapper stores nothing, so the
     * delegate is the only holder of the progress callback.
     */
    override fun setProgressCallback(progressable: IProgressable?) {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:local", "com.bytedance.ttgame.module.screenrecord.api.IVEVideoEditorService", "com.bytedance.ttgame.module.screenrecord.process.local.VEVideoEditorService", "setProgressCallback", arrayOf("com.bytedance.ttgame.module.screenrecord.api.IProgressable"), "void")
        val result = proxy.setProgressCallback(progressable)
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:local", "com.bytedance.ttgame.module.screenrecord.api.IVEVideoEditorService", "com.bytedance.ttgame.module.screenrecord.process.local.VEVideoEditorService", "setProgressCallback", arrayOf("com.bytedance.ttgame.module.screenrecord.api.IProgressable"), "void")
        return result
    }

    /**
     * Both version getters take no parameters, recorded as an empty array, and return int. The
     * value comes from the delegate on every call, since the wrapper does not cache it.
     */
    override fun getLocalEditorProtocolVersion(): Int {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:local", "com.bytedance.ttgame.module.screenrecord.api.IVEVideoEditorService", "com.bytedance.ttgame.module.screenrecord.process.local.VEVideoEditorService", "getLocalEditorProtocolVersion", arrayOf(), "int")
        val result = proxy.getLocalEditorProtocolVersion()
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:local", "com.bytedance.ttgame.module.screenrecord.api.IVEVideoEditorService", "com.bytedance.ttgame.module.screenrecord.process.local.VEVideoEditorService", "getLocalEditorProtocolVersion", arrayOf(), "int")
        return result
    }

    /**
     * Has the same shape as getLocalEditorProtocolVersion; only the method name differs in its
     * descriptor, so an edit to one should be checked against the other.
     */
    override fun getSDKEditVersion(): Int {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:local", "com.bytedance.ttgame.module.screenrecord.api.IVEVideoEditorService", "com.bytedance.ttgame.module.screenrecord.process.local.VEVideoEditorService", "getSDKEditVersion", arrayOf(), "int")
        val result = proxy.getSDKEditVersion()
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:local", "com.bytedance.ttgame.module.screenrecord.api.IVEVideoEditorService", "com.bytedance.ttgame.module.screenrecord.process.local.VEVideoEditorService", "getSDKEditVersion", arrayOf(), "int")
        return result
    }

    /**
     * The callback is non-null by type and forwarded directly. The exit event fires when the
     * delegate returns, which need not be when the callback runs.
     */
    override fun requestNeedUpdate(callback: INeedUpdateCallback) {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:local", "com.bytedance.ttgame.module.screenrecord.api.IVEVideoEditorService", "com.bytedance.ttgame.module.screenrecord.process.local.VEVideoEditorService", "requestNeedUpdate", arrayOf("com.bytedance.ttgame.module.screenrecord.api.INeedUpdateCallback"), "void")
        val result = proxy.requestNeedUpdate(callback)
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:local", "com.bytedance.ttgame.module.screenrecord.api.IVEVideoEditorService", "com.bytedance.ttgame.module.screenrecord.process.local.VEVideoEditorService", "requestNeedUpdate", arrayOf("com.bytedance.ttgame.module.screenrecord.api.INeedUpdateCallback"), "void")
        return result
    }

    /**
     * As with requestNeedUpdate, the monitor records only the synchronous call. Any work the
     * delegate reports later through the callback falls outside the enter and exit pair.
     */
    override fun downloadMaterial(callback: IDownloadMaterialCallback) {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:local", "com.bytedance.ttgame.module.screenrecord.api.IVEVideoEditorService", "com.bytedance.ttgame.module.screenrecord.process.local.VEVideoEditorService", "downloadMaterial", arrayOf("com.bytedance.ttgame.module.screenrecord.api.IDownloadMaterialCallback"), "void")
        val result = proxy.downloadMaterial(callback)
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:local", "com.bytedance.ttgame.module.screenrecord.api.IVEVideoEditorService", "com.bytedance.ttgame.module.screenrecord.process.local.VEVideoEditorService", "downloadMaterial", arrayOf("com.bytedance.ttgame.module.screenrecord.api.IDownloadMaterialCallback"), "void")
        return result
    }

    /**
     * The cache size can reach the caller only through the callback, since the method returns Unit
     * and its descriptor's return type is void.
     */
    override fun calculateCacheSize(callback: ICalculateCacheCallback) {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:local", "com.bytedance.ttgame.module.screenrecord.api.IVEVideoEditorService", "com.bytedance.ttgame.module.screenrecord.process.local.VEVideoEditorService", "calculateCacheSize", arrayOf("com.bytedance.ttgame.module.screenrecord.api.ICalculateCacheCallback"), "void")
        val result = proxy.calculateCacheSize(callback)
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:local", "com.bytedance.ttgame.module.screenrecord.api.IVEVideoEditorService", "com.bytedance.ttgame.module.screenrecord.process.local.VEVideoEditorService", "calculateCacheSize", arrayOf("com.bytedance.ttgame.module.screenrecord.api.ICalculateCacheCallback"), "void")
        return result
    }

    /**
     * Takes and returns nothing. If the delegate throws, the exception propagates and the exit
     * event below is not sent, since the call is not wrapped in try or finally.
     */
    override fun clearCache() {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:local", "com.bytedance.ttgame.module.screenrecord.api.IVEVideoEditorService", "com.bytedance.ttgame.module.screenrecord.process.local.VEVideoEditorService", "clearCache", arrayOf(), "void")
        val result = proxy.clearCache()
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:local", "com.bytedance.ttgame.module.screenrecord.api.IVEVideoEditorService", "com.bytedance.ttgame.module.screenrecord.process.local.VEVideoEditorService", "clearCache", arrayOf(), "void")
        return result
    }

    /**
     * The first parameter is typed Any, so it is recorded as java.lang.Object. The wrapper
     * forwards whatever object it is given without casting or checking its type.
     */
    override fun checkLocalEditorRes(localEditorInfoList: Any, callback: BridgeListener) {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:local", "com.bytedance.ttgame.module.screenrecord.api.IVEVideoEditorService", "com.bytedance.ttgame.module.screenrecord.process.local.VEVideoEditorService", "checkLocalEditorRes", arrayOf("java.lang.Object", "com.bytedance.ttgame.module.screenrecord.api.BridgeListener"), "void")
        val result = proxy.checkLocalEditorRes(localEditorInfoList, callback)
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:local", "com.bytedance.ttgame.module.screenrecord.api.IVEVideoEditorService", "com.bytedance.ttgame.module.screenrecord.process.local.VEVideoEditorService", "checkLocalEditorRes", arrayOf("java.lang.Object", "com.bytedance.ttgame.module.screenrecord.api.BridgeListener"), "void")
        return result
    }

    /**
     * processTracker is also typed Any and recorded as java.lang.Object. The nullable JSONObject,
     * coverInfo and callback are forwarded unchanged, and the five descriptor type names follow
     * the declared order exactly: Object, String, JSONObject, String, then the listener.
     */
    override fun generateHighLightCover(processTracker: Any, videoPath: String, localEditorExtra: JSONObject?, coverInfo: String?, callback: GenerateHighLightCoverListener?) {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:local", "com.bytedance.ttgame.module.screenrecord.api.IVEVideoEditorService", "com.bytedance.ttgame.module.screenrecord.process.local.VEVideoEditorService", "generateHighLightCover", arrayOf("java.lang.Object", "java.lang.String", "org.json.JSONObject", "java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.GenerateHighLightCoverListener"), "void")
        val result = proxy.generateHighLightCover(processTracker, videoPath, localEditorExtra, coverInfo, callback)
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:local", "com.bytedance.ttgame.module.screenrecord.api.IVEVideoEditorService", "com.bytedance.ttgame.module.screenrecord.process.local.VEVideoEditorService", "generateHighLightCover", arrayOf("java.lang.Object", "java.lang.String", "org.json.JSONObject", "java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.GenerateHighLightCoverListener"), "void")
        return result
    }
}
