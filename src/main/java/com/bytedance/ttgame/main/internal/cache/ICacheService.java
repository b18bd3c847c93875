package com.bytedance.ttgame.main.internal.cache;

import com.bytedance.ttgame.framework.module.spi.IModuleApi;

import org.json.JSONObject;

/** The SDK's cached settings: values by key. */
public interface ICacheService extends IModuleApi {
    String optString(String key, String defaultValue);

    /** The setting under key as JSON, or null when absent or not JSON. */
    JSONObject optJsonObject(String key);

    boolean optBoolean(String key, boolean defaultValue);

    /** listener hears of each update of the setting under key. */
    void addRemoteUpdateListener(String key, IRemoteConfigListener listener);
}
