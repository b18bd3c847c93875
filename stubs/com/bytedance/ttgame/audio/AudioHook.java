/*
 * Stand-in for the game-audio hook, which is native code inside the game engine. While a recording
 * runs it feeds the encoder it was given with the game's "audio": 10 ms PCM buffers of track 1,
 * read from the 16-bit WAV file that the system property "ulien.audiohook.wav" names (looped), or
 * silence (48000 Hz stereo) when none is set. It hooks nothing.
 */
package com.bytedance.ttgame.audio;

import android.content.Context;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AudioHook {
    private static final Map<AudioDataCallback, Thread> FEEDS = new ConcurrentHashMap<>();

    private AudioHook() {
    }

    public static boolean init(Context context) {
        return true;
    }

    public static boolean isDebug() {
        return false;
    }

    public static int isSupportAudioCaptureDetail() {
        return 0;
    }

    public static void enableHook(int type, boolean enable) {
    }

    public static void forceDisableHook(int type, boolean disable) {
    }

    /** Starts feeding {@code encoder}; 0 on success. */
    public static int startRecord(AudioDataCallback encoder) {
        Thread feed = new Thread(() -> feed(encoder), "AudioHook-feed");
        if (FEEDS.putIfAbsent(encoder, feed) != null) {
            return 0;
        }
        feed.start();
        return 0;
    }

    /** Stops feeding {@code encoder}. */
    public static void stopRecord(AudioDataCallback encoder) {
        Thread feed = FEEDS.remove(encoder);
        if (feed != null) {
            feed.interrupt();
            try {
                feed.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private static void feed(AudioDataCallback encoder) {
        int sampleRate = 48000;
        int channels = 2;
        byte[] pcm = null;
        String wav = System.getProperty("ulien.audiohook.wav");
        if (wav != null) {
            try (RandomAccessFile file = new RandomAccessFile(wav, "r")) {
                byte[] header = new byte[44];
                file.readFully(header);
                ByteBuffer h = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
                channels = h.getShort(22);
                sampleRate = h.getInt(24);
                pcm = new byte[(int) (file.length() - 44)];
                file.readFully(pcm);
            } catch (IOException e) {
                encoder.onStateChanged(0, 1, "cannot read " + wav + ": " + e.getMessage());
                return;
            }
        }
        int samples = sampleRate / 100;
        int size = samples * channels * 2;
        ByteBuffer buffer = ByteBuffer.allocateDirect(size);
        int offset = 0;
        while (FEEDS.containsKey(encoder)) {
            buffer.clear();
            for (int i = 0; i < size; i++) {
                buffer.put(pcm == null || pcm.length == 0 ? 0 : pcm[(offset + i) % pcm.length]);
            }
            offset += size;
            buffer.flip();
            encoder.onAudioData(1, 0, sampleRate, channels, 2, samples, 0, buffer, -1);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
