/*
 * Stand-in for the SDK core's game configuration service (not in this project): the signed-in
 * user's token, ids and region as the account module leaves them in the preferences file
 * "gsdk_user", and the SDK versions from "gsdk_config".
 */
package com.bytedance.ttgame.core.gamesdkconfig;

import android.content.Context;

import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.main.internal.IGameSdkConfigService;
import com.bytedance.ttgame.main.internal.Proxy__MainInternalService;

public class Proxy__GameSdkConfigService implements IGameSdkConfigService {
    public static final String USER_FILE = "gsdk_user";

    private static String user(String key) {
        return ModuleManager.INSTANCE.getAppContext().getSharedPreferences(USER_FILE, Context.MODE_PRIVATE).getString(key, "");
    }

    private static String config(String key) {
        return ModuleManager.INSTANCE.getAppContext()
                .getSharedPreferences(Proxy__MainInternalService.CONFIG_FILE, Context.MODE_PRIVATE).getString(key, "");
    }

    @Override public String getAccessToken() { return user("access_token"); }
    @Override public String getUniqueId() { return user("unique_id"); }
    @Override public String getServerId() { return user("server_id"); }
    @Override public String getRoleId() { return user("role_id"); }
    @Override public String getStoreRegion() { return user("store_region"); }
    @Override public String getSdkVersion() { return config("sdk_version"); }
    @Override public String getGlobalSdkVersion() { return config("global_sdk_version"); }
}
