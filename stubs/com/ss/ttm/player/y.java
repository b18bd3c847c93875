// Stand-in for the TTVideoEngine player's playback parameters (name kept as callers spell it).
package com.ss.ttm.player;

public class y {
    private float speed = 1f;

    /** Sets the playback speed. */
    public y b(float speed) {
        this.speed = speed;
        return this;
    }

    public float getSpeed() {
        return speed;
    }
}
