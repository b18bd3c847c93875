/*
 * Stand-in for the SDK core's main internal service (its module is not in this project): the app
 * context, the SDK configuration kept in the preferences file "gsdk_config" (app_id, channel,
 * channel_op, gecko_access_key, sandbox) and monitor events written to the log.
 */
package com.bytedance.ttgame.main.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.bytedance.ttgame.library.module_manager.ModuleManager;

import org.json.JSONObject;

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
        return config;
    }
}
