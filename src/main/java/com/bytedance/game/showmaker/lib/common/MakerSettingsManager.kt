/*
 * Holds the remote settings as one JSONObject, persists it to shared preferences and notifies
 * registered listeners. requestSettings fetches settings on a background executor and passes the
 * data.settings.gsdk_screenrecord object to onSettingsUpdated. That method stores and persists the
 * object, sets MakerGlobals.autoReport and notifies listeners with isUpdateFromCloud true.
 * loadSettingsFromSp restores the persisted copy and notifies with false. getSettings returns the
 * live object, so readers such as MakerStorageManager see whatever was set last.
 */
package com.bytedance.game.showmaker.lib.common

import android.os.Build
import com.bytedance.game.showmaker.api.core.model.MakerConfig
import com.bytedance.game.showmaker.lib.common.helper.MakerGlobals
import com.bytedance.game.showmaker.lib.common.helper.MakerNetHelper
import com.bytedance.game.showmaker.lib.common.helper.ShowMakerLog
import com.bytedance.game.showmaker.lib.common.url.MakerUrlManager
import com.bytedance.game.showmaker.lib.common.util.SharedPrefsUtil
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArraySet

object MakerSettingsManager {
    private const val SP_KEY_REPLAY_SETTINGS: String = "g_replay_settings"

    /**
     * Starts empty, so opt lookups return their defaults until settings load. Each update replaces
     * the whole object rather than merging into it.
     */
    private var settings: JSONObject = JSONObject()

    /**
     * The copy-on-write set ignores duplicate registrations and tolerates register or unregister
     * calls made during notification.
     */
    private val mUpdateListenerSet: MutableSet<SettingsUpdateListener> = CopyOnWriteArraySet()

    @JvmStatic
    fun loadSettingsFromSp() {
        val settingsString = SharedPrefsUtil.get(SP_KEY_REPLAY_SETTINGS, String::class.java)

        // A missing or blank stored value leaves the settings unchanged and notifies nobody.
        // Malformed JSON is only logged.
        if (!settingsString.isNullOrBlank()) {
            try {
                settings = JSONObject(settingsString)
                notifySettingsUpdatedListener(false)
            } catch (e: Exception) {
                ShowMakerLog.logError("loadSettingsFromSp json format error, json: $settingsString")
            }
        }
    }

    @JvmStatic
    @Synchronized
    fun onSettingsUpdated(json: JSONObject) {
        ShowMakerLog.logDebug("onSettingsUpdated: $json")
        settings = json

        SharedPrefsUtil.put(SP_KEY_REPLAY_SETTINGS, json.toString())

        // A missing key counts as true.
        val useGpmDomain = settings.optBoolean("use_gpm_domain", true)
        MakerGlobals.autoReport = useGpmDomain

        // Listeners run synchronously on the calling thread while this object's monitor is held.
        notifySettingsUpdatedListener(true)
    }

    private fun notifySettingsUpdatedListener(isUpdateFromCloud: Boolean) {
        val listeners = mUpdateListenerSet.toList()
        if (listeners.isNotEmpty()) {
            for (listener in listeners) {
                listener.onSettingsChanged(isUpdateFromCloud)
            }
        }
    }

    @JvmStatic
    fun registerSettingsUpdatedListener(listener: SettingsUpdateListener) {
        mUpdateListenerSet.add(listener)
    }

    @JvmStatic
    fun unregisterSettingsUpdatedListener(listener: SettingsUpdateListener) {
        mUpdateListenerSet.remove(listener)
    }

    @JvmStatic
    fun getSettings(): JSONObject {
        return settings
    }

    @JvmStatic
    fun requestSettings(makerConfig: MakerConfig) {
        MakerExecutors.executor.submit(Runnable {
            val params = HashMap<String, String>()
            params["caller_name"] = "gsdk"
            params["app_id"] = makerConfig.appId
            params["server_id"] = makerConfig.serverId.toString()
            params["version_code"] = MakerGlobals.buildNumber
            params["device_platform"] = "android"
            params["device_type"] = Build.MODEL
            params["replay_sdk_version"] = MakerGlobals.sdkVersion
            params["maker_sdk_version"] = MakerGlobals.versionName
            params["os_version"] = Build.VERSION.RELEASE
            params["os_api"] = Build.VERSION.SDK_INT.toString()
            params["device_brand"] = Build.BRAND
            try {
                val response =
                    MakerNetHelper.requestGet(MakerUrlManager.getGSDKHost() + "service/settings/v3/", params, null)

                // A non-string payload or invalid JSON throws and is logged below. A missing level
                // in the data.settings.gsdk_screenrecord path makes the request a no-op.
                val responseData = response.data as String
                val json = JSONObject(responseData)

                json.optJSONObject("data")
                    ?.optJSONObject("settings")
                    ?.optJSONObject("gsdk_screenrecord")
                    ?.let { onSettingsUpdated(it) }
            } catch (e: Throwable) {
                ShowMakerLog.logError("request settings failed: ${e.message}")
            }
        })
    }
}
