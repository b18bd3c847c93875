/*
 * A request's three outcomes: a response object, a failure message, or an exception.
 */
package com.bytedance.ttgame.module.rn.api;

public interface IGumihoRequestListener {
    void onSuccess(Object response);

    void onFail(String message);

    void onError(Exception e);
}
