package com.bytedance.ttgame.main.internal;

import org.json.JSONObject;

/** The SDK's configuration for this game. */
public class SdkConfig {
    public String appId;
    public boolean mIsSandBox;
    public String channel;
    public String channelOp;
    public String geckoAccessKey;
    /** The SDK config as read, by module block (e.g. "screen_record"). */
    public JSONObject rawConfig = new JSONObject();
    public int serverRegion;

    public String getChannelOp() {
        return channelOp;
    }
}
