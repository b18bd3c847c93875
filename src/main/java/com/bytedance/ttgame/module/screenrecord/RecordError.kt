/*
 * Lists the kinds of recording failure and converts them to integer codes and GSDKError values.
 * Codes are ordinals, except OTHER_ERROR, which is 999.
 */
package com.bytedance.ttgame.module.screenrecord

import com.bytedance.ttgame.base.GSDKError

enum class RecordError {
    NO_ERROR,
    EXIT_OR_OUT_OF_MEMORY,
    RECORD_ERROR,
    DISPLAY_INTERRUPT_ERROR,
    UN_PREPARE,
    DISK_SPACE_NOT_ENOUGH,
    OTHER_ERROR;

    fun toCode(): Int {
        return if (this == OTHER_ERROR) {
            999
        } else {
            this.ordinal
        }
    }

    fun toGSDKError(): GSDKError {
        return when(this) {
            NO_ERROR -> {
                WrapperGSDKError.toSuccess()
            }
            EXIT_OR_OUT_OF_MEMORY -> {
                WrapperGSDKError(-120000)
            }
            RECORD_ERROR -> {
                WrapperGSDKError(-120001)
            }
            DISPLAY_INTERRUPT_ERROR -> {
                WrapperGSDKError(-120001, reasonCode = -1012)
            }
            else -> {
                WrapperGSDKError(-129999, "code = ${toCode()}")
            }
        }
    }

    companion object {
        /**
         * Codes 0 to 5 map back by position, 999 and 6 give OTHER_ERROR, and other values throw
         * ArrayIndexOutOfBoundsException.
         */
        fun fromCode(code: Int): RecordError {
            return if (code == 999) {
                OTHER_ERROR
            } else values()[code]
        }
    }
}
