package com.bytedance.ttgame.main.internal.cache;

import com.bytedance.ttgame.framework.module.spi.IModuleApi;

/** The SDK's cached settings: values by key. */
public interface ICacheService extends IModuleApi {
    String optString(String key, String defaultValue);
}
