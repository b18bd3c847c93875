/*
 * Maps server response codes to WrapperGSDKError values. Known codes become fixed GSDK error codes
 * that keep the server code as reasonCode and carry the logId in the message. Every other code
 * falls into a generic -129999 error.
 */
package com.bytedance.ttgame.module.screenrecord

/**
 * @desc : 网络层通用错误码转换
 */
object NetCommonError {

    const val CODE_PARAM_ERROR = -1001;

    const val CODE_LOGIN_INVALID = -1002;

    const val CODE_LOGIN_TIMEOUT = -1003;

    const val CODE_OPEN_ID_ERROR = -2016

    const val CODE_SERVER_CONFIG_NOT_FOUND = -5002;

    const val CODE_SERVER_NETWORK_ERROR = -5003;

    const val CODE_SYSTEM_COMMON_ERROR = -7000;

    const val CODE_NO_HIGH_LIGHT_ERROR = -5000;


    /**
     * msg is used only in the fallback message. CODE_NO_HIGH_LIGHT_ERROR has no branch of its own,
     * so -5000 also lands in the fallback.
     */
    fun toGSDKError(code: Int, msg: String = "", logId: String): WrapperGSDKError {
        return when (code) {
            CODE_SYSTEM_COMMON_ERROR, CODE_SERVER_NETWORK_ERROR -> WrapperGSDKError(-122003, reasonCode = code, message = "logId: $logId")
            CODE_OPEN_ID_ERROR -> {
                WrapperGSDKError(-122004, reasonCode = code, message = "logId: $logId")
            }
            // Example: -5002 gives -129999 with reasonCode -1011, so the server code is replaced
            // here rather than kept.
            CODE_SERVER_CONFIG_NOT_FOUND -> WrapperGSDKError(
                -129999,
                reasonCode = -1011,
                message = "logId: $logId"
            )
            CODE_LOGIN_TIMEOUT, CODE_LOGIN_INVALID -> {
                WrapperGSDKError(-122004, reasonCode = code, message = "logId: $logId")
            }
            CODE_PARAM_ERROR -> {
                WrapperGSDKError(-122001, reasonCode = code, message = "logId: $logId")
            }
            else -> WrapperGSDKError(
                -129999,
                reasonCode = -1009,
                message = "服务端 Response 异常！ code:$code, msg:$msg, logId: $logId"
            )
        }
    }
}
