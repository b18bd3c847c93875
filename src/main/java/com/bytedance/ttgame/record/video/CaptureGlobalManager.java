package com.bytedance.ttgame.record.video;

/** Process-wide capture state: the presentation time of the last video frame sent to the encoder. */
public final class CaptureGlobalManager {
    private static volatile long lastVideoCapturedFramePTS;

    private CaptureGlobalManager() {
    }

    public static void recordLastVideoCapturedFramePTS(long ptsNs) {
        lastVideoCapturedFramePTS = ptsNs;
    }

    public static long getLastVideoCapturedFramePTS() {
        return lastVideoCapturedFramePTS;
    }
}
