// Stand-in for the SDK-monitor library's set-up entry points (not served): keeps each app's
// config and report URLs and hands out one SDKMonitor per app id.
package com.bytedance.framwork.core.sdkmonitor;

import android.content.Context;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SDKMonitorUtils {
    private static final Map<String, SDKMonitor> monitors = new ConcurrentHashMap<>();
    private static final Map<String, List<String>> configUrls = new ConcurrentHashMap<>();
    private static final Map<String, List<String>> reportUrls = new ConcurrentHashMap<>();

    public static void setConfigUrl(String appId, List<String> urls) {
        configUrls.put(appId, urls);
    }

    public static void setDefaultReportUrl(String appId, List<String> urls) {
        reportUrls.put(appId, urls);
    }

    public static void initMonitor(Context context, String appId, JSONObject header, SDKMonitor.c provider) {
        SDKMonitor monitor = getInstance(appId);
        monitor.header = header;
        monitor.paramsProvider = provider;
    }

    public static SDKMonitor getInstance(String appId) {
        return monitors.computeIfAbsent(appId, SDKMonitor::new);
    }
}
