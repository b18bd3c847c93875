/*
 * Forwards analytics setup and event sending to the app-log service that MakerInjectContainer
 * returns. When no service is registered, every call does nothing, and the callback passed to init
 * is never invoked.
 */
package com.bytedance.game.showmaker.lib.common.helper

import com.bytedance.game.showmaker.api.core.MakerInjectContainer
import com.bytedance.game.showmaker.api.core.model.IIndieCallback
import org.json.JSONObject

object AppLogHelper {

    fun init(callback: IIndieCallback<String>?) {
        // Wraps the caller's callback so that a null callback is allowed; results are passed
        // straight through.
        MakerInjectContainer.getMakerAppLog()?.init(object : IIndieCallback<String> {
            override fun onSuccess(result: String) {
                callback?.onSuccess(result)
            }

            override fun onFailed(code: Int, errorMessage: String?) {
                callback?.onFailed(code, errorMessage)
            }
        })
    }

    fun sendLogWithFlag(addPrefix: Boolean, event: String?, params: JSONObject?) {
        MakerInjectContainer.getMakerAppLog()?.sendLogV3(addPrefix, event, params)
    }

    fun sendLog(event: String?, params: JSONObject?) {
        MakerInjectContainer.getMakerAppLog()?.sendLogV1(event, params)
    }
}
