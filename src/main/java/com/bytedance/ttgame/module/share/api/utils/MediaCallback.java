/*
 * The result of an asynchronous media operation; failure carries no details.
 */
package com.bytedance.ttgame.module.share.api.utils;

public interface MediaCallback<T> {
    void onSuccess(T result);

    void onFail();
}
