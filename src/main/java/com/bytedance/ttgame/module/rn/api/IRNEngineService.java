package com.bytedance.ttgame.module.rn.api;

import com.bytedance.ttgame.framework.module.spi.IModuleApi;
import com.bytedance.ttgame.sdk.module.bridge.ICommonBridgeInterface;

import java.util.HashMap;

/** The RN engine: native modules JS can call, and events sent to JS. */
public interface IRNEngineService extends IModuleApi {
    void registerRNAPI(ICommonBridgeInterface module);

    void sendEvent(String event, HashMap data);
}
