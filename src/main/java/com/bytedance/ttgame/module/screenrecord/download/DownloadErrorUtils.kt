/*
 * Turns download failures into numeric error codes and wraps them in GSDKError objects.
 * parseException and checkSavePathValid produce a DownloadVideoException carrying an internal
 * code: the first sorts a Throwable by its type and by text in its toString(), the second checks
 * the save location. getErrorData maps that internal code to a module code and a snake_case
 * message key. convertGSDKErrorCode then wraps the pair in a GSDKError, hiding some codes behind a
 * generic one. The object holds only constants, so no call order or shared mutable state is
 * involved beyond feeding one step's output into the next.
 */
package com.bytedance.ttgame.module.screenrecord.download

import android.text.TextUtils
import com.bytedance.ttgame.base.GSDKError
import com.bytedance.ttgame.module.screenrecord.InnerVideoFileInfo
import java.io.EOFException
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InterruptedIOException
import java.io.UnsupportedEncodingException
import java.net.ConnectException
import java.net.HttpRetryException
import java.net.MalformedURLException
import java.net.NoRouteToHostException
import java.net.PortUnreachableException
import java.net.ProtocolException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.net.UnknownServiceException
import javax.net.ssl.SSLException
import javax.net.ssl.SSLHandshakeException

object DownloadErrorUtils {

    const val ERROR_UNKNOWN_MESSAGE: String = "contact the module owner"

    /**
     * Equals DOWNLOAD_MODULE_ID - GSDK_ERROR_UNKNOWN (-370000 - 9999). That is exactly the code
     * convertGSDKErrorCode produces for getErrorData's (9999, "error_unknown") fallback pair.
     */
    const val ERROR_UNKNOWN: Int = -379999
    const val ERROR_NO_STORAGE_PERMISSION: Int = 1000
    const val ERROR_INSUFFICIENT_SPACE: Int = 1001
    const val ERROR_GET_AVAILABLE_SPACE: Int = 1002
    const val ERROR_NO_FILE_PATH: Int = 1100
    const val ERROR_ILLEGAL_SAVE_PATH: Int = 1101
    const val ERROR_SAVE_PATH_CREATE_FAILED: Int = 1102
    const val ERROR_TEMP_FILE_CREATE_FAILED: Int = 1103
    const val ERROR_TEMP_FILE_NOT_EXIST: Int = 1104
    const val ERROR_TEMP_TO_TARGET_FAILED: Int = 1105
    const val ERROR_TARGET_DIR_MKDIR_FAILED: Int = 1106
    const val ERROR_START_END_OFFSET: Int = 1107

    const val ERROR_UNKNOWN_LOCAL_IO: Int = 1999
    const val ERROR_PRE_CHECK_FILE_LENGTH_FAILED: Int = 2000
    const val ERROR_MD5_INVALID: Int = 2001
    const val ERROR_TOTAL_BYTES_ZERO: Int = 2002
    const val ERROR_CUR_NOT_EQUALS_TOTAL: Int = 2003
    const val ERROR_UNKNOWN_LOCAL_EXCEPT_IO: Int = 2999
    const val ERROR_NO_ACCESS_NETWORK_PERMISSION: Int = 3000
    const val ERROR_NETWORK_NOT_AVAILABLE: Int = 3001
    const val ERROR_ONLY_WIFI: Int = 3002
    const val ERROR_URL_INVALID: Int = 3003
    const val ERROR_HTTPS_DATA: Int = 3100
    const val ERROR_NETWORK_TIME_OUT: Int = 3200
    const val ERROR_UNKNOWN_NETWORK_CONNECTION: Int = 3299
    const val ERROR_PROTOCOL: Int = 3220
    const val ERROR_UNKNOWN_HOST: Int = 3210
    const val ERROR_UNKNOWN_NETWORK: Int = 3999
    const val ERROR_HTTP_401: Int = 4401
    const val ERROR_HTTP_403: Int = 4403
    const val ERROR_HTTP_404: Int = 4404
    const val ERROR_HTTP_416: Int = 4416
    const val ERROR_HTTP_500: Int = 4500
    const val ERROR_UNKNOWN_HTTP: Int = 4999

