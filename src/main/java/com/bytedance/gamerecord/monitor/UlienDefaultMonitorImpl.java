/*
 * Sends telemetry over HTTP. init builds the JSON header from the caller's parameters plus the
 * device and app IDs, and picks the URL list. Each log or event is then wrapped with that header
 * into one JSON body and handed to a background thread. That thread posts the body to the URLs in
 * order and stops at the first 2xx answer. The static report URLs are shared by all instances and
 * read only when init runs.
 */
package com.bytedance.gamerecord.monitor;

import android.content.Context;
import android.util.Log;

import com.bytedance.gamerecord.ulien.utils.IMonitor;
import com.bytedance.ttgame.record.R;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The recorder's own monitor: each log and event is posted as JSON, with the init parameters, to
 * the report URLs in turn until one takes it. Without URLs set by the host, the reports go to the
 * monitor domains of the record module's resources.
 */
public class UlienDefaultMonitorImpl implements IMonitor {
    private static final String TAG = "UlienDefaultMonitorImpl";
    private static List<String> configUrls = new ArrayList<>();
    private static List<String> reportUrls = new ArrayList<>();

    /**
     * A single thread, so reports go out one at a time in the order they were queued.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Filled only by init. Before init it is empty, so send queues a task that posts nowhere.
     */
    private final List<String> urls = new ArrayList<>();
    private JSONObject header = new JSONObject();

    /** Where the host keeps the monitor's sampling settings; this monitor reports every event. */
    public static void setMonitorConfigUrl(List<String> urls) {
        configUrls = new ArrayList<>(urls);
    }

    /**
     * Copies the list. Monitors already initialized keep their old URLs until init runs again.
     */
    public static void setMonitorReportUrl(List<String> urls) {
        reportUrls = new ArrayList<>(urls);
    }

    @Override
    public void init(Context context, String deviceId, String appId, Map<String, Object> params) {
        header = new JSONObject(params);
        try {
            // These are put after params is copied, so these two keys override any entries of the
            // same name in params.
            header.put("device_id", deviceId).put("aid", appId);
        } catch (Exception ignored) {
        }
        urls.clear();
        urls.addAll(reportUrls);
        if (urls.isEmpty()) {
            for (int domain : new int[]{R.string.ulien_monitor_impl_domain_cn, R.string.ulien_monitor_impl_domain_sg,
                    R.string.ulien_monitor_impl_domain_us}) {
                urls.add("https://" + context.getString(domain) + "/monitor/collect/");
            }
        }
    }

    @Override
    public void monitorCommonLog(String serviceName, JSONObject log) {
        send(serviceName, "log", log, null, null);
    }

    @Override
    public void monitorEvent(String serviceName, JSONObject category, JSONObject metrics, JSONObject extra) {
        send(serviceName, "category", category, metrics, extra);
    }

    private void send(String serviceName, String key, JSONObject first, JSONObject metrics, JSONObject extra) {
        final byte[] body;
        try {
            // org.json drops a key whose value is null, so a common log carries no metric or extra
            // field.
            body = new JSONObject().put("header", header).put("service", serviceName).put(key, first)
                    .put("metric", metrics).put("extra", extra).toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            return;
        }
        // Copied so that a later init which clears urls cannot change a report already queued.
        final List<String> targets = new ArrayList<>(urls);
        executor.execute(() -> {
            for (String url : targets) {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body);
                    }
                    int code = connection.getResponseCode();
                    connection.disconnect();
                    // Any 2xx ends the task. Other codes and exceptions fall through to the next
                    // URL, and after the last one the report is dropped.
                    if (code / 100 == 2) {
                        return;
                    }
                } catch (Exception e) {
                    Log.w(TAG, "report to " + url + " failed: " + e.getMessage());
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }
}
