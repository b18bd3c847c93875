/*
 * Stand-in for the React Native engine's utility service (not in this project): bundles under
 * files/bundles, the key-value config kept in the preferences file "rn_kv_config", identity and
 * common parameters from the SDK services, monitor events to the SDK monitor.
 */
package com.bytedance.ttgame.module.rn;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.main.internal.IGameSdkConfigService;
import com.bytedance.ttgame.main.internal.sdkmonitor.ISdkMonitorLogService;
import com.bytedance.ttgame.module.rn.api.IGumihoService;
import com.bytedance.ttgame.module.rn.api.IRUService;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class Proxy__RUService implements IRUService {

    private static Context context() {
        return ModuleManager.INSTANCE.getAppContext();
    }

    @Override
    public String bundlePrePath() {
        return new File(context().getFilesDir(), "bundles").getAbsolutePath();
    }

    @Override
    public JSONObject getKvConfig() {
        SharedPreferences prefs = context().getSharedPreferences("rn_kv_config", Context.MODE_PRIVATE);
        JSONObject json = new JSONObject();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            try {
                json.put(entry.getKey(), entry.getValue());
            } catch (Exception e) {
                // left out
            }
        }
        return json;
    }

    @Override
    public String getAccessToken() {
        return ModuleManager.INSTANCE.getService(IGameSdkConfigService.class).getAccessToken();
    }

    @Override
    public String getUniqueId() {
        return ModuleManager.INSTANCE.getService(IGameSdkConfigService.class).getUniqueId();
    }

    @Override
    public HashMap<String, String> getCommonParams() {
        return ModuleManager.INSTANCE.getService(IGumihoService.class).getCommonParams();
    }

    @Override
    public void monitorEvent(String name, JSONObject category, JSONObject metric, JSONObject extra) {
        ModuleManager.INSTANCE.getService(ISdkMonitorLogService.class).monitorEvent(name, category, metric, extra);
    }
}
