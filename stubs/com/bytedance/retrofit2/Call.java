// Stand-in for ttnet's retrofit2 (com.bytedance.retrofit2), the HTTP client library the SDK is built on.
package com.bytedance.retrofit2;

/** One prepared HTTP request; execute() sends it on the calling thread. */
public interface Call<T> {
    SsResponse<T> execute() throws Exception;
}
