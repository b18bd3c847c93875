package com.bytedance.ttgame.record.video;

/** An error of the recorder: a code, a message and when it happened. */
public class UlienError {
    public int code;
    public String message;
    public long eventTimeNs;

    public UlienError(int code) {
        this(code, null);
    }

    public UlienError(int code, String message) {
        this.code = code;
        this.message = message;
        this.eventTimeNs = System.nanoTime();
    }

    @Override
    public String toString() {
        return "UlienError{code=" + code + ", message='" + message + "'}";
    }
}
