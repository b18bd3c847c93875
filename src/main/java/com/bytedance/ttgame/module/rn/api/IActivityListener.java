/*
 * Receives the market activity tasks as a list of string maps, or a GSDKError when the network
 * fails.
 */
package com.bytedance.ttgame.module.rn.api;

import com.bytedance.ttgame.base.GSDKError;

import java.util.List;
import java.util.Map;

public interface IActivityListener {
    void onMarketListGet(List<Map<String, String>> activityTasks);

    void onNetworkError(GSDKError error);
}
