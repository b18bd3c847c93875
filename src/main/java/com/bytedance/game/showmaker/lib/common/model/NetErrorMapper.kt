/*
 * Converts failures into ErrorCodes values: toMakerError maps a server BaseResponse code to a
 * MakerError, and classifyException maps a throwable to an integer code.
 */
package com.bytedance.game.showmaker.lib.common.model

import com.bytedance.game.showmaker.api.core.model.MakerError
import java.io.IOException
import java.io.InterruptedIOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.net.UnknownServiceException
import javax.net.ssl.SSLHandshakeException
import javax.security.cert.CertificateException

object NetErrorMapper {

    /**
     * These are server-side codes read from BaseResponse.code; they are inputs to toMakerError,
     * not ErrorCodes values.
     */
    const val PARAM_ERROR_CODE = -1001
    const val TOKEN_INVALID_CODE = -1002
    const val TOKEN_EXPIRED_CODE = -1003
    const val LOGIN_INFO_INVALID_CODE = -2016
    const val SERVER_FAILURE_CODE = -5000
    const val SERVER_TIMEOUT_CODE = -5002
    const val SERVER_UNAVAILABLE_CODE = -5003

    @JvmStatic
    fun toMakerError(response: BaseResponse<*>?): MakerError {
        if (response == null) {
            return MakerError(ErrorCodes.OTHER_ERROR, "net response is null")
        }
        // Every mapped message ends with this text, e.g. code -1001, message "bad" and logId "x"
        // give "net request param error, code:-1001, msg:bad, logId: x".
        val msg = "code:${response.code}, msg:${response.message}, logId: ${response.logId}"
        return when (response.code) {
            PARAM_ERROR_CODE -> {
                MakerError(ErrorCodes.NET_PARAM_ERROR, "net request param error, $msg")
            }
            // Token invalid, token expired and login info invalid all collapse into
            // LOGIN_INFO_ERROR.
            TOKEN_INVALID_CODE, TOKEN_EXPIRED_CODE, LOGIN_INFO_INVALID_CODE -> {
                MakerError(ErrorCodes.LOGIN_INFO_ERROR, "login info invalid, $msg")
            }
            // 服务端错误
            SERVER_FAILURE_CODE, SERVER_TIMEOUT_CODE, SERVER_UNAVAILABLE_CODE -> {
                MakerError(ErrorCodes.SERVER_NET_ERROR, "net request sever error, $msg")
            }
            // 未知错误
            else -> {
                // Any unlisted code, including 0 from a successful response, maps to
                // SERVER_NET_ERROR with the same text as the server error branch.
                MakerError(ErrorCodes.SERVER_NET_ERROR, "net request sever error, $msg")
            }
        }
    }

    @JvmStatic
    fun classifyException(it: Throwable): Int {
        return when (it) {
            is IOException -> {
                // Subtype checks must come before the generic IOException fallback;
                // InterruptedIOException is the superclass of SocketTimeoutException, so its check
                // has to stay after the timeout one.
                when (it) {
                    is ConnectException -> ErrorCodes.CONNECT_EXCEPTION
                    is UnknownHostException -> ErrorCodes.UNKNOWN_HOST_EXCEPTION
                    is SocketTimeoutException -> ErrorCodes.SOCKET_TIMEOUT_EXCEPTION
                    is UnknownServiceException -> ErrorCodes.UNKNOWN_SERVICE_EXCEPTION
                    is SSLHandshakeException -> ErrorCodes.SSL_HANDSHAKE_EXCEPTION
                    is InterruptedIOException -> ErrorCodes.INTERRUPTED_EXCEPTION
                    else -> ErrorCodes.IO_EXCEPTION
                }
            }
            is CertificateException -> {
                ErrorCodes.CERTIFICATE_EXCEPTION
            }
            else -> {
                ErrorCodes.OTHER_ERROR
            }
        }
    }
}
