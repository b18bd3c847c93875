/*
 * Forwards each ICloudRecordService call to one CloudRecordService created with the wrapper, and
 * surrounds the forwarded call with onProxyApiEnter and onProxyApiExit on that service's own
 * moduleApiMonitor. Every method runs the same three steps in the same order. First it reports
 * entry with a fixed descriptor. Then it calls the delegate with the arguments unchanged. Finally
 * it reports exit with an identical descriptor and returns the delegate's value. The descriptor
 * holds the module tag, interface name, implementing class, method name, JVM parameter type names
 * and JVM return type name, so it has to be edited whenever a signature changes. The wrapper keeps
 * no state besides the delegate.
 */
package com.bytedance.ttgame.module.screenrecord.process.cloud

import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.util.Log
import com.bytedance.ttgame.module.apimonitor.ModuleApiMonitor
import com.bytedance.ttgame.module.screenrecord.api.TokenInvalidCallback
import com.bytedance.ttgame.module.screenrecord.api.cloudrecord.CloudBattleHighlightStatusCallback
import com.bytedance.ttgame.module.screenrecord.api.cloudrecord.CloudRecordError
import com.bytedance.ttgame.module.screenrecord.api.cloudrecord.CloudRecordResult
import com.bytedance.ttgame.module.screenrecord.api.cloudrecord.CloudVideoResultCallback
import com.bytedance.ttgame.module.screenrecord.api.cloudrecord.DeleteCloudVideoCallback
import com.bytedance.ttgame.module.screenrecord.api.cloudrecord.GMReplayHighLightCloudConfig
import com.bytedance.ttgame.module.screenrecord.api.cloudrecord.HighlightCloudVideoExistListener
import com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudProgressable
import com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudRecordService
import com.bytedance.ttgame.module.screenrecord.lib.common.CommonUtil
import com.bytedance.ttgame.module.screenrecord.lib.common.ReplayManager
import java.util.Timer
import java.util.TimerTask
import org.json.JSONObject

/**
 * Wraps CloudRecordService and reports every interface call to its moduleApiMonitor on entry and
 * exit (the pattern of Proxy__ReplayDownloadService).
 */
class Proxy__CloudRecordService : ICloudRecordService {
    /**
     * Created once per wrapper and never reassigned. It supplies both the real behaviour and the
     * monitor, so any state the service keeps lives in this instance, not in the wrapper.
     */
    private val proxy = CloudRecordService()

    /** Calls on the returned instance bypass the monitor events. */
    fun getProxy(): CloudRecordService = proxy

    /**
     * The monitor is read from the delegate on every call rather than cached here, so the enter
     * event for init already goes through the delegate's monitor before init itself has run.
     */
    override fun init(roleId: String, serId: Int) {
        // Descriptor strings use JVM names: Kotlin String becomes java.lang.String, Int becomes
        // int and Unit becomes void. The exit call below repeats exactly the same values.
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:cloud", "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudRecordService", "com.bytedance.ttgame.module.screenrecord.process.cloud.CloudRecordService", "init", arrayOf("java.lang.String", "int"), "void")
        // For a Unit method, result holds Unit, and returning it is the same as returning nothing.
        // If the delegate throws, the exception leaves this method before the exit event below is
        // sent, since there is no try or finally.
        val result = proxy.init(roleId, serId)
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:cloud", "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudRecordService", "com.bytedance.ttgame.module.screenrecord.process.cloud.CloudRecordService", "init", arrayOf("java.lang.String", "int"), "void")
        return result
    }

