/*
 * Keeps a microsecond media time that advances from baseTimeUs while running and stands still
 * while paused. pause folds the elapsed time into the base, and setTime rebases the reference.
 */
package com.bytedance.game.geditor.util;

public class PausableClock implements MediaClock {
    private boolean running;
    private long baseTimeUs;
    private long referenceTime;

    public void start() {
        if (!running) {
            referenceTime = Clock.now();
            running = true;
        }
    }

    public void pause() {
        if (running) {
            setTime(getTime());
            running = false;
        }
    }

    public void setTime(long timeUs) {
        baseTimeUs = timeUs;
        if (running) {
            referenceTime = Clock.now();
        }
    }

    @Override
    public long getTime() {
        long timeUs = baseTimeUs;
        if (running) {
            long elapsedTime = Clock.now() - referenceTime;
            // Elapsed Clock.now() units are scaled by 1000 before being added to the microsecond
            // base.
            timeUs += elapsedTime * 1000;
        }
        return timeUs;
    }
}
