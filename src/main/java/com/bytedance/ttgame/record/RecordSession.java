/*
 * Holds one run's config and what each side delivers: the video RecordResult with its first-frame
 * time, and the audio EncodeResult with its start time and per-track metadata. GameRecorderImpl
 * fills the package-private fields from its callbacks and uses isFinished to decide when to hand
 * the session to the listener. The getters derive success, file paths, per-track audio offsets and
 * duration from those fields.
 */
package com.bytedance.ttgame.record;

import com.bytedance.ttgame.encoder.common.EncodeResult;
import com.bytedance.ttgame.record.video.RecordResult;

import java.util.ArrayList;
import java.util.List;

public class RecordSession {

    /**
     * Set when the first encoded video frame arrives, not when video ends.
     */
    boolean videoDone = false;
    RecordResult videoResult = null;
    long endTimeNs = 0;

    /**
     * Set on the first-frame audio warning, or by a successful audio completion.
     */
    boolean audioDone = false;
    EncodeResult audioResult = null;
    long startTimeNs = 0;

    RecordConfig2 config;

    public RecordSession(RecordConfig2 config) {
        this.config = config;
    }

    public RecordConfig2 getConfig() {
        return this.config;
    }

    public boolean isSuccess() {
        // Only the mode's main side decides success, so VIDEO_FIRST ignores audio; the last branch
        // is reached only when mode is null.
        if (config.mode == RecordMode.VIDEO_FIRST || config.mode == RecordMode.VIDEO_ONLY) {
            return isVideoSuccess();
        } else if (config.mode == RecordMode.AUDIO_ONLY) {
            return isAudioSuccess();
        } else {
            return isVideoSuccess() && isAudioSuccess();
        }
    }

    public boolean isVideoSuccess() {
        return videoResult != null && videoResult.isSuccess();
    }

    public boolean isAudioSuccess() {
        return audioResult != null && audioResult.isSuccess();
    }

    public String getAudioOutputPath() {
        if (config.mode == RecordMode.VIDEO_FIRST || config.mode == RecordMode.VIDEO_ONLY) {
            return getMainFilePath();
        } else if (config.mode == RecordMode.AUDIO_ONLY) {
            return audioResult != null ? audioResult.filePaths.get(0) : null;
        } else {
            return null;
        }
    }

    public String getMainFilePath() {
        return videoResult != null ? videoResult.getMainFilePath() : null;
    }

    public List<String> getAudioFilePaths() {
        // A copy is returned, so callers cannot change the session's list.
        return audioResult != null ? new ArrayList<>(audioResult.filePaths) : null;
    }

    public List<Long> getAudioOffsets() {
        // Returns null rather than an empty list when there are no audio files.
        if (audioResult != null && !audioResult.filePaths.isEmpty()) {
            int size = audioResult.filePaths.size();
            List<Long> relatedTimeMsList = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                relatedTimeMsList.add(getAudioOffset(i));
            }
            return relatedTimeMsList;
        } else {
            return null;
        }
    }

    /**
     * @param index 音频轨道下标
     * @return 以视频时钟为基准的偏移，毫秒
     */
    public long getAudioOffset(int index) {
        if (audioResult != null) {
            EncodeResult.TrackMeta meta = audioResult.metas.get(index);
            if (meta == null) {
                return 0;
            } else {
                // endTimeNs / 1000 turns nanoseconds into the track's microseconds, and the second
                // / 1000 gives milliseconds. For example, 5_000_000_000 ns and a first frame at
                // 4_000_000 µs give (5_000_000 - 4_000_000) / 1000 = 1000 ms. If either value is
                // not positive, the result is 0.
                return endTimeNs > 0 && meta.getFirstFrameTimeUs() > 0
                        ? (endTimeNs / 1000 - meta.getFirstFrameTimeUs()) / 1000
                        : 0;
            }
        } else {
            return 0L;
        }
    }

    public long getDuration() {
        // Nanoseconds to milliseconds: 3_000_000_000 - 1_000_000_000 gives 2000; a timestamp that
        // was never set counts as 0.
        return (endTimeNs - startTimeNs) / 1_000_000;
    }

    public long getPausedTime() {
        return 0L;
    }

    boolean isFinished() {
        // Only the sides that reached a first frame are waited for. If both or neither did, both
        // results are required; a run with no first frame on either side is not finished until
        // both results exist.
        if (videoDone && !audioDone) {
            return videoResult != null && videoResult.isOver();
        } else if (!videoDone && audioDone) {
            return audioResult != null && audioResult.isFinished();
        } else {
            return (videoResult != null && videoResult.isOver())
                    && (audioResult != null && audioResult.isFinished());
        }
    }

    public EncodeResult getAudioResult() {
        return audioResult;
    }
}
