package com.bytedance.ttgame.rocketapi.pay;

/** The game's callback of a pay call. */
public interface IPayCallback<T> {
    void onSuccess(T result);

    void onFailed(int code, String message);
}
