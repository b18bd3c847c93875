/* Stand-in for the SDK monitor service (not in this project): writes monitor events to the Android log. */
package com.bytedance.ttgame.core.sdkmonitor;

import android.util.Log;

import com.bytedance.ttgame.main.internal.sdkmonitor.ISdkMonitorLogService;

import org.json.JSONObject;

public class Proxy__SdkMonitorLogService implements ISdkMonitorLogService {
    @Override
    public void monitorEvent(String name, JSONObject category, JSONObject metric, JSONObject extra) {
        Log.i("SdkMonitor", name + " category=" + category + " metric=" + metric + " extra=" + extra);
    }
}
