/*
 * Lists the kinds of post-processing failure and converts them to and from integer codes. Each
 * constant's code is its ordinal, except OTHER_ERROR, which is 999, so inserting or reordering
 * constants changes the codes of every constant after them.
 */
package com.bytedance.ttgame.module.screenrecord

enum class PostProcessError {
    NO_ERROR,
    NO_HIGHLIGHT,
    MUX_ERROR,
    GET_AI_JSON_ERROR,
    PARSE_AI_JSON_ERROR,
    CLIP_ERROR,
    UPLOAD_TO_VCLOUD_ERROR,
    UPLOAD_TO_VCLOUD_AUTH_INVALID,
    UPLOAD_TO_VCLOUD_TOO_FREQUENTLY,
    UPLOAD_TO_SERVER_NETWORK_ERROR,
    UPLOAD_TO_SERVER_UPLOAD_ERROR,
    UPLOAD_TO_SERVER_CONVERT_ERROR,
    UPLOAD_TO_SERVER_TIME_OUT,
    UPLOAD_TO_SERVER_DOWNLOAD_ERROR,
    VESDK_ERROR,
    VESDK_AUTH_ERROR,
    SHOW_ON_VIDEO_LIST_ERROR,
    VIDEO_MERGE_ERROR,
    LOCAL_UPLOAD_SERVER_ERROR,
    CUSTOM_CUT_INFO_ERROR,
    ROUND_ID_ERROR,
    PAUSE_HIGHLIGHT_TASK,
    DELETE_HIGHLIGHT_TASK,
    ALREADY_START_HIGHLIGHT_TASK,
    REQUEST_AUTH_SERVER_NET_ERROR,
    REQUEST_AUTH_CLIENT_NET_ERROR,
    REQUEST_AUTH_NOT_CONFIG,
    REQUEST_AUTH_ERROR,
    SERVER_CODE_LOGIN_INFO_INVALID_NEED_RE_LOGIN,
    SERVER_CODE_LOGIN_INFO_TIMEOUT_NEED_RE_LOGIN,
    DOWNLOAD_VE_RES_ZIP_ERROR,
    DOWNLOAD_LOCAL_EDITOR_RES_ERROR,
    OTHER_ERROR;

    fun toCode(): Int {
        return if (this == OTHER_ERROR) {
            999
        } else {
            this.ordinal
        }
    }

    companion object {
        /**
         * Codes 0 to 31 map back by position and 999 maps to OTHER_ERROR. 32 also yields
         * OTHER_ERROR, and any other value throws ArrayIndexOutOfBoundsException.
         */
        fun fromCode(code: Int): PostProcessError {
            return if (code == 999) {
                OTHER_ERROR
            } else values()[code]
        }
    }
}
