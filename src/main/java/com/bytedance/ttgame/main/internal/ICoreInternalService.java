/*
 * Declares the core module's internal service: game and device ids, SDK config, monitor and
 * app-log events, a log sender and the debug flag.
 */
package com.bytedance.ttgame.main.internal;

import com.bytedance.ttgame.framework.module.spi.IModuleApi;

import org.json.JSONObject;

public interface ICoreInternalService extends IModuleApi {
    String getGameId();

    String getDeviceId();

    SdkConfig getSdkConfig();

    void monitorEvent(String serviceName, JSONObject category, JSONObject metric, JSONObject extra);

    /** An event of the misc (v1) app log. */
    void recordMiscLog(android.content.Context context, String eventName, JSONObject params);

    boolean isDebug();

    void sendLog(boolean isImmediately, String eventName, JSONObject params);
}
