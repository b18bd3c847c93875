package com.bytedance.ttgame.module.share.api.callback;

import com.bytedance.ttgame.base.GSDKError;

/** The outcome of a share the game asked for. */
public interface TTShareEventCallback {
    void onSuccess();

    void onFailed(GSDKError error);

    void onCancel();
}
