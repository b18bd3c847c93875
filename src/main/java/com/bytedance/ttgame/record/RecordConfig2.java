/*
 * Recording settings built through Builder: output path, mode, a CaptureConfig made from quality
 * and frame rate, the audio codec and a listener. Builder defaults are VIDEO_FIRST, High, FPS_30,
 * CODEC_NONE and no listener; the output path has no default. getAudioCodec can override the
 * chosen codec depending on SettingsManager, so the codec is read through it rather than through
 * the field. GameRecorderImpl sets fallbackTry on the same object when it retries.
 */
package com.bytedance.ttgame.record;

import com.bytedance.ttgame.record.video.CaptureConfig;
import com.bytedance.ttgame.record.video.DefaultCaptureConfigImpl;
import com.bytedance.ttgame.record.video.SettingsManager;
import com.bytedance.ttgame.record.video.VFrameRate;
import com.bytedance.ttgame.record.video.codec.Quality;
import com.bytedance.ttgame.record.video.utils.UlienLog;

public class RecordConfig2 {

    private static final String TAG = "UlienRecordConfig";

    /**
     * When the mode has audio, any value other than PCM or AAC, CODEC_NONE included, makes
     * GameRecorderImpl build a sync AAC encoder.
     */
    public static final int CODEC_NONE = 0;
    public static final int CODEC_PCM = 1;
    public static final int CODEC_AAC = 3;

    String outputPath;
    RecordMode mode;
    CaptureConfig captureConfig;
    final private int audioCodec;
    RecordListener listener;

    /**
     * Set by GameRecorderImpl when it restarts this config after a hardware buffer failure, and
     * sent with the start event.
     */
    boolean fallbackTry = false;

    RecordConfig2(Builder builder) {
        this.outputPath = builder.outputPath;
        this.mode = builder.mode;
        // Quality and fps are folded into a CaptureConfig at build time, so later Builder changes
        // do not reach this object.
        this.captureConfig = new DefaultCaptureConfigImpl.Builder()
                .setCaptureQuality(builder.quality)
                .setCaptureVideoFPS(builder.fps).build();
        this.audioCodec = builder.audioCodec;
        this.listener = builder.listener;
    }

    public RecordMode getMode() {
        return mode;
    }

    public int getAudioCodec() {
        // With the single process video codec on and the audio single process codec off, any
        // non-PCM codec is returned as PCM: CODEC_AAC becomes CODEC_PCM, but with either setting
        // flipped CODEC_AAC stays.
        if (SettingsManager.isEnableSingleProcessCodec()
                && (!SettingsManager.enableAudioSingleProcessCodec && audioCodec != CODEC_PCM)) {
            UlienLog.w(TAG, "using single process video codec now, force to codec audio as PCM");
            return CODEC_PCM;
        }
        return audioCodec;
    }

    /**
     * Decided by mode alone: an audio mode with CODEC_NONE still counts as having audio.
     */
    public boolean hasAudio() {
        return mode == RecordMode.VIDEO_FIRST || mode == RecordMode.AUDIO_ONLY;
    }

    public static class Builder {
        String outputPath;
        RecordMode mode = RecordMode.VIDEO_FIRST;
        Quality quality = Quality.High;
        VFrameRate fps = VFrameRate.FPS_30;
        int audioCodec = RecordConfig2.CODEC_NONE;
        RecordListener listener = null;

        public Builder setMode(RecordMode mode) {
            this.mode = mode;
            return this;
        }

        public Builder setOutputPath(String outputPath) {
            this.outputPath = outputPath;
            return this;
        }

        public Builder setQuality(Quality quality) {
            this.quality = quality;
            return this;
        }

        public Builder setFps(VFrameRate fps) {
            this.fps = fps;
            return this;
        }

        public Builder setAudioCodec(int audioCodec) {
            this.audioCodec = audioCodec;
            return this;
        }

        public Builder setListener(RecordListener listener) {
            this.listener = listener;
            return this;
        }

        public RecordConfig2 build() {
            return new RecordConfig2(this);
        }

    }
}
