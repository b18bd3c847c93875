package com.bytedance.ttgame.rn.network;

/** A network answer handed to the RN side: status code and body. */
public class NetworkResponse {
    public int code;
    public String body;

    public NetworkResponse(int code, String body) {
        this.code = code;
        this.body = body;
    }
}
