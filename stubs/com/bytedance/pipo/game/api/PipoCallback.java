// Stand-in for pipo pay's request callback (part of the stand-in for com.bytedance.pipo.game.*).
package com.bytedance.pipo.game.api;

public interface PipoCallback<T> {
    void onSuccess(T data);

    void onFailed(PipoResult result);
}
