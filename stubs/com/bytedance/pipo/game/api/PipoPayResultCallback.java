// Stand-in for pipo pay's global result callback (part of the stand-in for com.bytedance.pipo.game.*):
// told the result of every pay.
package com.bytedance.pipo.game.api;

public interface PipoPayResultCallback {
    void onPayResult(PayParams params, PipoResult result);
}
