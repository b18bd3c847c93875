package com.bytedance.ttgame.framework.gbridge.module;

/** A bridge module: a set of @GBridgeMethod methods reached over one tunnel. */
public interface BaseModule {
    String getBridgeTunnel();
}
