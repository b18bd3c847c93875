/*
 * Integer error codes for the maker pipeline, with fromCode turning a code into a MakerError whose
 * message is the code's symbolic name. Codes 10000 to 10024 cover login, network, file, remote
 * process, service start and FFmpeg failures, while -1 stands for any other error.
 */
package com.bytedance.game.showmaker.lib.common.model

import com.bytedance.game.showmaker.api.core.model.MakerError

object ErrorCodes {

    /**
     * RESERVED_ERROR has no branch in codeName, so it maps to the "Unknown commonErrorCode" text.
     */
    const val RESERVED_ERROR = 10024
    /**
     * NetErrorMapper also uses -1 as its catch-all, for a null response and for any throwable it
     * cannot classify.
     */
    const val OTHER_ERROR = -1
    const val LOGIN_INFO_ERROR = 10000
    const val NET_PARAM_ERROR = 10001
    const val SERVER_NET_ERROR = 10002
    const val NET_CLIENT_ERROR = 10003
    const val DOWNLOAD_ERROR = 10004
    const val UPLOAD_ERROR = 10005
    const val ROUND_ID_ERROR = 10006
    const val FILE_NOT_EXIST = 10007
    const val USER_CANCEL = 10008
    const val IO_EXCEPTION = 10009
    const val CONNECT_EXCEPTION = 10010
    const val UNKNOWN_HOST_EXCEPTION = 10011
    const val SOCKET_TIMEOUT_EXCEPTION = 10012
    const val UNKNOWN_SERVICE_EXCEPTION = 10013
    const val SSL_HANDSHAKE_EXCEPTION = 10014
    const val INTERRUPTED_EXCEPTION = 10015
    const val CERTIFICATE_EXCEPTION = 10016
    const val HTTP_STATUS_CODE_EXCEPTION = 10017
    const val REMOTE_PROCESS_TIMEOUT = 10018
    const val FFMPEG_CUT_ERROR = 10019
    const val FFMPEG_MUX_ERROR = 10020
    const val FFMPEG_CONCAT_ERROR = 10021
    const val START_SERVICE_ERROR = 10022

    /**
     * Kept separate from FFMPEG_MUX_ERROR; MuxInterceptor reports its failures with the mux code,
     * not this one.
     */
    const val FFMPEG_MIX_ERROR = 10023

    @JvmStatic
    fun fromCode(code: Int): MakerError {
        // The message is only the name from codeName, e.g. fromCode(10019) gives MakerError(10019,
        // "CODE_FFMPEG_CUT_ERROR").
        return MakerError(code, codeName(code))
    }

    @JvmStatic
    fun codeName(code: Int) = when (code) {
        OTHER_ERROR -> "CODE_OTHER_ERROR"
        LOGIN_INFO_ERROR -> "CODE_LOGIN_INFO_ERROR"
        NET_PARAM_ERROR -> "CODE_NET_PARAM_ERROR"
        SERVER_NET_ERROR -> "CODE_SERVER_NET_ERROR"
        NET_CLIENT_ERROR -> "CODE_NET_CLIENT_ERROR"
        DOWNLOAD_ERROR -> "CODE_DOWNLOAD_ERROR"
        UPLOAD_ERROR -> "CODE_UPLOAD_ERROR"
        ROUND_ID_ERROR -> "CODE_ROUND_ID_ERROR"
        FILE_NOT_EXIST -> "CODE_FILE_NOT_EXIST"
        USER_CANCEL -> "CODE_USER_CANCEL"
        IO_EXCEPTION -> "CODE_IO_EXCEPTION"
        CONNECT_EXCEPTION -> "CODE_CONNECT_EXCEPTION"
        UNKNOWN_HOST_EXCEPTION -> "CODE_UNKNOWN_HOST_EXCEPTION"
        SOCKET_TIMEOUT_EXCEPTION -> "CODE_SOCKET_TIMEOUT_EXCEPTION"
        UNKNOWN_SERVICE_EXCEPTION -> "CODE_UNKNOWN_SERVICE_EXCEPTION"
        SSL_HANDSHAKE_EXCEPTION -> "CODE_SSL_HANDSHAKE_EXCEPTION"
        INTERRUPTED_EXCEPTION -> "CODE_INTERRUPTED_EXCEPTION"
        CERTIFICATE_EXCEPTION -> "CODE_CERTIFICATE_EXCEPTION"
        HTTP_STATUS_CODE_EXCEPTION -> "CODE_HTTP_STATUS_CODE_EXCEPTION"
        REMOTE_PROCESS_TIMEOUT -> "CODE_REMOTE_PROCESS_TIMEOUT"
        FFMPEG_CUT_ERROR -> "CODE_FFMPEG_CUT_ERROR"
        FFMPEG_MUX_ERROR -> "CODE_FFMPEG_MUX_ERROR"
        FFMPEG_CONCAT_ERROR -> "CODE_FFMPEG_CONCAT_ERROR"
        START_SERVICE_ERROR -> "CODE_START_SERVICE_ERROR"
        FFMPEG_MIX_ERROR -> "CODE_FFMPEG_MIX_ERROR"
        else -> "Unknown commonErrorCode: $code"
    }
}
