/*
 * Outcomes of an activity notice query: the list of NotifyData, a failure without detail, or a
 * network GSDKError.
 */
package com.bytedance.ttgame.module.rn.api;

import com.bytedance.ttgame.base.GSDKError;
import com.bytedance.ttgame.module.rn.api.model.NotifyData;

import java.util.List;

public interface IQueryNotifyListener {
    void onSuccess(List<NotifyData> data);

    void onFailed();

    void onNetworkError(GSDKError error);
}
