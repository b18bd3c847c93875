/*
 * Constants for the screen-recording module, reached as Data.NAME through the companion: a log
 * tag, integer failure-reason codes grouped by stage, three status values, monitor and GPM names,
 * event-name strings, and one shared mutable string set. Each const val is inlined into the code
 * that reads it, so a changed value takes effect only where that code is rebuilt. Source order
 * does not follow numeric order, so check the whole list before picking a new code.
 */
package com.bytedance.ttgame.module.screenrecord

/**
 * Has no instance members; everything lives in the companion, so an instance carries nothing.
 */
class Data {
    companion object {
        /**
         * Same string as MONITOR_DEBUG_SERVICE_NAME, but the two are separate constants, so
         * editing one leaves the other unchanged.
         */
        const val TIMBER_TAG = "screenrecord-debug"

        /**
         * Catch-all code. It shares the value -1 with STATUS_BEGIN, so a bare -1 can only be read
         * correctly by knowing which field it came from.
         */
        const val FAIL_REASON_CODE_OTHER = -1

        //开始录屏相关
        const val FAIL_REASON_CODE_START_UN_PREPARED = 10
        const val FAIL_REASON_CODE_START_FAIL_NO_PROXY = 11
        const val FAIL_REASON_CODE_START_FAIL_EXP = 12

        //停止录屏相关
        const val FAIL_REASON_CODE_STOP_WRONG_STATUS = 20

        //标记关键帧相关
        const val FAIL_REASON_CODE_MARK_WRONG_STATUS = 40

        //启动后台服务进行处理相关
        const val FAIL_REASON_CODE_PROCESS_NO_PROXY = 30
        /**
         * Process-stage codes run from 30 to 35; they are numerically below the mark code 40,
         * although they are declared after it.
         */
        const val FAIL_REASON_CODE_PROCESS_NO_VIDEO_INFO = 31
        const val FAIL_REASON_CODE_PROCESS_NO_VIDEO_FILE = 32
        const val FAIL_REASON_CODE_PROCESS_PROCESS_ERROR = 33
        const val FAIL_REASON_CODE_PROCESS_MAIN_PROCESS_WAS_KILLED = 34
        const val FAIL_REASON_CODE_PROCESS_START_SERVICE_ERROR = 35

        /**
         * Each media step takes its own tens digit: the 50s for PCM-to-WAV, the 60s for mux, the
         * 70s for CP upload and range, and 80 to 83 for cut.
         */
        const val FAIL_REASON_CODE_PCM_2_WAV_TIMEOUT = 50
        const val FAIL_REASON_CODE_PCM_2_WAV_PROCESS_ERROR = 51
        const val FAIL_REASON_CODE_MUX_TIMEOUT = 60
        const val FAIL_REASON_CODE_MUX_PROCESS_ERROR = 61
        const val FAIL_REASON_CODE_UPLOAD_CP_JSON_ERROR = 70
        const val FAIL_REASON_CODE_CP_RANGE_INFO_ERROR = 71
        const val FAIL_REASON_CODE_CUT_NO_CUT_INFO = 80
        const val FAIL_REASON_CODE_CUT_TIMEOUT = 81
        const val FAIL_REASON_CODE_CUT_PROCESS_ERROR = 82
        const val FAIL_REASON_CODE_NO_MATCH = 83

        /**
         * Query codes take 90 to 93, and no constant here uses any value from 94 to 100.
         */
        const val FAIL_REASON_QUERY_NO_VIDEO = 90
        const val FAIL_REASON_QUERY_CONVERT_FAIL = 91
        const val FAIL_REASON_QUERY_TIMEOUT = 92
        const val FAIL_REASON_QUERY_ERROR = 93
        /**
         * 113 and 114 are declared before the concat codes 110 to 112. Together with 115 and 116,
         * every value from 110 to 116 is taken.
         */
        const val FAIL_REASON_CODE_ROUND_ID_NO_ATTACH_TASK = 113
        const val FAIL_REASON_CODE_ROUND_ID_CUT_MODE_ERROR = 114
        const val FAIL_REASON_CODE_CONCAT_NO_CUT_INFO = 110
        const val FAIL_REASON_CODE_CONCAT_TIMEOUT = 111
        const val FAIL_REASON_CODE_CONCAT_PROCESS_ERROR = 112

        //录屏过程中，用户主动停止或者删除
        const val FAIL_REASON_CODE_PROCESS_CLICK_PAUSE = 115
        const val FAIL_REASON_CODE_PROCESS_CLICK_DELETE = 116

        /**
         * From here the codes continue one by one up to 146 with no gaps, so every value from 110
         * to 146 is in use.
         */
        const val FAIL_REASON_CODE_VESDK_AUTH_TIMEOUT = 117
        const val FAIL_REASON_CODE_VESDK_AUTH_ERROR = 118

        const val FAIL_REASON_CODE_REQUEST_ASYNC_LOCAL_EDITOR_STATUS = 119
        const val FAIL_REASON_CODE_CP_JSON_IS_NULL = 120
        const val FAIL_REASON_CODE_REQUEST_AUTH_SERVER_NET = 121
        const val FAIL_REASON_CODE_REQUEST_AUTH_NOT_CONFIG = 122
        const val FAIL_REASON_CODE_REQUEST_LOGIN_TIME_OUT = 123
        const val FAIL_REASON_CODE_REQUEST_LOGIN_INVALID = 124
        const val FAIL_REASON_CODE_REQUEST_AUTH_PARAM = 125
        const val FAIL_REASON_CODE_REQUEST_SHOW_ON_VIDEO_LIST = 126
        const val FAIL_REASON_CODE_REQUEST_UPLOAD_VIDS = 128

        /**
         * 127 falls between 126 and 128 numerically, even though 128 is declared in the request
         * group above.
         */
        const val FAIL_REASON_CODE_UPLOAD = 127
        const val FAIL_REASON_CODE_DOWNLOAD = 129
        const val FAIL_REASON_CODE_CLIENT_NET_ERROR = 130
        const val FAIL_REASON_CODE_SERVER_NET_ERROR = 131
        const val FAIL_REASON_CODE_GET_RES_ZIP_ERROR = 132
        const val FAIL_REASON_CODE_DOWNLOAD_RES_ZIP_ERROR = 133
        const val FAIL_REASON_CODE_DOWNLOAD_RES_ERROR = 134

        const val FAIL_REASON_CODE_PICK_PIC_ERROR = 135
        const val FAIL_REASON_CODE_FETCH_PICTURE_UPLOAD_CONFIG_ERROR = 136
        const val FAIL_REASON_CODE_UPLOAD_PICTURE_ERROR = 137
        const val FAIL_REASON_CODE_UPLOAD_PICTURE_ID_ERROR = 138
        const val FAIL_REASON_CODE_UPLOAD_ACTIVITY_INFO = 139
        const val FAIL_REASON_CODE_QUERY_SHARE_INFO = 140
        const val FAIL_REASON_CODE_PIC_NOT_FOUND = 141

        //贴纸录屏过程中，添加贴纸失败相关
        const val FAIL_REASON_CODE_ADD_STICKER_TIMEOUT = 142
        const val FAIL_REASON_CODE_ADD_STICKER_ERROR = 143
        /**
         * Status values are 0 for success, 1 for failure and -1 for the begin marker. They are
         * kept apart from the failure codes, where -1 means FAIL_REASON_CODE_OTHER.
         */
        const val STATUS_SUCC = 0
        const val STATUS_FAIL = 1

        const val STATUS_BEGIN = -1

        /**
         * The debug service name repeats TIMBER_TAG's string.
         */
        const val MONITOR_DEBUG_SERVICE_NAME = "screenrecord-debug"
        const val MONITOR_GSDK_REPLAY_RATE_NAME = "gsdk_replay_rate"
        const val MONITOR_GSDK_REPLAY_PROCESS_INFO_NAME = "gsdk_replay_process_info"
        const val MONITOR_GSDK_REPLAY_RECORD_INFO_NAME = "gsdk_replay_record_info"
        const val MONITOR_GSDK_REPLAY_SHARE_INFO_NAME = "gsdk_replay_share_info"

        /**
         * The light-process codes take 144 and 145, the next values after the sticker codes 142
         * and 143.
         */
        const val FAIL_REASON_CODE_LIGHT_PROCESS_TIMEOUT = 144
        const val FAIL_REASON_CODE_LIGHT_PROCESS_ERROR = 145

        /**
         * The VE edit codes 101 and 102 are the only codes between 94 and 109. The cancel code is
         * 146, the highest in this table, so new codes starting at 147 collide with none here.
         */
        const val FAIL_REASON_VE_EDIT_TIMEOUT = 101
        const val FAIL_REASON_VE_EDIT_PROCESS_ERROR = 102
        const val FAIL_REASON_VE_EDIT_CANCEL_ERROR = 146

        //gpm相关
        const val GPM_MODULE_NAME_REPLAY = "m_replay"
        const val GPM_COLLECT_GSDK_REPLAY_RECORD = "gpm_collect_gsdk_replay_record"
        const val GPM_COLLECT_GSDK_REPLAY_PROCESS = "gpm_collect_gsdk_replay_process"

        /**
         * Callers receive the string value, not the constant name: renaming a constant changes
         * nothing they see, but editing a string changes it for every user. Most values are
         * snake_case, while this one and the three inner-record events below are camelCase.
         */
        const val EVENT_HAS_KEY_MOMENT = "hasKeyMoment"
        const val EVENT_MARK_KEY_MOMENT = "mark_keymoment"
        const val EVENT_SHOW_ON_VIDEO_LIST = "show_on_video_list"
        const val EVENT_VE_EDITOR = "ve_editor"
        const val EVENT_INNER_RECORD_STATE = "liveRecordState"
        const val EVENT_INNER_RECORD_ERROR = "innerRecordError"
        const val EVENT_INNER_RECORD_STOP_ERROR = "innerRecordStopError"
        const val EVENT_PROCESS = "process"
        const val EVENT_START = "start"
        const val EVENT_STOP = "stop"
        const val EVENT_GET_RESOURCE = "get_resource"
        /**
         * Unlike the other event strings, this value carries an event_ prefix.
         */
        const val EVENT_QUERY = "event_query"
        const val EVENT_RETRY_PROCESS = "retry_process"
        const val EVENT_RESUME_PROCESS = "resume_process"
        const val EVENT_CUT_REMOTE_VIDEOS = "cut_remote_videos"
        const val EVENT_PCM_2_WAV = "pcm_2_wav"
        const val EVENT_MUX = "mux"
        const val EVENT_CUT = "cut"
        const val EVENT_CONCAT = "concat"
        const val EVENT_FETCH_LAST_PENDING_VIDEOS = "fetch_last_pending_videos"
        const val EVENT_OBTAIN_TASK = "obtain_task"
        const val EVENT_LOCAL_UPLOAD_JSON = "local_upload_json"
        const val EVENT_FETCH_AUTH = "fetch_auth"
        const val EVENT_PREPARE = "prepare"

        const val EVENT_GET_AID = "get_alias_id"
        const val EVENT_VESDK_AUTH = "vesdk_auth"
        const val EVENT_EGL_RENDER = "egl_render"
        const val EVENT_DOWNLOAD_VIDEO = "download_video"
        const val EVENT_LIGHT_PROCESS = "light_process"
        const val EVENT_UPLOAD_VIDS = "upload_vids"

        const val EVENT_DOWNLOAD = "download"
        const val EVENT_DOWNLOAD_RES = "download_res"
        const val EVENT_UPLOAD_JSON = "upload_json"
        const val EVENT_SHARE = "share"
        const val EVENT_ASYNC_STATUS = "async_status"
        /**
         * The value spells creative although the constant says CREATE; this also holds for the
         * retry and resume variants below, and string comparisons must use the values.
         */
        const val EVENT_GENERATE_CREATE_VIDEO = "generate_creative_video"
        const val EVENT_RETRY_GENERATE_CREATE_VIDEO = "retry_generate_creative_video"
        const val EVENT_RESUME_GENERATE_CREATE_VIDEO = "resume_generate_creative_video"
        const val EVENT_UPLOAD_VIDEOS = "upload_videos"
        const val EVENT_ADD_STICKER = "add_sticker"
        const val EVENT_GET_RECORD_SOURCE_AUDIO = "get_record_source_audio"
        const val EVENT_GET_RECORD_SOURCE_VIDEO = "get_record_source_video"

        const val EVENT_GET_VESDK_AUTH_PARAM = "get_vesdk_auth_param"
        const val EVENT_GET_WEB_TRAFFIC = "get_web_traffic"
        const val EVENT_SAVE_TO_SERVER = "save_to_server"
        /**
         * The values put retry or resume before sample, in a different word order from the
         * constant names.
         */
        const val EVENT_SAMPLE_RETRY_PROCESS = "retry_sample_process"
        const val EVENT_SAMPLE_RESUME_PROCESS = "resume_sample_process"
        const val EVENT_SAMPLE_PROCESS = "sample_process"


        /**
         * The only mutable member, a single process-wide LinkedHashSet that starts empty, keeps
         * insertion order and ignores duplicate strings. It is unsynchronized, so concurrent
         * writers need their own locking.
         */
        val UNSUPPORTED_DEVICE: MutableSet<String> = LinkedHashSet()
    }
}
