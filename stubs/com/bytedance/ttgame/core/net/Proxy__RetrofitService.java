/*
 * Stand-in for the SDK core's network service (the core module is not in this project): a
 * retrofit client per base URL, made with the ttnet retrofit stand-in.
 */
package com.bytedance.ttgame.core.net;

import com.bytedance.retrofit2.Retrofit;
import com.bytedance.ttgame.main.internal.net.IRetrofit;
import com.bytedance.ttgame.main.internal.net.IRetrofitService;

public class Proxy__RetrofitService implements IRetrofitService {
    @Override
    public IRetrofit createNewRetrofit(String baseUrl) {
        Retrofit retrofit = new Retrofit(baseUrl);
        return new IRetrofit() {
            @Override
            public <T> T create(Class<T> service) {
                return retrofit.create(service);
            }
        };
    }
}
