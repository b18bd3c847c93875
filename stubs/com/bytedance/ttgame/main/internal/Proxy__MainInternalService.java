/*
 * Stand-in for the SDK core's main internal service (its module is not in this project): the app
 * context, the SDK configuration kept in the preferences file "gsdk_config" (app_id, channel,
 * channel_op, gecko_access_key, sandbox, server_region, raw_config as JSON text) and monitor events written to the log; shared executors;
 * the channel config, whose "pay" hosts come from the setting "dragonlite.server.url" (the local
 * server stand-in; its "sandbox/" path for the sandbox); without the setting it has no "pay" section.
 * The pango link channel is the configured channel; the device id is the platform's ANDROID_ID.
 */
package com.bytedance.ttgame.main.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import com.bytedance.ttgame.library.module_manager.ModuleManager;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Proxy__MainInternalService implements IMainInternalService {
    public static final String CONFIG_FILE = "gsdk_config";

    @Override
    public void monitorEvent(String name, JSONObject category, JSONObject metric, JSONObject extra) {
        Log.i("GSDKMonitor", name + " category=" + category + " metric=" + metric + " extra=" + extra);
    }

    @Override
    public Context getAppContext() {
        return ModuleManager.INSTANCE.getAppContext();
    }

    @Override
    public SdkConfig getSdkConfig() {
        Context context = getAppContext();
        if (context == null) {
            return null;
        }
        SharedPreferences prefs = context.getSharedPreferences(CONFIG_FILE, Context.MODE_PRIVATE);
        SdkConfig config = new SdkConfig();
        config.appId = prefs.getString("app_id", "");
        config.channel = prefs.getString("channel", "");
        config.channelOp = prefs.getString("channel_op", "");
        config.geckoAccessKey = prefs.getString("gecko_access_key", "");
        config.mIsSandBox = prefs.getBoolean("sandbox", false);
        config.serverRegion = prefs.getInt("server_region", 0);
        try {
            config.rawConfig = new JSONObject(prefs.getString("raw_config", "{}"));
        } catch (org.json.JSONException e) {
            Log.w("GSDKConfig", "raw_config is not JSON: " + e);
        }
        return config;
    }

    private final Map<Integer, ExecutorService> executors = new ConcurrentHashMap<>();

    @Override
    public ExecutorService getExecutor(int type) {
        return executors.computeIfAbsent(type, t -> Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "gsdk-executor-" + t);
            thread.setDaemon(true);
            return thread;
        }));
    }

    @Override
    public Map<String, Object> getChannelConfig() {
        Map<String, Object> config = new HashMap<>();
        String server = System.getProperty("dragonlite.server.url");
        if (server != null) {
            Map<String, Object> pay = new HashMap<>();
            pay.put("httpsBaseUrl", server);
            pay.put("httpsSandBoxUrl", server + "sandbox/");
            config.put("pay", pay);
        }
        return config;
    }

    @Override
    public String getPangoLinkChannel(Context context) {
        SdkConfig config = getSdkConfig();
        return config == null ? null : config.channel;
    }

    @Override
    public String getDeviceId() {
        Context context = getAppContext();
        return context == null ? null : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
