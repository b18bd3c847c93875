package com.bytedance.ttgame.module.screenrecord.api.cloudrecord

/** A cloud record result code (0 = success) and its message. */
data class CloudRecordError(val code: Int, val message: String) {
    fun isSuccess(): Boolean = code == 0
}
