package com.bytedance.game.geditor;

import static org.robolectric.Shadows.shadowOf;

import android.media.MediaFormat;
import android.os.Looper;

import com.bytedance.game.geditor.api.GMediaEditor;
import com.bytedance.game.gffmpeg.FFmpegCmd;

import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Records the editor's callbacks and idles the main looper until a job ends. */
final class EditorTestSupport {
    private EditorTestSupport() {
    }

    static final class Recorder implements GMediaEditor.VideoProcessorCallback {
        final List<String> events = new ArrayList<>();

        @Override public void onProgress(float p) {
            events.add("progress " + p);
        }

        @Override public void onSuccess() {
            events.add("success");
        }

        @Override public void onError(int code, String msg) {
            events.add("error " + code + " " + msg);
        }

        boolean ended() {
            for (String e : events) {
                if (e.equals("success") || e.startsWith("error")) {
                    return true;
                }
            }
            return false;
        }
    }

    /** Robolectric's MediaExtractor reads no files: tell it the audio track a device would find. */
    static File withAudioTrack(File file, long durationUs) {
        MediaFormat format = MediaFormat.createAudioFormat("audio/raw", 44100, 2);
        format.setLong(MediaFormat.KEY_DURATION, durationUs);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getAbsolutePath()), format, new byte[4096]);
        return file;
    }

    /** As withAudioTrack, for a video track of the given size at 30 fps. */
    static File withVideoTrack(File file, int width, int height, long durationUs) {
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", width, height);
        format.setLong(MediaFormat.KEY_DURATION, durationUs);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getAbsolutePath()), format, new byte[4096]);
        return file;
    }

    /** Lets the FFmpeg commands a job queued finish, so none runs into the next test. */
    static void awaitFFmpegIdle() throws InterruptedException {
        idleUntil(() -> {
            synchronized (FFmpegCmd.sFFmpegCMDQueue) {
                return FFmpegCmd.sFFmpegCMDQueue.isEmpty();
            }
        }, 20_000);
    }

    static void idleUntil(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
