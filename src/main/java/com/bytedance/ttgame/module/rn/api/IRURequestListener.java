/*
 * A request's outcomes: the response and its headers as strings, a failure message, or an error
 * message.
 */
package com.bytedance.ttgame.module.rn.api;

public interface IRURequestListener {
    void onSuccess(String response, String headers);

    void onFail(String message);

    void onError(String message);
}
