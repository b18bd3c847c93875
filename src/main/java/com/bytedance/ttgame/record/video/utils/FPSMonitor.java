package com.bytedance.ttgame.record.video.utils;

import android.os.SystemClock;

import com.bytedance.gamerecord.ulien.utils.GameRecordEvents;
import com.bytedance.ttgame.record.video.VFrameRate;

import org.json.JSONObject;

/**
 * Keeps the capture at its frame rate: a frame is taken when at least one frame interval (at the
 * expected rate plus the allowed amplitude) has passed since the last frame taken.
 */
public class FPSMonitor {
    private static final String TAG = "FPSMonitor";
    /** When false every frame is taken. */
    private static volatile boolean frameRateLimitEnabled = true;

    private final VFrameRate frameRate;
    private final long intervalNs;
    private long nextFrameNs = -1;
    private long firstFrameNs = -1;
    private long lastFrameNs = -1;
    private long receivedFrames;
    private long acceptedFrames;

    public FPSMonitor(VFrameRate frameRate) {
        this.frameRate = frameRate;
        int fps = frameRate != null ? frameRate.expectCaptureFPS + Math.max(frameRate.upAmplitude, 0) : 0;
        this.intervalNs = fps > 0 ? 1_000_000_000L / fps : 0;
    }

    public static void parseJSON(JSONObject json) {
        if (json != null) {
            frameRateLimitEnabled = json.optBoolean("enable_capture_fps_limit", frameRateLimitEnabled);
        }
    }

    /** Counts a game frame; true when it is to be captured. */
    public synchronized boolean onFrameReceive() {
        long now = SystemClock.elapsedRealtimeNanos();
        receivedFrames++;
        if (frameRateLimitEnabled && intervalNs > 0 && nextFrameNs >= 0 && now < nextFrameNs) {
            return false;
        }
        // The next slot follows the previous one, so a game slightly above the rate does not drift;
        // after a long gap it restarts from now.
        nextFrameNs = (nextFrameNs < 0 || now - nextFrameNs > intervalNs) ? now + intervalNs : nextFrameNs + intervalNs;
        if (firstFrameNs < 0) {
            firstFrameNs = now;
        }
        lastFrameNs = now;
        acceptedFrames++;
        return true;
    }

    /** Frames taken per second so far; 0 before two frames were taken. */
    public synchronized int getStableFPS() {
        if (acceptedFrames < 2 || lastFrameNs <= firstFrameNs) {
            return 0;
        }
        return (int) Math.round((acceptedFrames - 1) * 1e9 / (lastFrameNs - firstFrameNs));
    }

    public void reportStatistics() {
        GameRecordEvents.sdkEvent("captureFpsStatistics")
                .put("expect_fps", frameRate != null ? frameRate.expectCaptureFPS : 0)
                .put("received_frames", receivedFrames)
                .put("captured_frames", acceptedFrames)
                .put("stable_fps", getStableFPS())
                .report();
        UlienLog.i(TAG, "received " + receivedFrames + ", captured " + acceptedFrames + ", fps " + getStableFPS());
    }
}
