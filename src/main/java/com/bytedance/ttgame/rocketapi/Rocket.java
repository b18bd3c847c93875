package com.bytedance.ttgame.rocketapi;

import android.content.Intent;
import android.util.Log;

import com.bytedance.ttgame.library.module_manager.ModuleManager;

/** The game-facing facade: hands out the SDK's components and takes the host's activity results. */
public class Rocket {
    private static final String TAG = "Rocket";
    private static final Rocket INSTANCE = new Rocket();

    public static Rocket getInstance() {
        return INSTANCE;
    }

    /** The component registered for {@code type}, or null when the build holds none. */
    public <T> T getComponent(Class<T> type) {
        return ModuleManager.INSTANCE.getPublicService(type);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
    }
}
