package com.bytedance.ttgame.module.share.api.utils;

import android.content.Context;

import com.bytedance.ttgame.library.module_manager.ModuleManager;

/** The share channels' client keys, as the game's share configuration stores them. */
public class ShareKeyManager {
    public static final String FILE = "gsdk_share_keys";

    /** The TikTok open platform client key; "" when not configured. */
    public static String getTTKey() {
        return ModuleManager.INSTANCE.getAppContext()
                .getSharedPreferences(FILE, Context.MODE_PRIVATE).getString("tiktok", "");
    }
}
