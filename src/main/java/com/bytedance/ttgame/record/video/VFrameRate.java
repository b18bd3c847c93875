package com.bytedance.ttgame.record.video;

/**
 * Capture frame rate: the rate to capture at, how far above it frames may still be taken, and the
 * game's own target rate (0 when unknown).
 */
public class VFrameRate {
    public static final VFrameRate FPS_30 = new VFrameRate(30, 0, 0);

    public int expectCaptureFPS;
    public int upAmplitude;
    public int targetGameFPS;

    public VFrameRate(int expectCaptureFPS, int upAmplitude, int targetGameFPS) {
        this.expectCaptureFPS = expectCaptureFPS;
        this.upAmplitude = upAmplitude;
        this.targetGameFPS = targetGameFPS;
    }

    public static VFrameRate customize(int expectCaptureFPS, int upAmplitude, int targetGameFPS) {
        return new VFrameRate(expectCaptureFPS, Math.max(upAmplitude, 0), targetGameFPS);
    }

    @Override
    public String toString() {
        return "VFrameRate{fps=" + expectCaptureFPS + ", up=" + upAmplitude + ", target=" + targetGameFPS + '}';
    }
}
