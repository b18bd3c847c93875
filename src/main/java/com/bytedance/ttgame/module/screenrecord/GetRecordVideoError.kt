/*
 * Result of fetching a recorded video, convertible to an Int code and back, and to a GSDKError
 * through WrapperGSDKError.
 */
package com.bytedance.ttgame.module.screenrecord

import com.bytedance.ttgame.base.GSDKError

enum class GetRecordVideoError {
    SUCCESS,
    FILE_NOT_EXIST,
    MUX_ERROR,
    ROUND_ID_ERROR,
    OTHER_ERROR;

    /**
     * Codes follow declaration order, so reordering entries changes them: MUX_ERROR gives 2, and
     * OTHER_ERROR gives 999 instead of its ordinal 4.
     */
    fun toCode(): Int {
        return if (this == OTHER_ERROR) 999 else this.ordinal
    }

    /**
     * msg is used only by the else branch, which only OTHER_ERROR reaches.
     */
    fun toGSDKError(msg: String = ""): GSDKError {
        return when (this) {
            SUCCESS -> {
                WrapperGSDKError.toSuccess()
            }
            FILE_NOT_EXIST -> {
                WrapperGSDKError(-120006)
            }
            MUX_ERROR -> {
                WrapperGSDKError(-129999, extraErrorCode = -1001)
            }
            ROUND_ID_ERROR -> {
                WrapperGSDKError(-120004)
            }
            else -> {
                WrapperGSDKError(-129999, msg = msg)
            }
        }
    }

    companion object {
        fun fromCode(code: Int): GetRecordVideoError {
            // fromCode(2) returns MUX_ERROR; 4 also maps to OTHER_ERROR, and codes outside 0–4
            // other than 999 throw ArrayIndexOutOfBoundsException.
            return if(code == 999) OTHER_ERROR else GetRecordVideoError.values()[code]
        }
    }
}
