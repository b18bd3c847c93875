package com.bytedance.ttgame.module.share.api.utils;

import com.bytedance.ttgame.sdk.module.bridge.IResultCallback;

import java.util.HashMap;

/** Holds the bridge callback of the share in progress and answers it with the share's result. */
public class ShareCallbackManager {
    private static IResultCallback callback;

    public static synchronized void setCallback(IResultCallback resultCallback) {
        callback = resultCallback;
    }

    /**
     * Answers the held callback once: success for code 0, failure otherwise, with the code, message
     * and the channel's own code and message when given.
     */
    public static void handleShareResult(int code, String message, Integer extraErrorCode, String extraErrorMessage) {
        IResultCallback current;
        synchronized (ShareCallbackManager.class) {
            current = callback;
            callback = null;
        }
        if (current == null) {
            return;
        }
        HashMap<String, Object> result = new HashMap<>();
        result.put("code", code);
        result.put("message", message);
        if (extraErrorCode != null) {
            result.put("extraErrorCode", extraErrorCode);
        }
        if (extraErrorMessage != null) {
            result.put("extraErrorMessage", extraErrorMessage);
        }
        if (code == 0) {
            current.onSuccess(result);
        } else {
            current.onFailed(result);
        }
    }
}
