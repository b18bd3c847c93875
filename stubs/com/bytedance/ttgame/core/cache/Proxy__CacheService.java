// Stand-in for the SDK core's cache service (the core module is not part of this project): the
// cached settings are the strings kept in the app's SharedPreferences file "gsdk_cache".
package com.bytedance.ttgame.core.cache;

import android.content.Context;

import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.main.internal.cache.ICacheService;

public class Proxy__CacheService implements ICacheService {
    public static final String PREFS = "gsdk_cache";

    @Override
    public String optString(String key, String defaultValue) {
        Context context = ModuleManager.INSTANCE.getAppContext();
        if (context == null) {
            return defaultValue;
        }
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, defaultValue);
    }
}
