/*
 * Process-wide singleton that holds the module's configuration and reporting sinks and routes
 * events to them. init fills the sinks once, and later calls change nothing. monitorEvent sends
 * whitelisted service names to sTeaReporter as one merged JSON object with device fields added,
 * and it sends all others to sMonitor. Host, region and device id come from innerConfig, with
 * fallbacks, and the native-library loader is built lazily by reflection from soLoaderName.
 */
package com.bytedance.ttgame.module.screenrecord.lib.common

import android.app.Application
import android.content.Context
import android.os.Build
import android.util.Log
import com.bytedance.ttgame.module.screenrecord.lib.common.settings.ScreenRecordSettings
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject

object ReplayManager {

    var context: Application? = null

    var isSandbox = false

    var sInit = false

    var appId: String? = null

    var useGPMDomain = true

    var innerConfig : IInnerReplayConfig? = null

    @JvmField
    var REPLAY_SDK_VERSION = "3.18.0.0"

    var sMonitor: IMonitor? = null

    private var sApplog: IAppLog? = null

    var sTeaReporter: IAppLog? = null

    var sGpmMonitor: IGpmMonitor? = null

    var sNetClient: INetClient? = null

    var debug = false

    const val AUTH_TYPE_GSDK = 0

    const val AUTH_TYPE_INDIE = 1

    //0 gsdk, 1 独立后端
    var authType = AUTH_TYPE_GSDK

    var indieAccessToken: String? = null

    fun isInit() : Boolean {
        return sInit
    }

    /**
     * Changing the name after a loader was resolved clears the cached loader and the flag, so the
     * next getLibraryLoader call builds one from the new name.
     */
    var soLoaderName:String? = null
        set(value) {
            if (initLibLoader) {
                initLibLoader = false
                libLoader = null
            }
            field = value
        }

    var initLibLoader = false

    var libLoader: Any? = null

    var mainProcessName: String? = null

    /**
     * Only the first call does any work, because sInit is set and never cleared here. The
     * application context is kept only when it is an Application; if it is null, context becomes
     * null, and any other type leaves context unchanged.
     */
    fun init(context: Context, debug:Boolean, appId:String?, monitor: IMonitor?, applog: IAppLog?, gpmMonitor: IGpmMonitor?, netClient:INetClient?) {
        if (sInit) {
            return
        }

        if (context.applicationContext == null || context.applicationContext is Application) {
            this@ReplayManager.context = context.applicationContext as Application?
        }
        this@ReplayManager.debug = debug
        sInit = true
        this@ReplayManager.appId = appId
        sMonitor = monitor
        sApplog = applog
        sGpmMonitor = gpmMonitor
        sNetClient = netClient
        packageName = context.packageName
    }

    /**
     * Resolves at most once until soLoaderName changes: a class that cannot be found or created is
     * logged and leaves libLoader null, yet initLibLoader is still set, so the lookup is not
     * retried.
     */
    fun getLibraryLoader(): Any? {
        if (!initLibLoader) {
            if (!soLoaderName.isNullOrEmpty()) {
                try {
                    libLoader = Class.forName(soLoaderName).newInstance()
                } catch (e: Exception) {
                    Log.w(CommonUtil.MONITOR_DEBUG_SERVICE_NAME, "soLoader $soLoaderName not found!")
                }
            }
            initLibLoader = true
        }
        return libLoader
    }

    fun monitorEvent(
        serviceName: String?,
        category: JSONObject?,
        metric: JSONObject?,
        extra: JSONObject?
    ) {
        if (debug) {
            CommonUtil.debugLog("monitorEvent() called with: serviceName = $serviceName, category = $category, metric = $metric, extra = $extra")
        }

        // Manufacturer, model and SDK version are added only on this path and only when category
        // is non-null; put errors are ignored, so the event is still sent.
        if (needReportToTea(serviceName)) {
            try {
                category?.put("manufacturer", Build.MANUFACTURER)
                    ?.put("model",Build.MODEL)
                    ?.put("sdk_version_name", REPLAY_SDK_VERSION)
            } catch (e : Throwable) {
            }

            // Merge order is category, metric, extra, so on duplicate keys extra wins over
            // metric and metric wins over category.
            sTeaReporter?.sendLog(false, serviceName, mergeEvents(category, metric, extra))
            return
        }

        sMonitor?.monitorEvent(serviceName, category, metric, extra)
    }

