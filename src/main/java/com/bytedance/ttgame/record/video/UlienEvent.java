package com.bytedance.ttgame.record.video;

/** An event of the recorder, named by its code. */
public class UlienEvent {
    public int code;

    public UlienEvent(int code) {
        this.code = code;
    }
}
