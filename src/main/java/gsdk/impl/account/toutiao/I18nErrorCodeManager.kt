/*
 * Translates raw login and account error codes into the SDK's own negative codes, and writes error
 * details to JSON and reads them back. Each mapper is a plain lookup that falls back to -100999
 * for unknown codes, and the auth and switch converters also log each conversion. toJson and
 * parseOriginErrorCodes use the same four keys, so JSON written by one can be read by the other,
 * with INT_MIN and empty strings marking absent values.
 */
package gsdk.impl.account.toutiao

import com.bytedance.sdk.account.api.call.h
import com.bytedance.ttgame.module.account.api.LoginLogger
import org.json.JSONObject

object I18nErrorCodeManager {
    private const val TAG = "gsdk_account_i18n_error_code_manager"
    /**
     * Marks an absent integer code, both as the parse default and as the data class default.
     */
    const val INT_MIN = Integer.MIN_VALUE

    /**
     * A null error matches no branch and yields -100999; -105020 and -105022 pass through
     * unchanged, and -1004, for example, gives -100002.
     */
    @JvmStatic
    fun convertAuthLoginErrorCode(error: Int?): Int {
        val gError = when (error) {
            -1001, -1004 -> {
                -100002
            }
            1902 -> {
                -100003
            }
            2016 -> {
                -100008
            }
            7 -> {
                -100011
            }
            -105020 -> {
                -105020
            }
            -105022 -> {
                -105022
            }
            -12, -13, -14, -15, -1005 -> {
                -103001
            }
            else -> {
                -100999
            }
        }
        LoginLogger.d(TAG, "getAuthLoginErrorGCode -> convert $error to $gError")
        return gError
    }

    /**
     * Maps only 7 and the -12 to -15 and -1005 group, so 1902 gives -100999 here but -100003 in
     * convertAuthLoginErrorCode.
     */
    @JvmStatic
    fun convertSwitchLoginErrorCode(error: Int): Int {
        val gError = when (error) {
            7 -> {
                -100011
            }
            -12, -13, -14, -15, -1005 -> {
                -103001
            }
            else -> {
                -100999
            }
        }
        LoginLogger.d(TAG, "getSwitchLoginErrorGCode -> convert $error to $gError")
        return gError
    }

    @JvmStatic
    fun toJson(result: h?): String {
        // Returns an empty string both for null input and when any put throws.
        if (result == null) return ""
        val jo = JSONObject()
        try {
            jo.put("error", result.error)
            jo.put("errorMsg", result.errorMsg)
            jo.put("detailErrorCode", result.mDetailErrorCode)
            jo.put("detailErrorMsg", result.mDetailErrorMsg)
        } catch (e: Exception) {
            return ""
        }
        return jo.toString()
    }

    @JvmStatic
    fun parseOriginErrorCodes(jsonString: String?): OriginErrorCodes {
        val ec = OriginErrorCodes()
        // Null, empty or unparseable input returns the defaults, and keys missing from valid JSON
        // fall back to INT_MIN or an empty string.
        if (jsonString.isNullOrEmpty()) return ec
        try {
            val jo = JSONObject(jsonString)
            ec.error = jo.optInt("error", INT_MIN)
            ec.errorMsg = jo.optString("errorMsg", "")
            ec.detailErrorCode = jo.optInt("detailErrorCode", INT_MIN)
            ec.detailErrorMsg = jo.optString("detailErrorMsg", "")
        } catch (e: Exception) {
            // ignore
        }
        return ec
    }

    /**
     * Gives the same results as mapLoginErrorCodeFallback and mapLoginErrorCodeSimple.
     */
    @JvmStatic
    fun mapLoginErrorCode(code: Int): Int {
        return when (code) {
            -15, -14, -13, -12, -1005 -> -103001
            7 -> -100011
            else -> -100999
        }
    }

    @JvmStatic
    fun mapLoginErrorCodeFallback(code: Int): Int {
        return when (code) {
            -15, -14, -13, -12, -1005 -> -103001
            7 -> -100011
            else -> -100999
        }
    }

    /**
     * True for exactly the codes that the mappers turn into -103001.
     */
    @JvmStatic
    fun isNetworkError(code: Int): Boolean {
        return when (code) {
            -15, -14, -13, -12, -1005 -> true
            else -> false
        }
    }

    @JvmStatic
    fun mapLoginErrorCodeSimple(code: Int): Int {
        return when (code) {
            -15, -14, -13, -12, -1005 -> -103001
            7 -> -100011
            else -> -100999
        }
    }

    /**
     * Adds account codes to the login mapping; for example, 1009 and 1033 both give -100014.
     */
    fun mapAccountErrorCode(code: Int): Int {
        return when (code) {
            -15, -14, -13, -12, -1005 -> -103001
            7 -> -100011
            1033, 1009 -> -100014
            1034 -> -100015
            2016 -> -100008
            1011 -> -100012
            1031 -> -100013
            else -> -100999
        }
    }

    /**
     * 1320 and 1023 both give -100016, while 1033, which mapAccountErrorCode handles, falls to
     * -100999 here.
     */
    fun mapAccountErrorCodeExt(code: Int): Int {
        return when (code) {
            -15, -14, -13, -12, -1005 -> -103001
            7 -> -100011
            1011 -> -100012
            1320 -> -100016
            1044 -> -100017
            1206 -> -100018
            1023 -> -100016
            2016 -> -100008
            else -> -100999
        }
    }

    /**
     * Unlike mapAccountErrorCodeExt, 1320 and 1206 fall to -100999 here, and 1047 and 1079 share
     * -100021.
     */
    fun mapAccountErrorCodeLegacy(code: Int): Int {
        return when (code) {
            -15, -14, -13, -12, -1005 -> -103001
            7 -> -100011
            1023 -> -100016
            1044 -> -100017
            1047, 1079 -> -100021
            1010 -> -100022
            1011 -> -100012
            1703 -> -100019
            1704 -> -100020
            2016 -> -100008
            else -> -100999
        }
    }

    /**
     * Mutable holder filled by parseOriginErrorCodes; a field still at its default means the value
     * was absent.
     */
    data class OriginErrorCodes(
        var error: Int = INT_MIN,
        var errorMsg: String = "",
        var detailErrorCode: Int = INT_MIN,
        var detailErrorMsg: String = ""
    )
}
