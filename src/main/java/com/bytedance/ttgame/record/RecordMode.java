package com.bytedance.ttgame.record;

/**
 * Each constant carries a fixed int value that does not depend on declaration order.
 */
public enum RecordMode {
    /**
     * Only capture video, and result file only contain video.
     */
    VIDEO_ONLY(0),

    /**
     * Only capture audio, and result file only contain audio.
     */
    AUDIO_ONLY(1),

    /**
     * Record video and audio at the same time.
     */
    VIDEO_FIRST(2);

    private final int value;

    RecordMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
