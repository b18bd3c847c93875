package com.bytedance.ttgame.module.rn.bridge;

public interface GumihoBridgeCallback {
    /**
     * A single callback carries the method type and task id together with the result code, the
     * extra code and the result JSON.
     */
    void onResult(int methodType, String taskId, int code, int extraCode, String resultJson);
}
