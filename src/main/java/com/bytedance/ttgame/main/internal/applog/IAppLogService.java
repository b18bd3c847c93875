package com.bytedance.ttgame.main.internal.applog;

import com.bytedance.ttgame.framework.module.spi.IModuleApi;

import java.util.HashMap;

public interface IAppLogService extends IModuleApi {
    /** Puts the event log's common parameters (device, app, os) into params. */
    void putCommonParams(HashMap<String, String> params, boolean isApi);
}
