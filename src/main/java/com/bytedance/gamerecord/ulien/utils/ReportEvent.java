/*
 * Builds one report with separate category, metrics and extra sections, each fed by a parameter
 * map and optionally by a caller-supplied base JSONObject. The build methods turn each section
 * into JSON when called, merging map entries over the base object when one is set.
 * MonitorManager.reportEvent adds common parameters to the category map and then calls the three
 * builders.
 */
package com.bytedance.gamerecord.ulien.utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportEvent {
    private final String eventName;

    private final Map<String, Object> categoryParams = new HashMap<>();
    private final Map<String, Object> metricsParams = new HashMap<>();
    private final Map<String, Object> extraParams = new HashMap<>();

    private JSONObject categoryJson = null;
    private JSONObject metricsJson = null;
    private JSONObject extraJson = null;

    ReportEvent(String eventName) {
        this.eventName = eventName;

        // Every report starts with since_start and since_stop metrics taken at creation;
        // addMetricParam with either key replaces them.
        this.metricsParams.put(GameRecordEvents.SINCE_START, GameRecordEvents.sinceStart());
        this.metricsParams.put(GameRecordEvents.SINCE_STOP, GameRecordEvents.sinceStop());

    }

    public static ReportEvent create(String eventName) {
        return new ReportEvent(eventName);
    }

    public ReportEvent addCategoryParams(Map<String, Object> params) {
        // Entries overwrite earlier category values with the same key; a null map throws
        // NullPointerException from putAll.
        this.categoryParams.putAll(params);

        return this;
    }

    public ReportEvent addCategoryParam(String key, Object value) {
        this.categoryParams.put(key, value);
        return this;
    }

    public ReportEvent setCategoryJson(JSONObject json) {
        this.categoryJson = json;
        return this;
    }

    public ReportEvent addMetricParam(String key, Object value) {
        this.metricsParams.put(key, value);
        return this;
    }

    public ReportEvent setMetricsJson(JSONObject json) {
        this.metricsJson = json;
        return this;
    }

    public ReportEvent addExtraParam(String key, Object value) {
        this.extraParams.put(key, value);
        return this;
    }

    public ReportEvent setExtraJson(JSONObject json) {
        this.extraJson = json;
        return this;
    }

    public void report() {
        MonitorManager.getInstance().reportEvent(this);
    }

    public String getEventName() {
        return this.eventName;
    }

    public JSONObject buildCategory() {
        // With a base object the map is written into that same object, so the caller's JSONObject
        // is modified and map entries win over its keys; without one a fresh object is built from
        // the map.
        if (categoryJson != null) {
            return mergeInto(categoryJson, categoryParams);
        } else {
            return new JSONObject(categoryParams);
        }
    }

    public JSONObject buildMetrics() {
        if (metricsJson != null) {
            return mergeInto(metricsJson, metricsParams);
        } else {
            return new JSONObject(metricsParams);
        }
    }
    public JSONObject buildExtra() {
        if (extraJson != null) {
            return mergeInto(extraJson, extraParams);
        } else {
            return new JSONObject(extraParams);
        }
    }

    private JSONObject mergeInto(JSONObject json, Map<String, Object> data) {
        if (json != null) {
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                try {
                    // putOpt skips entries whose value is null, leaving any existing base value in
                    // place; a value JSONObject rejects, such as a NaN double, raises
                    // JSONException, which is printed while the loop continues with the next
                    // entry.
                    json.putOpt(key, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return json;
    }

    /**
     * Used for debug logging; it calls the builders again, which rewrites the same entries into
     * any base objects.
     */
    public JSONObject toJson() {
        Map<String, Object> map = new HashMap<>();
        map.put(GameRecordEvents.EVENT_NAME, eventName);
        map.put(GameRecordEvents.CATEGORY, buildCategory());
        map.put(GameRecordEvents.METRICS, buildMetrics());
        map.put(GameRecordEvents.EXTRA, buildExtra());

        return new JSONObject(map);
    }
}
