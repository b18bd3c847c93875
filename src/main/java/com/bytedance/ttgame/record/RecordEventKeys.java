/*
 * Event names and parameter keys for the analytics that GameRecorderImpl reports: the start, stop,
 * pause and resume calls and the final result, tagged with mode, quality, codec, fps and each
 * side's result code.
 */
package com.bytedance.ttgame.record;

class RecordEventKeys {
    public static final String START_RECORDING_EVENT = "ulien_recorder_start_recording";
    public static final String STOP_RECORDING_EVENT = "ulien_recorder_stop_recording";
    public static final String PAUSE_RECORDING_EVENT = "ulien_recorder_pause_recording";
    public static final String RESUME_RECORDING_EVENT = "ulien_recorder_resume_recording";

    public static final String RECORDING_RESULT_EVENT = "ulien_recorder_recoding_result";

    public static final String MEDIA_TYPE = "media_type";
    public static final String FPS = "fps";
    public static final String FPS_AMPLITUDE = "fps_amplitude";
    public static final String VIDEO_QUALITY = "v_quality";
    public static final String AUDIO_CODEC = "audio_codec";
    public static final String RESULT = "result";
    public static final String VIDEO_RESULT = "v_result";
    public static final String AUDIO_RESULT = "a_result";
    /**
     * Tells whether the start is the automatic retry after a hardware buffer failure.
     */
    public static final String IS_FALLBACK_TRY = "is_fallback_try";
    public static final String IS_SINGLE_CODEC_ENABLE = "is_single_codec_enable";

}
