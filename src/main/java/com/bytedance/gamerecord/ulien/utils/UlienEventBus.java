package com.bytedance.gamerecord.ulien.utils;

/** The recorder's event bus under the name the capture code uses: the same bus as {@link EventBus}. */
public final class UlienEventBus {
    private UlienEventBus() {
    }

    public static EventBus getInstance() {
        return EventBus.getInstance();
    }
}