    /**
     * Passes a possibly null config straight through with no null check, so the delegate alone
     * decides what a null config yields. The returned String reaches the caller only after the
     * exit event is reported.
     */
    override fun generateHighlightTask(config: GMReplayHighLightCloudConfig?): String {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:cloud", "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudRecordService", "com.bytedance.ttgame.module.screenrecord.process.cloud.CloudRecordService", "generateHighlightTask", arrayOf("com.bytedance.ttgame.module.screenrecord.api.cloudrecord.GMReplayHighLightCloudConfig"), "java.lang.String")
        val result = proxy.generateHighlightTask(config)
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:cloud", "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudRecordService", "com.bytedance.ttgame.module.screenrecord.process.cloud.CloudRecordService", "generateHighlightTask", arrayOf("com.bytedance.ttgame.module.screenrecord.api.cloudrecord.GMReplayHighLightCloudConfig"), "java.lang.String")
        return result
    }

    /**
     * The exit event is sent when the delegate returns, which need not be when the listener is
     * invoked. The monitored span therefore covers only the synchronous part of the call.
     */
    override fun existHighlightCloudVideo(taskId: String, listener: HighlightCloudVideoExistListener) {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:cloud", "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudRecordService", "com.bytedance.ttgame.module.screenrecord.process.cloud.CloudRecordService", "existHighlightCloudVideo", arrayOf("java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.HighlightCloudVideoExistListener"), "void")
        val result = proxy.existHighlightCloudVideo(taskId, listener)
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:cloud", "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudRecordService", "com.bytedance.ttgame.module.screenrecord.process.cloud.CloudRecordService", "existHighlightCloudVideo", arrayOf("java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.HighlightCloudVideoExistListener"), "void")
        return result
    }

    /**
     * Both callbacks are nullable and forwarded as they are. The descriptor records the three
     * declared parameter types in order, not the runtime classes of the callbacks actually passed.
     */
    override fun startHighlightTask(taskId: String, progressCallback: ICloudProgressable?, resultCallback: CloudVideoResultCallback?) {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:cloud", "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudRecordService", "com.bytedance.ttgame.module.screenrecord.process.cloud.CloudRecordService", "startHighlightTask", arrayOf("java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudProgressable", "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.CloudVideoResultCallback"), "void")
        val result = proxy.startHighlightTask(taskId, progressCallback, resultCallback)
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:cloud", "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudRecordService", "com.bytedance.ttgame.module.screenrecord.process.cloud.CloudRecordService", "startHighlightTask", arrayOf("java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudProgressable", "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.CloudVideoResultCallback"), "void")
        return result
    }

    /**
     * The List<String> parameter appears as java.util.List in the descriptor because generics are
     * erased on the JVM. An empty or null list is forwarded without being inspected.
     */
    override fun deleteCloudRecordWithAliasIds(aliasIds: List<String>?, callback: DeleteCloudVideoCallback?) {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:cloud", "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudRecordService", "com.bytedance.ttgame.module.screenrecord.process.cloud.CloudRecordService", "deleteCloudRecordWithAliasIds", arrayOf("java.util.List", "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.DeleteCloudVideoCallback"), "void")
        val result = proxy.deleteCloudRecordWithAliasIds(aliasIds, callback)
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:cloud", "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudRecordService", "com.bytedance.ttgame.module.screenrecord.process.cloud.CloudRecordService", "deleteCloudRecordWithAliasIds", arrayOf("java.util.List", "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.DeleteCloudVideoCallback"), "void")
        return result
    }

    /**
     * Its descriptor layout matches deleteCloudRecordWithAliasIds except for the callback type.
     * Copying one into the other means changing the callback name in both the enter and exit
     * arrays.
     */
    override fun fetchCloudRecordWithAliasIds(aliasIds: List<String>?, callback: CloudVideoResultCallback?) {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:cloud", "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudRecordService", "com.bytedance.ttgame.module.screenrecord.process.cloud.CloudRecordService", "fetchCloudRecordWithAliasIds", arrayOf("java.util.List", "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.CloudVideoResultCallback"), "void")
        val result = proxy.fetchCloudRecordWithAliasIds(aliasIds, callback)
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:cloud", "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudRecordService", "com.bytedance.ttgame.module.screenrecord.process.cloud.CloudRecordService", "fetchCloudRecordWithAliasIds", arrayOf("java.util.List", "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.CloudVideoResultCallback"), "void")
        return result
    }

