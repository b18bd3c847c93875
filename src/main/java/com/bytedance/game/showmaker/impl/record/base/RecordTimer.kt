/*
 * Records start times from SystemClock.elapsedRealtime, keyed by event name, so the span from a
 * markStart to a later read can be measured. It also gathers the event names, state values and
 * payload keys used in recorder reports. markStart overwrites any earlier mark for the same name.
 * elapsedSince reads a mark without clearing it, while stopAndMeasure removes the mark, so a
 * second stop for the same name returns 0.
 */
package com.bytedance.game.showmaker.impl.record.base

import android.os.SystemClock

/**
 * 用于录屏内部的耗时统计
 */
internal object RecordTimer {
    /**
     * Maps each event name to the elapsedRealtime milliseconds at markStart. An entry stays until
     * stopAndMeasure removes it.
     */
    private val timestamps = mutableMapOf<String, Long>()
    const val REPLAY_IS_SUPPORTED_RESULT = "gsdk_replay_is_supported_result"
    const val REPLAY_REDUCE_BITRATE = "gsdk_replay_reduce_bitrate"
    const val REPLAY_REDUCE_QUALITY = "gsdk_replay_reduce_quality"
    const val REPLAY_RECORD_INFO = "gsdk_replay_record_info"
    const val REPLAY_RECORD_STATUS_ALL = "gsdk_replay_record_status_all"
    const val REPLAY_ULIEN_AUDIO_SUPPORT = "gsdk_replay_ulien_audio_support"

    const val RECORD_SERVICE_INIT_EVENT = "sm_record_service_init"
    const val RECORD_PREPARE_EVENT = "sm_record_prepare"
    const val RECORD_START_EVENT = "sm_record_start"
    const val RECORD_FIRST_FRAME_EVENT = "sm_record_first_frame"
    const val RECORD_STOP_EVENT = "sm_record_stop"

    const val GET_RECORD_VIDEO_EVENT = "sm_get_record_video"
    const val GET_RECORD_AUDIO_EVENT = "sm_get_record_audio"

    const val GET_RECORD_MIX_FILE_EVENT = "sm_get_record_mix_file"
    const val DEL_RECORD_INFO_EVENT = "sm_del_record_info"
    const val CLEAR_ALL_RECORD_INFO_EVENT = "sm_clear_all_record_info"
    const val GAME_ACTIVITY_STATE_EVENT = "sm_game_activity_state"

    // hl_record records
    const val HL_RECORD_START = "hl_record_start"
    const val HL_RECORD_END = "hl_record_end"
    const val HL_PERMISSION_POP_SHOW = "hl_permission_pop_show"
    const val HL_PERMISSION_POP_RESULT = "hl_permission_pop_result"

    const val PAUSED_STATE = "paused"
    const val RESUMED_STATE = "resumed"
    const val DESTROYED_STATE = "destroyed"

    const val VERSION = 2
    const val START_EVENT = "start"
    const val PREPARE_EVENT = "prepare"

    // event public keys
    const val CONFIG_KEY = "config"
    const val RESULT_KEY = "result"
    const val ERROR_CODE_KEY = "error_code"
    const val SUB_ERROR_KEY = "sub_error"
    const val PATH_KEY = "path"
    const val DURATION_KEY = "duration"
    const val OFFSET_KEY = "offset"
    const val EXTRA_MSG_KEY = "extra_msg"

    const val RECORD_STATE_KEY = "record_state"
    const val CURRENT_STATE_KEY = "current_state"
    const val SETTINGS_KEY = "settings"
    const val RECORDER_TYPE_KEY = "recorder_type"
    const val STATE_KEY = "state"
    const val COST_KEY = "cost"
    const val SUSPEND_COUNT_KEY = "suspend_count"
    const val VIDEO_PATH_KEY = "v_path"
    const val AUDIO_PATH_KEY = "a_path"
    const val QUALITY_KEY = "quality"
    const val ORIGINAL_BITRATE_KEY = "original_bitrate"
    const val REDUCED_BITRATE_KEY = "reduced_bitrate"
    const val ORIGINAL_QUALITY_KEY = "original_quality"
    const val REDUCED_QUALITY_KEY = "reduced_quality"
    const val AVAILABLE_SIZE_GB_KEY = "available_size_gb"
    const val ERROR_MSG_KEY = "error_msg"

    const val ROUND_ID_KEY = "round_id"

    // audio stuff
    const val MIX_AUDIO_EVENT = "sm_mix_audio"
    const val AUDIO_COUNT_KEY = "audio_count"
    const val AUDIO_META_KEY = "audio_meta"
    const val SUCCESS_KEY = "success"

    const val MIX_TYPE_KEY = "mix_type"

    /**
     * Flags in report payloads are strings, not booleans.
     */
    const val TRUE_VALUE = "1"
    const val FALSE_VALUE = "0"

    const val EVENT_NAME_KEY = "event_name"

    const val STATUS_KEY = "status"

    // screen video stuff
    const val VIDEO_QUALITY_KEY = "v_quality"
    const val CAPTURE_FPS_KEY = "capture_fps"
    const val TARGET_FPS_KEY = "target_fps"
    const val AUDIO_OPTION_KEY = "a_option"

    /**
     * Calling this again for the same name restarts the span from the latest call.
     */
    fun markStart(event: String) {
        timestamps[event] = SystemClock.elapsedRealtime()
    }

    fun elapsedSince(event: String): Long {
        val now = SystemClock.elapsedRealtime()
        // A name that was never marked reads as start 0 and yields 0, not the time since boot. For
        // example, a mark at 10000 read at 12500 gives 2500.
        val start = timestamps[event] ?: 0L
        return if (start == 0L) 0 else now - start
    }

    fun stopAndMeasure(event: String): Long {
        val now = SystemClock.elapsedRealtime()
        // Removing the mark means each start is measured once; a repeated call returns 0.
        val start = timestamps.remove(event) ?: 0L
        return if (start == 0L) 0 else now - start
    }
}
