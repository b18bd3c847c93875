/*
 * Pairs a recording's round ID with its error; isSuccess delegates to that error.
 */
package com.bytedance.game.showmaker.api.record

import com.bytedance.game.showmaker.api.core.model.MakerError

/**
 * 录屏结果
 */
data class RecordResult(
    val roundId: String,
    val error: MakerError
){
    fun isSuccess(): Boolean{
        return error.isSuccess()
    }
}
