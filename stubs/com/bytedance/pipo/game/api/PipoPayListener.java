// Stand-in for pipo pay's event listener (part of the stand-in for com.bytedance.pipo.game.*):
// told each step of a pay request.
package com.bytedance.pipo.game.api;

public interface PipoPayListener {
    void onPayEvent(String event, String detail);
}
