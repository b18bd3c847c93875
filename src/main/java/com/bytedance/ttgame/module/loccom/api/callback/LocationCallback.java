/*
 * Receives the outcome of a location lookup: the location as an Object, or a GSDKError.
 */
package com.bytedance.ttgame.module.loccom.api.callback;

import com.bytedance.ttgame.base.GSDKError;

public interface LocationCallback {
    void onSuccess(Object location);

    void onFailed(GSDKError error);
}
