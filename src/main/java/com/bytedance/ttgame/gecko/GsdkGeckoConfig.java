package com.bytedance.ttgame.gecko;

import android.content.Context;

import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.main.internal.IMainInternalService;
import com.bytedance.ttgame.main.internal.SdkConfig;

import java.io.File;

/** Where the Gecko offline resources live and the access key they are filed under. */
public class GsdkGeckoConfig {

    /** The root the Gecko packages are unpacked to: files/bundles. */
    public static String offlineRootDir(Context context) {
        return new File(context.getFilesDir(), "bundles").getAbsolutePath();
    }

    /** The access key of the configured Gecko deployment, "" when none is configured. */
    public static String getGeckoAdAccessKey() {
        IMainInternalService service = ModuleManager.INSTANCE.getService(IMainInternalService.class);
        SdkConfig config = service == null ? null : service.getSdkConfig();
        return config == null || config.geckoAccessKey == null ? "" : config.geckoAccessKey;
    }
}
