/*
 * Callback receiving a code and message when a token is reported invalid.
 */
package com.bytedance.ttgame.module.screenrecord.api;

public interface TokenInvalidCallback {
    void onInvalid(int code, String msg);
}
