package com.bytedance.ttgame.main.internal;

import android.content.Context;

import com.bytedance.ttgame.framework.module.spi.IModuleApi;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ExecutorService;

/** The SDK core's internal service: the app context, the SDK config, executors and the device. */
public interface IMainInternalService extends IModuleApi {
    void monitorEvent(String name, JSONObject category, JSONObject metric, JSONObject extra);

    Context getAppContext();

    SdkConfig getSdkConfig();

    /** The SDK's shared executor of the given kind. */
    ExecutorService getExecutor(int type);

    /** The channel's configuration (sections such as "pay"), as read from the config. */
    Map<String, Object> getChannelConfig();

    String getPangoLinkChannel(Context context);

    String getDeviceId();
}
