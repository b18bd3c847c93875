package com.bytedance.gamerecord.ulien.common;

import android.os.SystemClock;

/**
 * The recording's pause state. A pause counts from the moment media is flowing
 * ({@link #markVideoReady()}); the time spent paused is taken off the active clock.
 */
public final class RecordPauseTimer {
    private static boolean ready;
    private static long pausedAtNanos = -1;
    private static long pausedTotalNanos;

    private RecordPauseTimer() {
    }

    public static synchronized void markVideoReady() {
        if (!ready && pausedAtNanos >= 0) {
            pausedAtNanos = SystemClock.elapsedRealtimeNanos();
        }
        ready = true;
    }

    public static synchronized boolean isPaused() {
        return ready && pausedAtNanos >= 0;
    }

    public static synchronized void pause() {
        if (pausedAtNanos < 0) {
            pausedAtNanos = SystemClock.elapsedRealtimeNanos();
        }
    }

    public static synchronized void resume() {
        if (pausedAtNanos >= 0) {
            if (ready) {
                pausedTotalNanos += SystemClock.elapsedRealtimeNanos() - pausedAtNanos;
            }
            pausedAtNanos = -1;
        }
    }

    /** Nanoseconds spent paused so far, the current pause included. */
    static synchronized long pausedNanos(long nowNanos) {
        return pausedTotalNanos + (ready && pausedAtNanos >= 0 ? nowNanos - pausedAtNanos : 0);
    }
}
