// Stand-in for ttnet's retrofit2 (com.bytedance.retrofit2), the HTTP client library the SDK is built on.
package com.bytedance.retrofit2;

import com.bytedance.retrofit2.client.Header;
import com.bytedance.retrofit2.client.Response;

import java.util.List;

/** A received response: the raw status line and headers plus the body converted to T (null when unsuccessful). */
public final class SsResponse<T> {
    private final Response raw;
    private final T body;

    public SsResponse(Response raw, T body) {
        this.raw = raw;
        this.body = body;
    }

    public SsResponse(int code, T body, List<Header> headers) {
        this(new Response(null, code, null, headers), body);
    }

    public int code() {
        return raw.getStatus();
    }

    public boolean isSuccessful() {
        return raw.getStatus() >= 200 && raw.getStatus() < 300;
    }

    public T body() {
        return body;
    }

    public Response raw() {
        return raw;
    }

    public List<Header> headers() {
        return raw.getHeaders();
    }

    @Override
    public String toString() {
        return "SsResponse{status=" + raw.getStatus() + ", reason=" + raw.getReason() + ", url=" + raw.getUrl() + "}";
    }
}
