package com.bytedance.game.showmaker.api.core.model;

public interface IMakerProgress {
    /** Progress from 0 to 1. */
    void onProgress(float progress);
}
