package com.bytedance.ttgame.module.rn.api;

public interface IGumihoGeckoResListener {
    /** code 0 on success, negative on failure; result holds the content or the error. */
    void onResult(int code, String channel, String result);
}
