// Stand-in for pipo pay's answer to a request (part of the stand-in for com.bytedance.pipo.game.*).
package com.bytedance.pipo.game.api;

public class PipoResult {
    /** The purchase was not paid (the billing stand-in's answer to every request). */
    public static final int UNPAID = 1;
    /** A request came before init. */
    public static final int NOT_INITIALIZED = 2;

    private final int code;
    private final String message;

    public PipoResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
