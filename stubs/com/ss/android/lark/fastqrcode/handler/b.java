// Stand-in for the Lark fast-QR-code library's scan result (com.ss.android.lark.fastqrcode.handler.b).
package com.ss.android.lark.fastqrcode.handler;

/** A decoded code: its text. */
public class b {
    private final String text;

    public b(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
