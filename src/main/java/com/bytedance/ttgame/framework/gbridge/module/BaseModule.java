package com.bytedance.ttgame.framework.gbridge.module;

import org.json.JSONException;
import org.json.JSONObject;

/** A bridge module: a set of @GBridgeMethod methods reached over one tunnel; {@link #add} fills its JSON results. */
public interface BaseModule {
    String getBridgeTunnel();

    static void add(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(key, e);
        }
    }
}
