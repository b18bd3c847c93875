/*
 * Implementations get init with the context, device ID, app ID and extra parameters, then receive
 * common logs and events, each tagged with a service name.
 */
package com.bytedance.gamerecord.ulien.utils;

import android.content.Context;

import org.json.JSONObject;

import java.util.Map;

/** Where the recorder's telemetry goes. */
public interface IMonitor {
    void init(Context context, String deviceId, String appId, Map<String, Object> params);

    void monitorCommonLog(String serviceName, JSONObject log);

    void monitorEvent(String serviceName, JSONObject category, JSONObject metrics, JSONObject extra);
}
