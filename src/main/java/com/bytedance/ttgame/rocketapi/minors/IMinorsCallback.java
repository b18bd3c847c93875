package com.bytedance.ttgame.rocketapi.minors;

/** The game's callback of a minors' spending-limit call: the limit's content. */
public interface IMinorsCallback {
    void onSuccess(String content);

    void onFailed(int code, String message);
}
