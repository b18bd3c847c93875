package com.bytedance.ttgame.main.internal;

import android.content.Context;

import com.bytedance.ttgame.framework.module.spi.IModuleApi;

/** The SDK core's internal service: the app context, the SDK config and the device. */
public interface IMainInternalService extends IModuleApi {
    Context getAppContext();

    String getPangoLinkChannel(Context context);

    SdkConfig getSdkConfig();

    String getDeviceId();
}
