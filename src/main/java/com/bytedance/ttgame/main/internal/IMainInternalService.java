package com.bytedance.ttgame.main.internal;

import com.bytedance.ttgame.framework.module.spi.IModuleApi;

import java.util.Map;
import java.util.concurrent.ExecutorService;

/** The SDK main module's services to the other modules. */
public interface IMainInternalService extends IModuleApi {

    /** The SDK's shared executor of the given kind. */
    ExecutorService getExecutor(int type);

    /** The channel's configuration (sections such as "pay"), as read from the config. */
    Map<String, Object> getChannelConfig();

    SdkConfig getSdkConfig();
}
