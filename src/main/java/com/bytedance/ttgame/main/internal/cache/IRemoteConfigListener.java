package com.bytedance.ttgame.main.internal.cache;

/** Told when a cached remote setting was updated. */
public interface IRemoteConfigListener {
    void onUpdate();
}
