package com.bytedance.game.showmaker.api.core.lib;

import org.json.JSONObject;

/** Performance monitor the host injects; MonitorReporter hands it the events it may report. */
public interface IMakerSlardar {
    void init();

    void monitorEvent(String serviceName, JSONObject category, JSONObject metric, JSONObject extra);
}
