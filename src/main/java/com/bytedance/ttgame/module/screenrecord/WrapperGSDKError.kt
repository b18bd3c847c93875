/*
 * A GSDKError whose default messages come from the screen-record code tables, with copy helpers
 * and converters from post-processing throwables. Each from* method builds a new instance that
 * changes one field. Because those calls pass neither msg nor extraErrorMessage, both are derived
 * again from the codes instead of being copied. The companion maps a PostProcessException to its
 * code, reason code or GSDKError, and any other throwable to the generic other-error code.
 */
package com.bytedance.ttgame.module.screenrecord

import com.bytedance.ttgame.base.GSDKError

class WrapperGSDKError (
    code: Int,
    msg: String = ScreenRecordErrorCode.toMsg(code),
    extraErrorCode: Int = 0,
    extraErrorMessage: String = ScreenRecordExtraCode.toMsg(extraErrorCode),
    additionalInfo: String = ""
) : GSDKError(code, msg, extraErrorCode, extraErrorMessage, additionalInfo) {

    /** The form callers use by name: the reason code is the extra code, message or extra the additional info. */
    constructor(code: Int, reasonCode: Int = 0, message: String = "", extra: String = "") :
            this(code, extraErrorCode = reasonCode, additionalInfo = message.ifEmpty { extra })

    fun fromCode(newCode: Int): WrapperGSDKError {
        return WrapperGSDKError(newCode, extraErrorCode = extraErrorCode, additionalInfo = additionalInfo)
    }

    /**
     * A null newAdditionalInfo keeps the current additional info.
     */
    fun fromExtraCode(newExtraCode: Int, newAdditionalInfo: String? = null): WrapperGSDKError {
        return WrapperGSDKError(code, extraErrorCode = newExtraCode, additionalInfo = newAdditionalInfo ?: additionalInfo)
    }

    fun fromAdditionalInfo(newAdditionalInfo: String): WrapperGSDKError {
        return WrapperGSDKError(code, extraErrorCode = extraErrorCode, additionalInfo = newAdditionalInfo)
    }

    companion object {

        /**
         * Success is code 0, with msg carried as the additional info.
         */
        fun toSuccess(msg: String = ""): WrapperGSDKError {
            return WrapperGSDKError(0, additionalInfo = msg)
        }

        fun toOther(msg: String = ""): WrapperGSDKError {
            // CODE_OTHER_ERROR is also returned for non-PostProcessException throwables.
            return WrapperGSDKError(ScreenRecordErrorCode.CODE_OTHER_ERROR, additionalInfo = msg)
        }

        /**
         * Any other throwable, null included, maps to OTHER_ERROR's code.
         */
        fun getPostProcessErrorCode(throwable: Throwable?): Int {
            return if (throwable is PostProcessException) {
                throwable.error.toCode()
            } else {
                PostProcessError.OTHER_ERROR.toCode()
            }
        }

        /**
         * -1 marks a null throwable or one that carries no reason code.
         */
        fun getPostProcessReasonCode(throwable: Throwable?): Int {
            return if (throwable is PostProcessException) {
                throwable.reasonCode
            } else {
                -1
            }
        }

        /**
         * The exception's own GSDKError gets its reason code and msg as the additional info,
         * replacing what was there. Any other throwable gets the generic error with its message,
         * so null gives "cause: null".
         */
        fun getPostProcessGSDKError(throwable: Throwable?): GSDKError {
            return if (throwable is PostProcessException) {
                throwable.gsdkError.fromAdditionalInfo("reasonCode: ${throwable.reasonCode}, msg: ${throwable.msg}")
            } else {
                WrapperGSDKError(ScreenRecordErrorCode.CODE_OTHER_ERROR, additionalInfo = "cause: ${throwable?.message}")
            }
        }

        /**
         * Copies all five fields unchanged, so the source's messages are kept rather than derived
         * again from the codes.
         */
        fun fromGSDKError (gsdkError: GSDKError): WrapperGSDKError {
            return WrapperGSDKError(gsdkError.code, gsdkError.message, gsdkError.extraErrorCode, gsdkError.extraErrorMessage, gsdkError.additionalInfo)
        }
    }

}
