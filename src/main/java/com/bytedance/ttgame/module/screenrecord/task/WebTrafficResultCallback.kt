/*
 * Forwards a web traffic result to the wrapped callback first, then logs a get_web_traffic debug
 * event with status 0 on success and 1 on failure.
 */
package com.bytedance.ttgame.module.screenrecord.task

import com.bytedance.ttgame.module.screenrecord.Util
import com.bytedance.ttgame.module.screenrecord.api.WebTrafficCallback

class WebTrafficResultCallback(private val trafficCallback: WebTrafficCallback) :
    WebTrafficCallback {
    override fun onResult(isSuccess: Boolean, webTraffic: Float) {
        trafficCallback.onResult(isSuccess, webTraffic)
        if (isSuccess) {
            Util.debugMonitor("get_web_traffic", 0)
        } else {
            Util.debugMonitor("get_web_traffic", 1)
        }
    }
}
