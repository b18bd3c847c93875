package com.bytedance.game.showmaker.api.core.lib;

import com.bytedance.game.showmaker.api.core.model.IIndieCallback;

import org.json.JSONObject;

/**
 * Logging hook. Both send methods take an event name and JSON parameters; sendLogV3 also takes the
 * addPrefix flag.
 */
public interface IMakerAppLog {

    void init(IIndieCallback<String> callback);

    void sendLogV1(String eventName, JSONObject params);

    /**
     * @param addPrefix 是否给事件名加 mgame_ 前缀
     */
    void sendLogV3(boolean addPrefix, String eventName, JSONObject params);
}
