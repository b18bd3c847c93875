package com.bytedance.ttgame.main.internal.lifecycle;

import android.app.Activity;

import com.bytedance.ttgame.framework.module.spi.IModuleApi;

import java.lang.ref.WeakReference;

public interface ILifecycleService extends IModuleApi {
    /** The game's current foreground activity (the reference may hold null). */
    WeakReference<Activity> getMainActivity();
}
