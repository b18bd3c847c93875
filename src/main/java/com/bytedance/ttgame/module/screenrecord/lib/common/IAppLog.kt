/*
 * Event-log reporting contract that ReplayManager forwards its sendLog and sendLogV1 calls to.
 */
package com.bytedance.ttgame.module.screenrecord.lib.common

import org.json.JSONObject

/**
 * @desc 日志上报
 **/
interface IAppLog {

    fun sendLog(addPrefix: Boolean = false, event: String?, eventParams: JSONObject?)

    fun sendLogV1(event: String?, eventParams: JSONObject?)
}
