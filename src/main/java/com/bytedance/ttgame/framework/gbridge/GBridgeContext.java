package com.bytedance.ttgame.framework.gbridge;

import org.json.JSONObject;

/** One asynchronous bridge call: the module hands its result back through it. */
public class GBridgeContext {
    /** Takes an asynchronous call's result (JSON text) back to the game. */
    public interface Callback {
        void onResult(String result);
    }

    private final Callback callback;

    public GBridgeContext(Callback callback) {
        this.callback = callback;
    }

    public void callBackResult(JSONObject result) {
        if (callback != null) {
            callback.onResult(result.toString());
        }
    }
}
