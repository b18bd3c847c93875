/*
 * Declares a module service that records one monitor event: a name plus category, metric and extra
 * JSON.
 */
package com.bytedance.ttgame.main.internal.sdkmonitor;

import com.bytedance.ttgame.framework.module.spi.IModuleApi;

import org.json.JSONObject;

public interface ISdkMonitorLogService extends IModuleApi {
    void monitorEvent(String name, JSONObject category, JSONObject metric, JSONObject extra);
}