    fun sendLog(event: String?, eventParams: JSONObject?) {
        sApplog?.sendLog(true, event, eventParams)
    }
    fun sendLog(addPrefix:Boolean, event: String?, eventParams: JSONObject?) {
        sApplog?.sendLog(addPrefix, event, eventParams)
    }
    fun sendLogV1(event: String?, eventParams: JSONObject?) {
        sApplog?.sendLogV1(event, eventParams)
    }

    fun logSceneStart(sceneName: String?, module: String?, extra: Map<String, Any>?) {
        sGpmMonitor?.logSceneStart(sceneName, module, extra)
    }

    fun logSceneInfo(sceneName: String?, module: String?, key: String?, value: Int) {
        sGpmMonitor?.logSceneInfo(sceneName, module, key, value)
    }

    fun logSceneEnd(sceneName: String?, module: String?, upload: Boolean) {
        sGpmMonitor?.logSceneEnd(sceneName, module, upload)
    }

    private var packageName: String? = null

    fun getDeviceId(): String {
        return innerConfig?.deviceId ?: ""
    }

    fun getRegion(): Int {
        return innerConfig?.region ?: 0
    }

    fun getHost(): String {
        // innerConfig.host wins in both modes; isSandbox only picks which fallback is used.
        return if (isSandbox) (innerConfig?.host ?: "https://sandbox.replay.example/") else (innerConfig?.host ?: "https://api.replay.example/")
    }

    /**
     * Copy-on-write, so readers can iterate while another thread adds or removes entries without a
     * ConcurrentModificationException.
     */
    val mSelfUploaderIpList = CopyOnWriteArrayList<String>()

    /**
     * Volatile, so a host written on one thread is seen by readers on other threads.
     */
    @Volatile
    var mSelfUploaderHost: String = ""

    fun getPackageName(): String {
        return packageName?:""
    }

    private var mTeaWhiteList: MutableList<String>? = null

    /**
     * Builds the whitelist lazily from the event_to_tea_white_list array in the stored settings.
     * While the settings object is empty, the list stays null, every event returns false, and
     * loading is tried again on the next call. Once built, the list is kept even if the settings
     * change later. Synchronized, so two first calls cannot both build it.
     */
    @Synchronized
    private fun needReportToTea(eventName: String?) : Boolean {
        if (mTeaWhiteList == null && ScreenRecordSettings.mSettings.length() > 0) {
            mTeaWhiteList = ArrayList()
            try {
                val whiteList = ScreenRecordSettings.mSettings.optJSONArray("event_to_tea_white_list")
                if (whiteList != null && whiteList.length() > 0) {
                    for (i in 0 until whiteList.length()) {
                        mTeaWhiteList!!.add(whiteList.getString(i))
                    }
                }
            } catch (e : Throwable) {
                e.printStackTrace()
            }

            CommonUtil.debugLog("mTeaWhiteList = $mTeaWhiteList")
        }

        return mTeaWhiteList?.contains(eventName) ?: false
    }

    /**
     * Returns a new object, so the inputs are not changed; null inputs are skipped, and three
     * nulls give an empty object.
     */
    private fun mergeEvents(
        category: JSONObject?,
        metric: JSONObject?,
        extra: JSONObject?
    ): JSONObject {
        val finalJsonObject = JSONObject()
        category?.let {
            copyJSONObject(category, finalJsonObject)
        }
        metric?.let {
            copyJSONObject(metric, finalJsonObject)
        }
        extra?.let {
            copyJSONObject(extra, finalJsonObject)
        }
        return finalJsonObject
    }

    /**
     * A failure part way through is printed and stops the copy, and the keys already copied stay
     * in the destination.
     */
    private fun copyJSONObject(sourceJSONObject: JSONObject, destJSONObject: JSONObject) {
        try {
            val keys = sourceJSONObject.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                destJSONObject.put(key, sourceJSONObject.get(key))
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }
}
