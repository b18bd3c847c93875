package com.bytedance.game.showmaker.api.core.model;

/** Result of an asynchronous call: one of the two methods is called once. */
public interface IIndieCallback<T> {
    void onSuccess(T result);

    void onFailed(int code, String errorMessage);
}
