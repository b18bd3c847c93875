/*
 * Keeps the application context and SDK config given at init for subclasses to use. It then looks
 * up the RN engine through ModuleManager and registers five bridge modules with it. appContext and
 * sdkConfig stay null until onInit runs.
 */
package com.bytedance.ttgame.module.rn;

import android.content.Context;
import android.util.Log;

import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.main.internal.SdkConfig;
import com.bytedance.ttgame.module.rn.api.IRNEngineService;
import com.bytedance.ttgame.module.rn.api.IRNService;

import gsdk.impl.rn.DEFAULT.MediaSelectBridge;
import gsdk.impl.rn.DEFAULT.RnGumihoBridgeModule;
import gsdk.impl.rn.DEFAULT.RnLogBridgeModule;
import gsdk.impl.rn.DEFAULT.RnToastBridgeModule;
import gsdk.impl.rn.DEFAULT.UploadBridge;

/**
 * The rn module's service. The RN engine implements the pages; {@link #onInit}, run by the
 * module's boot task, registers this module's native modules with the engine.
 */
public abstract class RNService implements IRNService {
    private static final String TAG = "RNService";

    protected Context appContext;
    protected SdkConfig sdkConfig;

    public void onInit(Context context, SdkConfig config) {
        appContext = context;
        sdkConfig = config;
        IRNEngineService engine = ModuleManager.INSTANCE.getService(IRNEngineService.class);
        // Without an engine, the context and config are still kept, but no bridge is registered;
        // onInit would have to run again to register them.
        if (engine == null) {
            Log.w(TAG, "no RN engine: native modules not registered");
            return;
        }
        // The bridges are registered in the order of these lines. Each onInit call creates and
        // registers new bridge instances.
        engine.registerRNAPI(new RnGumihoBridgeModule());
        engine.registerRNAPI(new RnLogBridgeModule());
        engine.registerRNAPI(new RnToastBridgeModule());
        engine.registerRNAPI(new UploadBridge());
        engine.registerRNAPI(new MediaSelectBridge());
    }
}
