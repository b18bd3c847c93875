package com.bytedance.ttgame.main.internal.net;

/** A retrofit client bound to one base URL. */
public interface IRetrofit {
    <T> T create(Class<T> service);
}