    /**
     * Base for published codes: convertGSDKErrorCode subtracts the module code from it. For
     * example, ERROR_INSUFFICIENT_SPACE (1001) becomes -371001.
     */
    const val DOWNLOAD_MODULE_ID: Int = -370000
    /**
     * Serves two roles: the fallback module code in getErrorData, and the outer code
     * convertGSDKErrorCode uses for every pair that isExtraErrorCode flags.
     */
    const val GSDK_ERROR_UNKNOWN: Int = 9999

    /**
     * Looks only at the pair's code, never its message. A true result makes convertGSDKErrorCode
     * publish 9999 with ERROR_UNKNOWN_MESSAGE instead of the mapped code.
     */
    private fun isExtraErrorCode(errorData: Pair<Int, String>): Boolean =
        when (errorData.first) {
            ERROR_TEMP_FILE_CREATE_FAILED,
            ERROR_TEMP_FILE_NOT_EXIST,
            ERROR_TEMP_TO_TARGET_FAILED,
            ERROR_TARGET_DIR_MKDIR_FAILED,
            ERROR_UNKNOWN_LOCAL_IO,
            ERROR_TOTAL_BYTES_ZERO,
            ERROR_CUR_NOT_EQUALS_TOTAL,
            ERROR_UNKNOWN_LOCAL_EXCEPT_IO,
            ERROR_UNKNOWN_NETWORK,
            ERROR_UNKNOWN -> true

            else -> false
        }

    /**
     * Resolves in four stages: null, then the special code 1000, then an explicit table of
     * internal codes, then the predicate fallbacks. The first stage that matches decides the pair.
     */
    fun getErrorData(exception: DownloadVideoException?): Pair<Int, String> {

        // OTHER UNKNOWN
        if (exception == null) {
            return Pair(GSDK_ERROR_UNKNOWN, "error_unknown")
        }

        // UNKNOWN BUT STILL USED
        if (exception.code == 1000) {
            return Pair(
                GSDK_ERROR_UNKNOWN,
                if (exception.msg.isNotEmpty()) exception.msg else "error_unknown"
            )
        }

        return when (exception.code) {
            // 1028 and 1029 come from checkSavePathValid (empty path or name), and 1063 from a
            // FileNotFoundException in parseIOException. All of them fold into
            // ERROR_UNKNOWN_LOCAL_IO, which isExtraErrorCode then masks as 9999.
            1001, 1028, 1029, 1035, 1037, 1063 -> Pair(
                ERROR_UNKNOWN_LOCAL_IO,
                "error_unknown_local_io"
            )

            1013 -> Pair(
                ERROR_ONLY_WIFI,
                "error_only_wifi"
            )

            1019 -> Pair(
                ERROR_NO_ACCESS_NETWORK_PERMISSION,
                "error_no_access_network_permission"
            )

            1055 -> Pair(
                ERROR_UNKNOWN_HOST,
                "error_unknown_host"
            )

            1061 -> Pair(
                ERROR_PROTOCOL,
                "error_protocol"
            )

            // 1066 comes from an EOFException in parseIOException.
            1026, 1043, 1045, 1046, 1066 -> Pair(
                ERROR_UNKNOWN_LOCAL_EXCEPT_IO,
                "error_unknown_local_except_io"
            )

            1070 -> Pair(
                ERROR_PRE_CHECK_FILE_LENGTH_FAILED,
                "error_check_file_length_failed"
            )

            1005 -> Pair(
                ERROR_TEMP_FILE_NOT_EXIST,
                "error_temp_file_not_exist"
            )

            1006 -> Pair(
                ERROR_INSUFFICIENT_SPACE,
                "error_insufficient_space"
            )

            // 1041 is produced both for ConnectException and for any throwable whose text contains
            // "Exception in connect".
            1022, 1041, 1042 -> Pair(
                ERROR_UNKNOWN_NETWORK_CONNECTION,
                "error_unknown_network_connection"
            )

            // 1048 covers every timeout that parseException detects, whether matched by type or by
            // its "time out"/"Time-out" text.
            1023, 1048 -> Pair(
                ERROR_NETWORK_TIME_OUT,
                "error_network_time_out"
            )

            1052 -> Pair(
                ERROR_GET_AVAILABLE_SPACE,
                "error_get_available_space"
            )

            1053 -> Pair(
                ERROR_TARGET_DIR_MKDIR_FAILED,
                "error_target_dir_mkdir_failed"
            )

            1009, 1050 -> Pair(
                ERROR_NO_STORAGE_PERMISSION,
                "error_no_storage_permission"
            )

            // Maps to the literal module code 100, which has no named constant, so the published
            // code is -370100.
            1010 -> Pair(
                100,
                "error_file_already_existed"
            )

            // 1011 comes from SSLHandshakeException and from other SSLException types. It is
            // published as -373100.
            1011 -> Pair(
                ERROR_HTTPS_DATA,
                "error_https_data"
            )

            1027 -> Pair(
                ERROR_CUR_NOT_EQUALS_TOTAL,
                "error_cur_bytes_not_equals_total_bytes"
            )

            1030 -> Pair(
                ERROR_SAVE_PATH_CREATE_FAILED,
                "error_save_path_create_failed"
            )

            1031 -> Pair(
                ERROR_ILLEGAL_SAVE_PATH,
                "error_illegal_save_path"
            )

            1034 -> Pair(
                ERROR_MD5_INVALID,
                "error_md5_invalid"
            )

            1036 -> Pair(
                ERROR_TEMP_FILE_CREATE_FAILED,
                "error_temp_file_create_failed"
            )

            1038 -> Pair(
                ERROR_TEMP_TO_TARGET_FAILED,
                "error_temp_file_to_target_file_failed"
            )

            1044 -> Pair(
                ERROR_TOTAL_BYTES_ZERO,
                "error_total_bytes_zero"
            )

            // 1047 is produced whenever a throwable's text contains "Forbidden".
            1047 -> Pair(
                ERROR_HTTP_403,
                "error_http_403"
            )

            // The HTTP status of a refused download (NetInnerImpl).
            404 -> Pair(
                ERROR_HTTP_404,
                "error_http_404"
            )

            // 1049 is produced whenever a throwable's text contains "network not available".
            1049 -> Pair(
                ERROR_NETWORK_NOT_AVAILABLE,
                "error_network_not_available"
            )

            // 未知
            else -> when {
                // Only internal codes without a branch above reach this point. For example, 1004
                // (the 412/416 texts) and 1056–1060 or 1067 from parseIOException are reported
                // here as ERROR_UNKNOWN_NETWORK.
                isNetworkError(exception) -> Pair(
                    ERROR_UNKNOWN_NETWORK,
                    "error_unknown_network",
                )

                isInsufficientSpaceError(exception) -> Pair(
                    ERROR_INSUFFICIENT_SPACE,
                    "error_insufficient_space",
                )

                isFilePathError(exception) -> Pair(
                    ERROR_NO_FILE_PATH,
                    "error_no_file_path",
                )

                else -> Pair(GSDK_ERROR_UNKNOWN, "error_unknown")
            }
        }
    }

