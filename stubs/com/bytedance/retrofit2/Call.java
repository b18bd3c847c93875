// Stand-in for ttnet's retrofit2 (com.bytedance.retrofit2), the HTTP client library the SDK is built on.
package com.bytedance.retrofit2;

/** One prepared HTTP request; execute() sends it on the calling thread. */
public interface Call<T> {
    SsResponse<T> execute() throws Exception;

    /** Sends the request on its own thread and hands the response or failure to callback. */
    default void enqueue(Callback<T> callback) {
        new Thread(() -> {
            SsResponse<T> response;
            try {
                response = execute();
            } catch (Throwable t) {
                callback.onFailure(this, t);
                return;
            }
            callback.onResponse(this, response);
        }, "retrofit-enqueue").start();
    }
}
