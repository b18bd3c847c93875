/*
 * Holds one quality and one frame rate, built through Builder because the constructor is
 * package-private. It round-trips them through JSON: toJSONObject writes the quality name, the
 * custom bit rate and three frame rate fields, and fromJSON reads the same keys back.
 */
package com.bytedance.ttgame.record.video;

import com.bytedance.ttgame.record.video.codec.Quality;

import org.json.JSONObject;

/** A capture config of fixed values; passed to the encoder process as JSON. */
public class DefaultCaptureConfigImpl implements CaptureConfig {
    private final Quality quality;
    private final VFrameRate fps;

    DefaultCaptureConfigImpl(Quality quality, VFrameRate fps) {
        this.quality = quality;
        this.fps = fps;
    }

    @Override
    public Quality captureQuality() {
        return quality;
    }

    @Override
    public VFrameRate captureVideoFPS() {
        return fps;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("quality", quality.name());
            json.put("custom_bit_rate", quality.customBitRate);
            json.put("fps", fps.expectCaptureFPS);
            json.put("up_amplitude", fps.upAmplitude);
            json.put("target_fps", fps.targetGameFPS);
        } catch (Exception ignored) {
        }
        return json;
    }

    /** Reads what {@link #toJSONObject()} wrote; missing or bad values give the builder's defaults. */
    public static CaptureConfig fromJSON(String json) {
        Builder builder = new Builder();
        try {
            JSONObject object = new JSONObject(json);
            // An unknown quality name makes valueOf throw, so the whole parse falls back to the
            // builder's High and FPS_30.
            Quality quality = Quality.valueOf(object.optString("quality", Quality.High.name()));
            int customBitRate = object.optInt("custom_bit_rate", 0);
            if (customBitRate > 0) {
                // Quality is an enum, so this changes the bit rate of the shared constant for the
                // whole process, not only for this config; a value of 0 or less keeps the current
                // one.
                quality.customBitRate = customBitRate;
            }
            builder.setCaptureQuality(quality).setCaptureVideoFPS(VFrameRate.customize(
                    object.optInt("fps", 30), object.optInt("up_amplitude", 0), object.optInt("target_fps", 0)));
        } catch (Exception ignored) {
        }
        return builder.build();
    }

    public static class Builder {
        private Quality quality = Quality.High;
        private VFrameRate fps = VFrameRate.FPS_30;

        public Builder setCaptureQuality(Quality quality) {
            // A null argument is ignored, keeping the earlier or default value.
            if (quality != null) {
                this.quality = quality;
            }
            return this;
        }

        public Builder setCaptureVideoFPS(VFrameRate fps) {
            if (fps != null) {
                this.fps = fps;
            }
            return this;
        }

        public CaptureConfig build() {
            return new DefaultCaptureConfigImpl(quality, fps);
        }
    }
}
