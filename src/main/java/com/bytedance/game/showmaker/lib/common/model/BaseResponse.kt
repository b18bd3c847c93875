/*
 * Gson-mapped envelope for a server reply; code defaults to -1, so a body without a code field
 * counts as failed, since isSuccessful accepts only 0.
 */
package com.bytedance.game.showmaker.lib.common.model

import com.google.gson.annotations.SerializedName

class BaseResponse<T> {
    var data: T? = null

    @SerializedName("log_id")
    var logId: String = ""

    var code: Int = -1

    var message: String = ""

    val isSuccessful: Boolean
        get() = code == 0

    /**
     * With the default true, data is left out of the text; passing false returns the full toString
     * instead.
     */
    fun infoToString(ignoreData: Boolean = true): String {
        return if (ignoreData) {
            "BaseResponse(logId=$logId, code=$code, message=$message)"
        } else {
            toString()
        }
    }

    override fun toString(): String {
        return "BaseResponse(logId=$logId, code=$code, message=$message, data=$data)"
    }
}
