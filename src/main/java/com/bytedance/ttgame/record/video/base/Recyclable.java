package com.bytedance.ttgame.record.video.base;

/** Something whose resources are given back once. */
public interface Recyclable {
    void release();

    boolean isRecycled();
}
