package com.bytedance.ttgame.main.internal;

/** The SDK's configuration as the modules read it. */
public class SdkConfig {
    /** Whether the game runs against the sandbox back ends. */
    public boolean mIsSandBox;
}
