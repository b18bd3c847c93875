/*
 * Stand-in for ttnet's retrofit response (com.bytedance.retrofit2, not served by any registry):
 * the status, the body and the headers of an HTTP answer.
 */
package com.bytedance.retrofit2;

import com.bytedance.retrofit2.client.Header;

import java.util.List;

public class SsResponse<T> {
    private final int code;
    private final T body;
    private final List<Header> headers;

    public SsResponse(int code, T body, List<Header> headers) {
        this.code = code;
        this.body = body;
        this.headers = headers;
    }

    public int code() {
        return code;
    }

    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }

    public T body() {
        return body;
    }

    public List<Header> headers() {
        return headers;
    }
}
