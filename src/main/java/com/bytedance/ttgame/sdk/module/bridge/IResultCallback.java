package com.bytedance.ttgame.sdk.module.bridge;

import java.util.HashMap;

/** Answers a JS-side call to a bridge module. */
public interface IResultCallback {
    void onSuccess(Object result);

    void onFailed(HashMap result);
}