    /**
     * This is the only method here that both returns a value and takes callbacks. Its return type
     * is recorded as java.util.List, and the list the delegate returns is passed back unchanged
     * after the exit event.
     */
    override fun fetchCloudPendingHighlightVideos(progressCallback: ICloudProgressable?, callback: CloudVideoResultCallback?): List<String> {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:cloud", "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudRecordService", "com.bytedance.ttgame.module.screenrecord.process.cloud.CloudRecordService", "fetchCloudPendingHighlightVideos", arrayOf("com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudProgressable", "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.CloudVideoResultCallback"), "java.util.List")
        val result = proxy.fetchCloudPendingHighlightVideos(progressCallback, callback)
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:cloud", "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudRecordService", "com.bytedance.ttgame.module.screenrecord.process.cloud.CloudRecordService", "fetchCloudPendingHighlightVideos", arrayOf("com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudProgressable", "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.CloudVideoResultCallback"), "java.util.List")
        return result
    }

    /**
     * Forwards the callback, null included, without the wrapper keeping a reference, so the
     * delegate is its only holder.
     */
    override fun setTokenInvalidCallback(tokenInvalidCallback: TokenInvalidCallback?) {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:cloud", "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudRecordService", "com.bytedance.ttgame.module.screenrecord.process.cloud.CloudRecordService", "setTokenInvalidCallback", arrayOf("com.bytedance.ttgame.module.screenrecord.api.TokenInvalidCallback"), "void")
        val result = proxy.setTokenInvalidCallback(tokenInvalidCallback)
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:cloud", "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudRecordService", "com.bytedance.ttgame.module.screenrecord.process.cloud.CloudRecordService", "setTokenInvalidCallback", arrayOf("com.bytedance.ttgame.module.screenrecord.api.TokenInvalidCallback"), "void")
        return result
    }

    /**
     * An empty arrayOf() records that the method takes no parameters; its element type is inferred
     * from the monitor method's parameter. The Boolean from the delegate is recorded as boolean
     * and returned after the exit event.
     */
    override fun pause(): Boolean {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:cloud", "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudRecordService", "com.bytedance.ttgame.module.screenrecord.process.cloud.CloudRecordService", "pause", arrayOf(), "boolean")
        val result = proxy.pause()
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:cloud", "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudRecordService", "com.bytedance.ttgame.module.screenrecord.process.cloud.CloudRecordService", "pause", arrayOf(), "boolean")
        return result
    }

    /**
     * Has the same descriptor shape as pause. The wrapper does not check whether pause was called
     * first, so any order the two need is left to the delegate.
     */
    override fun resume(): Boolean {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:cloud", "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudRecordService", "com.bytedance.ttgame.module.screenrecord.process.cloud.CloudRecordService", "resume", arrayOf(), "boolean")
        val result = proxy.resume()
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:cloud", "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudRecordService", "com.bytedance.ttgame.module.screenrecord.process.cloud.CloudRecordService", "resume", arrayOf(), "boolean")
        return result
    }

    /**
     * Both arguments may be null and are forwarded unchecked. The exit event fires as soon as the
     * delegate returns, regardless of when the status callback is called.
     */
    override fun queryBattleHighlightStatus(battleIdList: List<String>?, callback: CloudBattleHighlightStatusCallback?) {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:cloud", "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudRecordService", "com.bytedance.ttgame.module.screenrecord.process.cloud.CloudRecordService", "queryBattleHighlightStatus", arrayOf("java.util.List", "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.CloudBattleHighlightStatusCallback"), "void")
        val result = proxy.queryBattleHighlightStatus(battleIdList, callback)
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:cloud", "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudRecordService", "com.bytedance.ttgame.module.screenrecord.process.cloud.CloudRecordService", "queryBattleHighlightStatus", arrayOf("java.util.List", "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.CloudBattleHighlightStatusCallback"), "void")
        return result
    }
}
