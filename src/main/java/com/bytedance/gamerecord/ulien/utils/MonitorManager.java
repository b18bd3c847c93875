/*
 * Holds the process-wide monitoring configuration and forwards MonitorEvent and ReportEvent data
 * to one or more registered IMonitor backends. init builds the init and common parameters and
 * initializes any monitor already registered; addMonitor initializes monitors added after init, so
 * registration and init may come in either order. Each report call merges commonParams into the
 * event and hands the resulting JSON to the monitor, and does nothing when no monitor is
 * registered.
 */
package com.bytedance.gamerecord.ulien.utils;

import android.content.Context;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class MonitorManager {

    private static final String TAG = "MonitorManager";

    private static final String DEFAULT_HOST_AID = "YOUR_HOST_AID";

    private static final String MONITOR_APP_ID = "YOUR_MONITOR_APP_ID";

    private static final String COMMON_LOG_EVENT = "ulien_sdk_common_log";

    private Context context;
    private IMonitor monitor;

    private String deviceId;

    private Map<String, Object> initParams;

    private Map<String, Object> commonParams = new HashMap<>();

    private boolean initialized = false;

    public static MonitorManager getInstance() {
        return Holder.instance;
    }

    static class Holder {
        static MonitorManager instance = new MonitorManager();
    }

    public void init(Context context, String deviceId, String versionCode, String versionName, JSONObject json) {
        // Keeps the application context, so a monitor added later is initialized with a context
        // that outlives the caller's component.
        this.context = context.getApplicationContext();
        this.deviceId = deviceId;

        initParams = new HashMap<>();
        initParams.put("device_id", deviceId);
        initParams.put(GameRecordEvents.SDK_VERSION_CODE, versionCode);
        initParams.put(GameRecordEvents.SDK_VERSION_NAME, versionName);

        // Keys from the JSON argument are copied after the fixed entries, so a JSON key such as
        // device_id or sdk_version_code replaces the value set above.
        if (json != null) {
            Iterator<String> it = json.keys();

            while (it.hasNext()) {
                String k = it.next();
                Object v = json.opt(k);
                initParams.put(k, v);
            }
        }

        Object hostAidObj = initParams.get("host_aid");
        // A missing host_aid, or one given as an empty string, is replaced by the default
        // constant.
        if (hostAidObj == null || "".equals(hostAidObj)) {
            initParams.put("host_aid", DEFAULT_HOST_AID);
        }

        // Must follow the initParams build, since fillCommonParams copies the version and
        // report_tag values out of it; a report_tag set earlier through setReportTag is
        // overwritten by the initParams value, which is null when absent.
        fillCommonParams(context);

        if (monitor != null) {
            monitor.init(context, deviceId, MONITOR_APP_ID, initParams);
        }
        // Set last, after any existing monitor is initialized, so addMonitor can tell whether it
        // must initialize newly added monitors itself.
        initialized = true;
    }

    private void ensureCommonParams() {
        if (commonParams == null) {
            commonParams = new HashMap<>();
        }
    }

    private void fillCommonParams(Context context) {
        String pkgName = context.getPackageName();
        ensureCommonParams();
        commonParams.put(GameRecordEvents.PKG_NAME, pkgName);
        commonParams.put(GameRecordEvents.COMMIT_INFO, "HEAD-0629fe9-dirty");
        if (initParams != null) {
            commonParams.put(GameRecordEvents.SDK_VERSION_CODE, initParams.get(GameRecordEvents.SDK_VERSION_CODE));
            commonParams.put(GameRecordEvents.SDK_VERSION_NAME, initParams.get(GameRecordEvents.SDK_VERSION_NAME));
            commonParams.put(GameRecordEvents.REPORT_TAG, initParams.get(GameRecordEvents.REPORT_TAG));
        }

    }

    public void setStartCount(int startCount) {
        ensureCommonParams();
        commonParams.put(GameRecordEvents.START_COUNT, startCount);
    }

    public void setReportTag(String reportTag) {
        ensureCommonParams();
        commonParams.put(GameRecordEvents.REPORT_TAG, reportTag);
    }

    public void putCommonParam(String key, Object value) {
        ensureCommonParams();
        commonParams.put(key, value);
    }

    public void reportCommonLog(MonitorEvent logEvent) {
        if (monitor == null || logEvent == null) {
            return;
        }

        // Common values overwrite any event param with the same key; for an event wrapped from
        // JSON the merged values never reach toJson, which returns the stored object.
        logEvent.putAll(commonParams);

        if (Logger.isEnabled()) {
            Logger.debugTagged(TAG, "commonLog" + "\n" + logEvent.toJson().toString());
        }
        monitor.monitorCommonLog(COMMON_LOG_EVENT, logEvent.toJson());

    }

    public void reportEvent(ReportEvent event) {
        if (monitor != null) {
            // Common parameters go into the category section of the report, overwriting category
            // entries with the same key.
            event.addCategoryParams(commonParams);
            if (Logger.isEnabled()) {
                Logger.debugTagged(TAG, event.getEventName() + "\n" + event.toJson().toString());
            }
            monitor.monitorEvent(event.getEventName(), event.buildCategory(), event.buildMetrics(), event.buildExtra());
        }
    }

    /**
     * Uses the same fan-out scheme as Logger.addSink. If init has already run, only the newly
     * added monitor is initialised here with the stored parameters.
     */
    public void addMonitor(IMonitor monitor) {
        synchronized (this) {
            if (this.monitor == null) {
                this.monitor = monitor;
            } else {
                // Same scheme as Logger.addSink: the first monitor is kept directly, and the
                // second triggers wrapping both into an AsyncMonitor.
                if (!(this.monitor instanceof AsyncMonitor)) {
                    AsyncMonitor newSink = new AsyncMonitor();
                    newSink.add(this.monitor);
                    this.monitor = newSink;
                }
                ((AsyncMonitor) this.monitor).add(monitor);
            }

            // Uses the context, device id and initParams that init stored; before init this is
            // skipped, and init later reaches the monitor through the field or wrapper.
            if (initialized) {
                monitor.init(context, deviceId, MONITOR_APP_ID, initParams);
            }
        }
    }

    public void removeMonitor(IMonitor monitor) {
        synchronized (this) {
            // Removing the lone monitor clears the field; removing from the wrapper never unwraps
            // it, so an emptied wrapper swallows reports.
            if (this.monitor == monitor) {
                this.monitor = null;
            } else if (this.monitor instanceof AsyncMonitor) {
                ((AsyncMonitor) this.monitor).remove(monitor);
            }
        }
    }

    /**
     * Forwards every call to each registered monitor in turn on the caller's thread, iterating
     * ListenerSet's current snapshot.
     */
    private static class AsyncMonitor extends ListenerSet<IMonitor> implements IMonitor {

        @Override
        public void init(Context context, String deviceId, String appId, Map<String, Object> params) {
            forEach(m -> dispatchInit(context, deviceId, appId, params, m));
        }

        private static void dispatchInit(Context context, String deviceId, String appId, Map<String, Object> params,
                                         IMonitor m) {
            m.init(context, deviceId, appId, params);
        }

        @Override
        public void monitorCommonLog(String serviceName, JSONObject log) {
            forEach(m -> dispatchCommonLog(serviceName, log, m));
        }

        private static void dispatchCommonLog(String serviceName, JSONObject log, IMonitor m) {
            m.monitorCommonLog(serviceName, log);
        }

        @Override
        public void monitorEvent(String serviceName, JSONObject category, JSONObject metrics, JSONObject extra) {
            forEach(monitor -> dispatchMonitorEvent(serviceName, category, metrics, extra, monitor));
        }

        private static void dispatchMonitorEvent(String serviceName, JSONObject category, JSONObject metrics, JSONObject extra, IMonitor monitor) {
            monitor.monitorEvent(serviceName, category, metrics, extra);
        }
    }
}
