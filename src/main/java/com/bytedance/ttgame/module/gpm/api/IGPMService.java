package com.bytedance.ttgame.module.gpm.api;

import com.bytedance.ttgame.framework.module.spi.IModuleApi;

import java.util.Map;

/** The game performance monitor: scenes with a start, values and an end. */
public interface IGPMService extends IModuleApi {
    void logSceneStart(String scene, String name, Map<String, Object> params);

    void logSceneInfo(String scene, String name, String info, int value);

    void logSceneEnd(String scene, String name, boolean upload);
}
