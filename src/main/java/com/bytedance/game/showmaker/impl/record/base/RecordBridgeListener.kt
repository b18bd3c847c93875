/*
 * Callback contract a recorder uses to report status codes, command results with code and
 * sub-code, and named events.
 */
package com.bytedance.game.showmaker.impl.record.base

import com.bytedance.game.showmaker.api.record.RecorderEvent

internal interface RecordBridgeListener {

    fun reportStatus(status: Int)

    fun reportResult(cmd: String, code: Int, subCode: Int, message: String?)

    fun reportEvent(eventName: String, record: RecorderEvent)
}