    /**
     * Worked examples: internal code 1006 maps to (1001, "error_insufficient_space") and is
     * published as -371001 with that key as its message. Code 1063 maps to 1999, which is flagged,
     * so it is published as 9999 with ERROR_UNKNOWN_MESSAGE. A null exception yields -379999.
     */
    fun convertGSDKErrorCode(exception: DownloadVideoException?): GSDKError {
        val errorData = getErrorData(exception)
        return when {
            // Flagged codes keep their real pair in the third and fourth arguments and in the
            // "real code" text, while the first two arguments show only the generic code and
            // message.
            isExtraErrorCode(errorData) -> GSDKError(
                GSDK_ERROR_UNKNOWN,
                ERROR_UNKNOWN_MESSAGE,
                errorData.first,
                errorData.second,
                "real code: ${errorData.first}, real message: ${errorData.second}"
            )

            else -> GSDKError(
                DOWNLOAD_MODULE_ID - errorData.first,
                errorData.second,
                errorData.first,
                errorData.second,
                "real code: ${errorData.first}, real message: ${errorData.second}"
            )
        }
    }

    /**
     * The safe cast turns null or any other exception type into a null code, which falls to false.
     * The listed codes are the ones checkSavePathValid throws.
     */
    private fun isFilePathError(exception: Exception?) =
        when ((exception as? DownloadVideoException)?.code) {
            1028,
            1029,
            1030,
            1031,
            -> true

            else -> false
        }

    /**
     * Lists the internal codes parseException and parseIOException assign to transport, TLS and
     * HTTP failures. As with isFilePathError, a null or foreign exception gives false.
     */
    private fun isNetworkError(exception: Exception?) =
        when ((exception as? DownloadVideoException)?.code) {
            1002,
            1004,
            1011,
            1013,
            1022,
            1023,
            1041,
            1047,
            1048,
            1049,
            1051,
            1055,
            1056,
            1057,
            1058,
            1059,
            1060,
            1061,
            1067,
            -> true

            else -> false
        }

