/*
 * Events of one RN page: window creation with its id, page creation, failure text, closing with
 * window and page ids, messages from the page, and network errors.
 */
package com.bytedance.ttgame.module.rn.api;

import com.bytedance.ttgame.base.GSDKError;

import java.util.HashMap;

public interface IRNPageListener {
    void onWindowCreated(String windowId);

    void onPageCreated();

    void onFailed(String errorInfo);

    void onClose(String windowId, String pageId);

    void onMessage(String ingameId, String action, HashMap<String, Object> messageBody, String message);

    void onNetworkError(GSDKError error);
}
