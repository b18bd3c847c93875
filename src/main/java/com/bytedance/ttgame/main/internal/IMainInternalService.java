package com.bytedance.ttgame.main.internal;

import android.content.Context;

import com.bytedance.ttgame.framework.module.spi.IModuleApi;

import org.json.JSONObject;

public interface IMainInternalService extends IModuleApi {
    void monitorEvent(String name, JSONObject category, JSONObject metric, JSONObject extra);

    Context getAppContext();

    SdkConfig getSdkConfig();
}
