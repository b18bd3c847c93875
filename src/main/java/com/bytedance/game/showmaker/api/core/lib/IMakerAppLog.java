package com.bytedance.game.showmaker.api.core.lib;

import com.bytedance.game.showmaker.api.core.model.IIndieCallback;

import org.json.JSONObject;

/**
 * Logging hook. Both send methods take an event name and JSON parameters; sendLogV3 also takes the
 * now flag.
 */
public interface IMakerAppLog {

    void init(IIndieCallback<String> callback);

    void sendLogV1(String eventName, JSONObject params);

    /**
     * @param now 是否立即发送
     */
    void sendLogV3(boolean now, String eventName, JSONObject params);
}
