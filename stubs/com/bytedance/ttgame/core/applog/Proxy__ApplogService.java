/* Stand-in for the SDK core's event log service (AppLog, not in this project): its common parameters. */
package com.bytedance.ttgame.core.applog;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.main.internal.ICoreInternalService;
import com.bytedance.ttgame.main.internal.SdkConfig;
import com.bytedance.ttgame.main.internal.applog.IAppLogService;

import java.util.HashMap;

public class Proxy__ApplogService implements IAppLogService {

    @Override
    public void putCommonParams(HashMap<String, String> params, boolean isApi) {
        Context context = ModuleManager.INSTANCE.getAppContext();
        ICoreInternalService core = ModuleManager.INSTANCE.getService(ICoreInternalService.class);
        SdkConfig config = core.getSdkConfig();
        params.put("device_id", core.getDeviceId());
        params.put("aid", config == null ? "" : config.appId);
        params.put("channel", config == null ? "" : config.channel);
        params.put("os", "android");
        params.put("os_version", Build.VERSION.RELEASE);
        params.put("device_model", Build.MODEL);
        try {
            params.put("app_version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            params.put("app_version", "");
        }
    }
}
