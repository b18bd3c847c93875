/*
 * Wraps a PausableClock and can follow one external media clock: syncAndGetTime copies that
 * clock's time in before reading, and without one the internal clock runs freely. Only one
 * external clock may be set; null is ignored and a second non-null clock throws.
 */
package com.bytedance.game.geditor.util;

public final class RendererClock implements MediaClock {
    private MediaClock mediaClock = null;
    private final PausableClock clock = new PausableClock();

    public void setMediaClock(MediaClock newClock) {
        if (newClock != null) {
            if (mediaClock != null) {
                throw new RuntimeException("Multiple renderer media clocks !");
            } else {
                mediaClock = newClock;
            }
        }
    }

    public void start() {
        clock.start();
    }

    public void stop() {
        clock.pause();
    }

    public void setTime(long timeUs) {
        clock.setTime(timeUs);
    }

    public long syncAndGetTime() {
        if (mediaClock != null) {
            setTime(mediaClock.getTime());
        }
        return getTime();
    }

    @Override
    public long getTime() {
        return clock.getTime();
    }
}
