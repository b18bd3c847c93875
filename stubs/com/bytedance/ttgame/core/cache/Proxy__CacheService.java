// Stand-in for the SDK core's cache service (the core module is not part of this project): the
// cached settings are the strings kept in the app's SharedPreferences file "gsdk_cache". A write
// to a key there (the settings update arriving) is told to that key's remote update listeners.
package com.bytedance.ttgame.core.cache;

import android.content.Context;

import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.main.internal.cache.ICacheService;
import com.bytedance.ttgame.main.internal.cache.IRemoteConfigListener;

import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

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

    private final Map<String, List<IRemoteConfigListener>> listeners = new ConcurrentHashMap<>();
    // Held here: the preferences keep their change listeners only weakly.
    private final SharedPreferences.OnSharedPreferenceChangeListener changeListener = (prefs, changed) -> {
        List<IRemoteConfigListener> forKey = changed == null ? null : listeners.get(changed);
        if (forKey != null) {
            for (IRemoteConfigListener l : forKey) {
                l.onUpdate();
            }
        }
    };
    private SharedPreferences watched;

    @Override
    public JSONObject optJsonObject(String key) {
        String value = optString(key, null);
        if (value == null) {
            return null;
        }
        try {
            return new JSONObject(value);
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public boolean optBoolean(String key, boolean defaultValue) {
        String value = optString(key, null);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    @Override
    public synchronized void addRemoteUpdateListener(String key, IRemoteConfigListener listener) {
        listeners.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>()).add(listener);
        Context context = ModuleManager.INSTANCE.getAppContext();
        SharedPreferences prefs = context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs != null && prefs != watched) {
            watched = prefs;
            prefs.registerOnSharedPreferenceChangeListener(changeListener);
        }
    }
}
