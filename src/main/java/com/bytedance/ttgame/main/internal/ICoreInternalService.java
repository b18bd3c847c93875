package com.bytedance.ttgame.main.internal;

import com.bytedance.ttgame.framework.module.spi.IModuleApi;

import org.json.JSONObject;

public interface ICoreInternalService extends IModuleApi {
    String getGameId();

    String getDeviceId();

    SdkConfig getSdkConfig();

    void sendLog(boolean isImmediately, String eventName, JSONObject params);
}
