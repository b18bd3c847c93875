/*
 * Collects key/value pairs for one common-log entry and turns them into a JSONObject, or wraps a
 * prebuilt JSONObject that toJson then passes through unchanged.
 */
package com.bytedance.gamerecord.ulien.utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MonitorEvent {

    private static final String TAG = "Monitor";

    private String eventName;

    /**
     * 需要上报的数据
     */
    private Map<String, Object> params = new HashMap<>();

    private JSONObject json = null;

    /**
     * Timing fields are captured here, at creation, not when the event is reported.
     */
    MonitorEvent(String name) {
        this.eventName = name;
        this.params.put(GameRecordEvents.SINCE_START, GameRecordEvents.sinceStart());
        this.params.put(GameRecordEvents.SINCE_STOP, GameRecordEvents.sinceStop());
    }

    /**
     * In this mode params stay empty and toJson ignores them, so later put or putAll calls do not
     * appear in the output.
     */
    public MonitorEvent(JSONObject json) {
        this.json = json;
    }

    public static MonitorEvent create(String eventName) {
        return new MonitorEvent(eventName);
    }

    public static MonitorEvent fromJson(JSONObject json) {
        return new MonitorEvent(json);
    }

    public MonitorEvent put(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public JSONObject toJson() {
        if (json != null) {
            return json;
        }
        Map<String, Object> map = new HashMap<>();
        // event_name goes in first, so a params entry under the same key overrides it.
        map.put(GameRecordEvents.EVENT_NAME, this.eventName);
        if (params != null) {
            map.putAll(this.params);
        }

        JSONObject json = new JSONObject(map);

        return json;
    }

    /**
     * MonitorManager merges its common parameters into this event before sending it, overwriting
     * params with the same keys.
     */
    public void report() {
        MonitorManager.getInstance().reportCommonLog(this);
    }

    public void putAll(Map<String, Object> params) {
        if (params != null) {
            this.params.putAll(params);
        }
    }
}
