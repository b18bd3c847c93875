/*
 * Stand-in for the SDK core's internal service (not in this project): game id from the
 * "gsdk_config" preferences, a device id made once and kept there, the main service's SDK
 * configuration, and event logs written to the Android log. Monitor events and misc logs are
 * written to the Android log too; debug is the "debug" flag of "gsdk_config".
 */
package com.bytedance.ttgame.core.coreservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.main.internal.ICoreInternalService;
import com.bytedance.ttgame.main.internal.IMainInternalService;
import com.bytedance.ttgame.main.internal.Proxy__MainInternalService;
import com.bytedance.ttgame.main.internal.SdkConfig;

import org.json.JSONObject;

import java.util.UUID;

public class Proxy__CoreInternalService implements ICoreInternalService {

    private static SharedPreferences prefs() {
        return ModuleManager.INSTANCE.getAppContext().getSharedPreferences(Proxy__MainInternalService.CONFIG_FILE, Context.MODE_PRIVATE);
    }

    @Override
    public String getGameId() {
        return prefs().getString("game_id", "");
    }

    @Override
    public synchronized String getDeviceId() {
        String id = prefs().getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs().edit().putString("device_id", id).apply();
        }
        return id;
    }

    @Override
    public SdkConfig getSdkConfig() {
        return ModuleManager.INSTANCE.getService(IMainInternalService.class).getSdkConfig();
    }

    @Override
    public void sendLog(boolean isImmediately, String eventName, JSONObject params) {
        Log.i("GSDKEvent", eventName + " " + params);
    }

    @Override
    public void monitorEvent(String serviceName, JSONObject category, JSONObject metric, JSONObject extra) {
        Log.i("GSDKMonitor", serviceName + " category=" + category + " metric=" + metric + " extra=" + extra);
    }

    @Override
    public void recordMiscLog(Context context, String eventName, JSONObject params) {
        Log.i("GSDKEvent", "misc " + eventName + " " + params);
    }

    @Override
    public boolean isDebug() {
        return prefs().getBoolean("debug", false);
    }
}
