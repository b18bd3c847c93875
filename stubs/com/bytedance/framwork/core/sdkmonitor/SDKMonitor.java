// Stand-in for the SDK-monitor library's per-app monitor (the vendor's event reporter, not
// served): events are logged and kept with the common params, nothing is uploaded.
package com.bytedance.framwork.core.sdkmonitor;

import android.util.Log;

import org.json.JSONObject;

import java.util.Map;

public class SDKMonitor {
    /** Hands the monitor the params sent with every event. */
    public interface c {
        Map<String, String> getCommonParams();

        String getSessionId();
    }

    final String appId;
    JSONObject header;
    c paramsProvider;

    SDKMonitor(String appId) {
        this.appId = appId;
    }

    public void monitorEvent(String serviceName, JSONObject category, JSONObject metric, JSONObject extra) {
        Map<String, String> common = paramsProvider == null ? null : paramsProvider.getCommonParams();
        Log.i("SDKMonitor", appId + " " + serviceName + " category=" + category + " metric=" + metric
                + " extra=" + extra + " common=" + common);
    }
}