    /**
     * Checks run in a fixed order: empty parent path (1028), then empty file name (1029), then the
     * directory itself. The first failure throws, so at most one code is reported per call.
     */
    @Throws(DownloadVideoException::class)
    fun checkSavePathValid(fileInfo: InnerVideoFileInfo) {
        if (TextUtils.isEmpty(fileInfo.parentPath)) {
            throw DownloadVideoException(
                1028,
                "download savePath can not be empty"
            )
        }

        if (TextUtils.isEmpty(fileInfo.fileName)) {
            throw DownloadVideoException(
                1029,
                "download name can not be empty"
            )
        }

        val saveDir = File(fileInfo.parentPath)
        if (!saveDir.exists()) {
            // mkdirs also creates missing parent directories; any false result is reported as
            // 1030.
            val mkdirsSuccess = saveDir.mkdirs()
            if (!mkdirsSuccess) {
                throw DownloadVideoException(
                    1030,
                    "download savePath directory can not created"
                )
            }
        } else {
            // The path exists but is something other than a directory, such as a plain file.
            if (!saveDir.isDirectory) {
                throw DownloadVideoException(
                    1031,
                    "download savePath is not a directory"
                )
            }
        }
    }


    /**
     * 转换Exception到DownloadVideoException
     */
    fun parseException(throwable: Throwable): DownloadVideoException {
        // The first true branch wins. SSLHandshakeException and the text predicates run before the
        // type-based IOException mapping, so an IOException whose text contains "Forbidden"
        // becomes 1047 instead of its type's code. Both the 412 and the 416 texts yield 1004.
        return when {
            throwable is SSLHandshakeException -> DownloadVideoException(
                1011,
                getThrowableMsg(throwable)
            )

            isTimeOutException(throwable) -> DownloadVideoException(
                1048,
                getThrowableMsg(throwable)
            )

            isResponseCode412Error(throwable) -> DownloadVideoException(
                1004,
                getThrowableMsg(throwable)
            )

            isResponseCode416Error(throwable) -> DownloadVideoException(
                1004,
                getThrowableMsg(throwable)
            )

            isForbiddenException(throwable) -> DownloadVideoException(
                1047,
                getThrowableMsg(throwable)
            )

            isNetNotAvailableException(throwable) -> DownloadVideoException(
                1049,
                getThrowableMsg(throwable)
            )

            isConnectionException(throwable) -> DownloadVideoException(
                1041,
                getThrowableMsg(
                    throwable
                )
            )

            // IOExceptions not caught above are classified by subtype. Every other throwable
            // becomes 1000, which getErrorData reports as 9999 but with this text kept.
            throwable is IOException -> parseIOException(throwable)
            else -> DownloadVideoException(
                1000,
                getThrowableMsg(throwable)
            )
        }
    }

    /**
     * `is` checks match subclasses, so ConnectException, NoRouteToHostException and
     * PortUnreachableException must come before SocketException. Likewise SocketTimeoutException
     * must precede InterruptedIOException, or each would receive its parent's code.
     */
    private fun parseIOException(source: IOException): DownloadVideoException {
        val errorDesc = getThrowableMsg(source)
        return when (source) {
            is ConnectException -> DownloadVideoException(
                1041,
                errorDesc
            )

            is UnknownHostException -> DownloadVideoException(
                1055,
                errorDesc
            )

            is NoRouteToHostException -> DownloadVideoException(
                1056,
                errorDesc
            )

            is UnknownServiceException -> DownloadVideoException(
                1057,
                errorDesc
            )

            is PortUnreachableException -> DownloadVideoException(
                1058,
                errorDesc
            )

            is SocketTimeoutException -> DownloadVideoException(
                1048,
                errorDesc
            )

            is SocketException -> DownloadVideoException(
                1059,
                errorDesc
            )

            is HttpRetryException -> DownloadVideoException(
                1060,
                errorDesc
            )

            is ProtocolException -> DownloadVideoException(
                1061,
                errorDesc
            )

            is MalformedURLException -> DownloadVideoException(
                1062,
                errorDesc
            )

            is FileNotFoundException -> DownloadVideoException(
                1063,
                errorDesc
            )

            is InterruptedIOException -> DownloadVideoException(
                1064,
                errorDesc
            )

            is UnsupportedEncodingException -> DownloadVideoException(
                1065,
                errorDesc
            )

            is EOFException -> DownloadVideoException(
                1066,
                errorDesc
            )

            else -> when {
                // Matching here is done on the toString() text. What is left falls through in
                // order: SSLException becomes 1011, "ENOSPC" text becomes 1006, and anything else
                // becomes 1023. getErrorData reports 1023 as ERROR_NETWORK_TIME_OUT, published as
                // -373200.
                errorDesc.contains("stream was reset: ") -> DownloadVideoException(
                    1067,
                    errorDesc
                )

                source is SSLException -> DownloadVideoException(1011, errorDesc)

                isInsufficientSpaceError(source) -> DownloadVideoException(
                    1006, errorDesc
                )

                else -> DownloadVideoException(
                    1023,
                    errorDesc
                )
            }
        }
    }

