/*
 * Implements the app-log interface: it obtains a device id through DeviceRegisterBootstrap and
 * sends events through the app-log library. init does not pass a registration failure to its
 * caller. Instead it substitutes an id derived from the config and calls onSuccess. Only an
 * exception thrown during setup produces onFailed with code -1, and the event-sending methods
 * catch and log every throwable.
 */
package com.bytedance.game.showmaker.impl.core.applog

import android.text.TextUtils
import com.bytedance.game.showmaker.api.core.lib.IMakerAppLog
import com.bytedance.game.showmaker.api.core.model.IIndieCallback
import com.bytedance.game.showmaker.api.core.model.MakerConfig
import com.bytedance.game.showmaker.lib.common.helper.MakerGlobals
import com.bytedance.game.showmaker.lib.common.helper.ShowMakerLog
import com.bytedance.game.showmaker.lib.common.util.Md5Utils
import com.ss.android.common.applog.AppLog
import com.ss.android.common.lib.AppLogNewUtils
import org.json.JSONObject

class MakerAppLogImpl : IMakerAppLog {
    private val TAG = ShowMakerLog.withTag("ReplayAppLogImpl")

    override fun init(callback: IIndieCallback<String>) {
        // With no global context, returns without invoking the callback.
        val context = MakerGlobals.context ?: return
        try {
            DeviceRegisterBootstrap.initWithDeviceId(context, object : IIndieCallback<String> {
                override fun onSuccess(result: String) {
                    callback.onSuccess(result)
                }

                override fun onFailed(code: Int, errorMessage: String?) {
                    // Failure, including the 30-second timeout, is turned into success with a
                    // fallback id.
                    onFallbackDid(MakerGlobals.makerConfig, callback)
                }
            })
        } catch (e: Throwable) {
            ShowMakerLog.logErrorThrowable("DeviceManager.init failed: ", e)
            callback.onFailed(-1, "DeviceManager.init failed: " + e.message)
        }
    }

    /**
     * A null config yields success with an empty id; otherwise it uses the configured deviceId, or
     * an MD5 of appId, serverId and roleId when that is empty.
     */
    private fun onFallbackDid(makerConfig: MakerConfig?, callback: IIndieCallback<String>) {
        var did = ""
        if (makerConfig == null) {
            callback.onSuccess(did)
            return
        }
        if (TextUtils.isEmpty(makerConfig.deviceId)) {
            // For example, appId "7", serverId "3" and roleId "9" hash the text "7+3+9"; a null
            // field appears as "null".
            did = Md5Utils.md5("${makerConfig.appId}+${makerConfig.serverId}+${makerConfig.roleId}") ?: ""
            ShowMakerLog.logDebug("$TAG init onFailed, fallback to did: $did")
        } else {
            did = makerConfig.deviceId ?: ""
        }
        callback.onSuccess(did)
    }

    override fun sendLogV3(addPrefix: Boolean, event: String?, eventParams: JSONObject?) {
        var event = event
        // Prefixes only when asked and the event is non-empty, e.g. "login" becomes "mgame_login".
        if (addPrefix && !TextUtils.isEmpty(event)) {
            event = "mgame_$event"
        }
        try {
            AppLogNewUtils.onEventV3(event, eventParams)
        } catch (e: Throwable) {
            ShowMakerLog.logErrorTagged(TAG, "sendLog failed", e)
        }
    }

    override fun sendLogV1(event: String?, eventParams: JSONObject?) {
        try {
            AppLog.recordMiscLog(MakerGlobals.context, event, eventParams)
        } catch (e: Throwable) {
            ShowMakerLog.logErrorTagged(TAG, "sendLogV1 failed", e)
        }
    }
}
