// Stand-in for ttnet's retrofit2 (com.bytedance.retrofit2), the HTTP client library the SDK is built on.
package com.bytedance.retrofit2;

/** The answer to an enqueued call. */
public interface Callback<T> {
    void onResponse(Call<T> call, SsResponse<T> response);

    void onFailure(Call<T> call, Throwable t);
}
