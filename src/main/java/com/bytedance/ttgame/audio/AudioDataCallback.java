package com.bytedance.ttgame.audio;

import java.nio.ByteBuffer;

/** Receives the game's audio from the audio hook: PCM per track, and the tracks' state changes. */
public interface AudioDataCallback {
    void onAudioData(long trackId, long userId, int sampleRate, int channels, int bytesPerSample, int sampleCount,
                     int audioFormat, ByteBuffer data, long ptsUs);

    /** {@code state} 6 ends the track named by {@code message}; a non-zero {@code code} is an error. */
    void onStateChanged(int state, int code, String message);
}
