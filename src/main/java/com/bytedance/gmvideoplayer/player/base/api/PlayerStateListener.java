package com.bytedance.gmvideoplayer.player.base.api;

/**
 * Hears a player's state: 1 prepared, 2 playing, 3 paused, 4 completed, 5 error (subState is
 * then the error code and msg its text).
 */
public interface PlayerStateListener {
    void onPlayerStateChanged(int state, int subState, String msg);
}
