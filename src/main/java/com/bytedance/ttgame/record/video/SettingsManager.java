/*
 * Holds the recorder's switches in static fields and moves them between processes as JSON.
 * getSettingsJson writes every field under a fixed key. parseJSON reads each key with the field's
 * current value as fallback, so a missing key changes nothing. Values cross unchanged only while
 * the two key lists agree, so a new switch needs its key in both methods.
 */
package com.bytedance.ttgame.record.video;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The recorder's switches. parseJSON reads the keys getSettingsJson writes, so the encoder process
 * gets the same values as the main process.
 */
public final class SettingsManager {
    /**
     * Marked volatile, so a write from any thread is seen by the render thread that reads it when
     * choosing which capture to build.
     */
    private static volatile boolean enableSingleProcessCodec = false;
    public static boolean enableAudioSingleProcessCodec = false;
    public static boolean disableSingleCodecAsFallback = true;
    public static boolean enableAsyncEncoder = true;
    public static boolean enableAtomicHandler = false;
    public static boolean enableEmptyFrameTest = false;
    public static boolean enableSuspendRecord = false;
    public static boolean reuseLastRecordFrameRate = false;
    public static boolean enableWaitForFence = true;
    public static boolean enableLinearSpaceFragmentShaderV2 = false;
    public static boolean encoderRebindTexture = false;
    public static boolean encoderRebindVBO = false;
    public static boolean skipEncoderGlClear = false;
    public static long customKeyFrameIntervalUs = 0;
    public static long emptyFrameTestHitCount = 30;
    public static long emptyFrameTestHitDurationMs = 3000;
    public static float emptyFrameTestZeroPixelScale = 0.99f;
    /**
     * Replaced as a whole, never merged: parseJSON builds a new map only when the key is present,
     * so JSON without the key keeps the current entries.
     */
    public static Map<String, String> ignoreCodecErrors = new HashMap<>();

    private SettingsManager() {
    }

    public static boolean isEnableSingleProcessCodec() {
        return enableSingleProcessCodec;
    }

    public static void setEnableSingleProcessCodec(boolean enable) {
        enableSingleProcessCodec = enable;
    }

    public static boolean isEnableAudioSingleProcessCodec() {
        return enableAudioSingleProcessCodec;
    }

    public static void parseJSON(JSONObject json) {
        // A null object changes nothing.
        if (json == null) {
            return;
        }
        // Each opt call falls back to the field itself, so a missing key, or a value that can't be
        // converted, leaves the field as it was.
        enableSingleProcessCodec = json.optBoolean("enable_single_process_codec", enableSingleProcessCodec);
        enableAudioSingleProcessCodec = json.optBoolean("enable_audio_single_process_codec", enableAudioSingleProcessCodec);
        disableSingleCodecAsFallback = json.optBoolean("disable_single_codec_as_fallback", disableSingleCodecAsFallback);
        enableAsyncEncoder = json.optBoolean("enable_async_encoder", enableAsyncEncoder);
        enableAtomicHandler = json.optBoolean("enable_atomic_handler", enableAtomicHandler);
        enableEmptyFrameTest = json.optBoolean("enable_empty_frame_test", enableEmptyFrameTest);
        enableSuspendRecord = json.optBoolean("enable_suspend_record", enableSuspendRecord);
        reuseLastRecordFrameRate = json.optBoolean("reuse_last_record_frame_rate", reuseLastRecordFrameRate);
        enableWaitForFence = json.optBoolean("enable_wait_for_fence", enableWaitForFence);
        enableLinearSpaceFragmentShaderV2 = json.optBoolean("enable_linear_space_fragment_shader_v2",
                enableLinearSpaceFragmentShaderV2);
        encoderRebindTexture = json.optBoolean("encoder_rebind_texture", encoderRebindTexture);
        encoderRebindVBO = json.optBoolean("encoder_rebind_vbo", encoderRebindVBO);
        skipEncoderGlClear = json.optBoolean("skip_encoder_gl_clear", skipEncoderGlClear);
        customKeyFrameIntervalUs = json.optLong("custom_key_frame_interval_us", customKeyFrameIntervalUs);
        emptyFrameTestHitCount = json.optLong("empty_frame_test_hit_count", emptyFrameTestHitCount);
        emptyFrameTestHitDurationMs = json.optLong("empty_frame_test_hit_duration_ms", emptyFrameTestHitDurationMs);
        // The float travels as a double and is narrowed back: 0.99f widens to 0.9900000095367432
        // and narrows to the same 0.99f.
        emptyFrameTestZeroPixelScale = (float) json.optDouble("empty_frame_test_zero_pixel_scale",
                emptyFrameTestZeroPixelScale);
        JSONObject errors = json.optJSONObject("ignore_codec_errors");
        if (errors != null) {
            Map<String, String> map = new HashMap<>();
            for (Iterator<String> it = errors.keys(); it.hasNext(); ) {
                String key = it.next();
                // optString turns a non-string value into its text, so a nested number such as 5
                // is stored as "5".
                map.put(key, errors.optString(key));
            }
            // Keys absent from the incoming object are dropped, since the old map is not
            // consulted.
            ignoreCodecErrors = map;
        }
    }

    public static JSONObject getSettingsJson() {
        // These keys must match the ones parseJSON reads. A key written here but not read there,
        // or the reverse, leaves the other process on its current value.
        JSONObject json = new JSONObject();
        try {
            json.put("enable_single_process_codec", enableSingleProcessCodec);
            json.put("enable_audio_single_process_codec", enableAudioSingleProcessCodec);
            json.put("disable_single_codec_as_fallback", disableSingleCodecAsFallback);
            json.put("enable_async_encoder", enableAsyncEncoder);
            json.put("enable_atomic_handler", enableAtomicHandler);
            json.put("enable_empty_frame_test", enableEmptyFrameTest);
            json.put("enable_suspend_record", enableSuspendRecord);
            json.put("reuse_last_record_frame_rate", reuseLastRecordFrameRate);
            json.put("enable_wait_for_fence", enableWaitForFence);
            json.put("enable_linear_space_fragment_shader_v2", enableLinearSpaceFragmentShaderV2);
            json.put("encoder_rebind_texture", encoderRebindTexture);
            json.put("encoder_rebind_vbo", encoderRebindVBO);
            json.put("skip_encoder_gl_clear", skipEncoderGlClear);
            json.put("custom_key_frame_interval_us", customKeyFrameIntervalUs);
            json.put("empty_frame_test_hit_count", emptyFrameTestHitCount);
            json.put("empty_frame_test_hit_duration_ms", emptyFrameTestHitDurationMs);
            // Widened to double for JSONObject.put, which throws for NaN and infinite values.
            json.put("empty_frame_test_zero_pixel_scale", (double) emptyFrameTestZeroPixelScale);
            if (ignoreCodecErrors != null) {
                // Written only when the map is non-null; parseJSON leaves its map alone when the
                // key is absent.
                json.put("ignore_codec_errors", new JSONObject(ignoreCodecErrors));
            }
        } catch (Exception ignored) {
        }
        // Any exception in the block above is swallowed, so the object holds only the keys put
        // before it. parseJSON then keeps its current values for the rest.
        return json;
    }
}
