package com.bytedance.ttgame.main.internal;

/** The SDK's configuration as the game set it up. */
public class SdkConfig {
    public String appId;
    public String channel;
}