    /**
     * 是否为超时错误
     */
    private fun isTimeOutException(e: Throwable?): Boolean {
        if (e == null) return false
        val errorMsg = getThrowableMsg(e)
        // The match is case-sensitive and checks only these two spellings, so text such as "Time
        // out" or "timed out" alone does not count unless the type is SocketTimeoutException.
        if (e is SocketTimeoutException
            || (!TextUtils.isEmpty(errorMsg) && errorMsg.contains("time out"))
            || (!TextUtils.isEmpty(errorMsg) && errorMsg.contains("Time-out"))
        ) {
            return true
        }
        return false
    }

    /**
     * 是否为403 Forbidden错误
     */
    private fun isForbiddenException(e: Throwable?): Boolean {
        return if (e == null) {
            false
        } else {
            val errorMsg = getThrowableMsg(e)
            // contains() searches the whole toString() text, which includes the class name as well
            // as the message, and is case-sensitive.
            !TextUtils.isEmpty(errorMsg) && errorMsg.contains("Forbidden")
        }
    }

    /**
     * 是否为network not available错误
     */
    private fun isNetNotAvailableException(e: Throwable?): Boolean {
        return if (e == null) {
            false
        } else {
            val errorMsg = getThrowableMsg(e)
            !TextUtils.isEmpty(errorMsg) && errorMsg.contains(
                "network not available"
            )
        }
    }

    /**
     * 是否为连接异常
     */
    private fun isConnectionException(e: Throwable?): Boolean {
        return if (e == null) {
            false
        } else {
            val errorMsg = getThrowableMsg(e)
            !TextUtils.isEmpty(errorMsg) && errorMsg.contains(
                "Exception in connect"
            )
        }
    }

    /**
     * 是否为412错误
     */
    private fun isResponseCode412Error(e: Throwable?): Boolean {
        return if (e == null) {
            false
        } else {
            val errorMsg = getThrowableMsg(e)
            // This text and the 416 text both map to internal code 1004 in parseException.
            !TextUtils.isEmpty(errorMsg) && errorMsg.contains("Precondition Failed")
        }
    }

    /**
     * 是否为416错误
     */
    private fun isResponseCode416Error(e: Throwable?): Boolean {
        return if (e == null) {
            false
        } else {
            val errorMsg = getThrowableMsg(e)
            !TextUtils.isEmpty(errorMsg) && errorMsg.contains("Requested Range Not Satisfiable")
        }
    }

    /**
     * 获取Throwable描述
     *
     * @param e Throwable
     * @return e.toString()，失败时返回 "throwable getMsg error"
     */
    private fun getThrowableMsg(e: Throwable?): String {
        // A null throwable gives "", which every predicate treats as no match.
        if (e == null) {
            return ""
        }
        // toString() on a Throwable subclass can itself throw. The non-empty fallback returned
        // below still goes through the caller's substring checks.
        try {
            return e.toString()
        } catch (e1: Throwable) {
            e1.printStackTrace()
        }
        return "throwable getMsg error"
    }

    private fun isInsufficientSpaceError(e: Throwable?): Boolean {
        if (e == null) {
            return false
        } else {
            // Only IOExceptions qualify; any other throwable returns false even if its text
            // contains "ENOSPC".
            if (e is IOException) {
                val errorMsg = getThrowableMsg(e)
                if (!TextUtils.isEmpty(errorMsg) && errorMsg.contains("ENOSPC")) {
                    return true
                }
            }
            return false
        }
    }
}
