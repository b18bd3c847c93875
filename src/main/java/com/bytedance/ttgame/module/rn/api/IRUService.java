package com.bytedance.ttgame.module.rn.api;

import com.bytedance.ttgame.framework.module.spi.IModuleApi;

import java.util.HashMap;

import org.json.JSONObject;

/** The RN utilities: bundle location, key-value config, identity and monitoring for the RN side. */
public interface IRUService extends IModuleApi {
    String bundlePrePath();

    JSONObject getKvConfig();

    String getAccessToken();

    String getUniqueId();

    HashMap<String, String> getCommonParams();

    void monitorEvent(String name, JSONObject category, JSONObject metric, JSONObject extra);
}
