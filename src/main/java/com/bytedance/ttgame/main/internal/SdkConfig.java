package com.bytedance.ttgame.main.internal;

/** The SDK's configuration for this game. */
public class SdkConfig {
    public String appId;
    public boolean mIsSandBox;
    public String channel;
    public String channelOp;
    public String geckoAccessKey;

    public String getChannelOp() {
        return channelOp;
    }
}
