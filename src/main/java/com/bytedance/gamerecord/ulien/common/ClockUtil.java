package com.bytedance.gamerecord.ulien.common;

import android.os.SystemClock;

/** The recording clocks: elapsed time since boot, and active time, which leaves out pauses. */
public final class ClockUtil {
    private ClockUtil() {
    }

    public static long elapsedNanos() {
        return SystemClock.elapsedRealtimeNanos();
    }

    public static long elapsedMicros() {
        return elapsedNanos() / 1000;
    }

    public static long activeNanos() {
        long now = elapsedNanos();
        return now - RecordPauseTimer.pausedNanos(now);
    }

    public static long activeMicros() {
        return activeNanos() / 1000;
    }
}
