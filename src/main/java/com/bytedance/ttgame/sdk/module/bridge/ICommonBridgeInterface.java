package com.bytedance.ttgame.sdk.module.bridge;

import android.app.Activity;
import android.content.Intent;

import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.main.internal.lifecycle.ILifecycleService;
import com.bytedance.ttgame.module.rn.api.IRNEngineService;

import java.util.HashMap;

/**
 * A native module the RN side calls by {@link #getName()}: the engine hands each call to
 * {@link #onBridgeCalled}; {@link #sendMessage} sends an event back to the JS side.
 */
public abstract class ICommonBridgeInterface {

    public abstract String getName();

    public abstract void onBridgeCalled(String method, HashMap params, IResultCallback callback);

    public abstract boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    /** The game's current activity, or null. */
    protected Activity getCurrentActivity() {
        ILifecycleService lifecycle = ModuleManager.INSTANCE.getService(ILifecycleService.class);
        return lifecycle == null || lifecycle.getMainActivity() == null ? null : lifecycle.getMainActivity().get();
    }

    /** Sends an event with its data to the JS side through the RN engine. */
    protected void sendMessage(String event, HashMap data) {
        IRNEngineService engine = ModuleManager.INSTANCE.getService(IRNEngineService.class);
        if (engine != null) {
            engine.sendEvent(event, data);
        }
    }
}
