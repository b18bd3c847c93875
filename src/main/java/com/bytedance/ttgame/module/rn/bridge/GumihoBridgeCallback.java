package com.bytedance.ttgame.module.rn.bridge;

public interface GumihoBridgeCallback {
    /**
     * A single callback carries the result code and message together with the byte counters.
     */
    void onResult(int code, String message, int downloaded, int totalBytes, String fontResource);
}
