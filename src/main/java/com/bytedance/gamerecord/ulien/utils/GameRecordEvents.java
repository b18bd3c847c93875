/*
 * Gathers the JSON keys used in monitoring and report payloads, together with factory methods that
 * start MonitorEvent and ReportEvent objects and a pair of shared start and stop timestamps. The
 * MonitorEvent factories tag the event with an event_type value naming the call category. Events
 * created by name read sinceStart and sinceStop in their constructors, so startTimeMs and
 * stopTimeMs must be set before such an event is created for its timings to reflect them.
 */
package com.bytedance.gamerecord.ulien.utils;

import android.os.SystemClock;

import org.json.JSONObject;

public final class GameRecordEvents {
    // ---------- Common ---------- //
    public static final String PKG_NAME = "pkg_name";
    public static final String COMMIT_INFO = "commit_info";
    public static final String REPORT_TAG = "report_tag";
    public static final String START_COUNT = "start_count";
    public static final String SDK_VERSION_CODE = "sdk_version_code";
    public static final String SDK_VERSION_NAME = "sdk_version_name";

    // ---------- Common Log ---------- //
    public static final String EVENT_NAME = "event_name";
    public static final String CATEGORY = "category";
    public static final String METRICS = "metrics";
    public static final String EXTRA = "extra";

    /**
     * Values stored under event_type by the three MonitorEvent factories; being private, only
     * those factories produce them.
     */
    private static final String API_CALL_TYPE = "api_call";
    private static final String CALLBACK_API_TYPE = "call_back_api";
    private static final String SDK_EVENT_TYPE = "sdk_event";

    // ---------- Base ---------- //
    public static final String SINCE_START = "since_start";
    public static final String SINCE_STOP = "since_stop";
    public static final String EVENT_TYPE = "event_type";
    public static final String RESULT = "result";
    public static final String CODE = "code";
    public static final String DESC = "desc";
    public static final String DATA = "data";
    public static final String ERROR = "error";
    public static final String FROM = "from";
    public static final String HOOK_POINT = "hook_point";
    public static final String TIME_OUT = "time_out";
    /**
     * Both timestamps are in elapsedRealtime milliseconds; Long.MAX_VALUE means not yet set, which
     * sinceStart turns into 0 and sinceStop into -1. They are plain public statics with no
     * synchronization.
     */
    public static long startTimeMs = Long.MAX_VALUE;
    public static long stopTimeMs = Long.MAX_VALUE;

    public static final int VALUE_ZERO = 0;
    public static final int VALUE_MINUS_ONE = -1;
    public static final int VALUE_MINUS_TWO = -2;

    public static final String STATE = "state";
    public static final String OLD_SIZE_WH = "old_size_wh";
    public static final String NEW_SIZE_WH = "new_size_wh";
    public static final String GAME_FPS = "game_fps";
    public static final String ENCODE_TYPE = "encode_type";   //编码类型，硬编/软编
    public static final String ENCODE_QUALITY = "encode_quality";
    public static final String API_PARAMS = "api_params";

    public static final String CAPTURE_LISTENER_PREFIX = "capture_listener_";

    public static final String ANGLE = "angle";
    public static final String HARDWARE_ACCEL = "hardware_accel";
    public static final String GAME_RENDERER = "game_renderer";
    public static final String GAME_ENGINE = "game_engine";
    public static final String MEDIA_TYPE_PARAM = "media_type";

    public static final String LAST_BUT_ONE_GAME_FPS = "last_but_one_game_fps";

    public static final String THREAD_NAME = "thread_name";
    public static final String MESSAGE = "message";
    public static final String ERROR_STACK = "error_stack";

    // ---------- Video and Audio ---------- //
    public static final String VIDEO = "video";
    public static final String AUDIO = "audio";
    public static final String CODEC_NAME = "codec_name";
    public static final String CODEC_FORMAT = "codec_format";
    public static final String CAPTURE_FPS = "capture_fps";
    public static final String LIBS_NAME = "libs_name";

    public static final String QUEUE_FRAME_COUNT = "queue_frame_count";
    public static final String DURATION = "duration";

    public static final String GL_RENDERER = "gl_renderer";
    public static final String GL_VENDOR = "gl_vendor";
    public static final String GL_VERSION = "gl_version";
    public static final String GL_SRGB = "gl_sRGB";
    public static final String GL_FINISH = "gl_finish";
    public static final String EGL_CORE = "egl_core";
    public static final String EGL_CLIENT_VERSION = "egl_client_version";
    /**
     * Names the event after the API and marks it as an API call; the returned event already
     * carries since_start and since_stop, and further put calls chain on it.
     */
    public static final MonitorEvent apiCallEvent(String apiName) {
        return MonitorEvent.create(apiName).put(EVENT_TYPE, API_CALL_TYPE);
    }

    public static final MonitorEvent callbackApiEvent(String apiName) {
        return MonitorEvent.create(apiName).put(EVENT_TYPE, CALLBACK_API_TYPE);
    }

    public static final MonitorEvent sdkEvent(String apiName) {
        return MonitorEvent.create(apiName).put(EVENT_TYPE, SDK_EVENT_TYPE);
    }

    /**
     * Wraps an existing JSON object; the resulting event's toJson returns that object as it is.
     */
    public static final MonitorEvent fromJson(JSONObject json) {
        return MonitorEvent.fromJson(json);
    }

    public static final ReportEvent customEvent(String eventName) {
        return ReportEvent.create(eventName);
    }

    /**
     * Restores both sentinels, so events created afterwards report since_start 0 and since_stop -1
     * until new times are assigned.
     */
    public static void resetTimers() {
        startTimeMs = Long.MAX_VALUE;
        stopTimeMs = Long.MAX_VALUE;
    }

    /**
     * Milliseconds since boot, counting deep sleep, so differences between two readings are not
     * affected by wall-clock changes.
     */
    public static long now() {
        return SystemClock.elapsedRealtime();
    }

    public static long sinceStart() {
        // Example: startTimeMs 10000 and now 12500 give 2500. With the sentinel, now minus
        // Long.MAX_VALUE is a large negative number and the floor yields 0; no overflow occurs
        // because now is never negative.
        return Math.max((now() - startTimeMs), 0);
    }

    public static long sinceStop() {
        // Same pattern with a floor of -1, so an unset stop time is told apart from a stop that
        // happened in this very millisecond, which gives 0.
        return Math.max((now() - stopTimeMs), -1);
    }

}
