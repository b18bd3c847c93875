/*
 * Keeps one integer value per patch id in a concurrent map, so any thread may set or query it. A
 * patch reads as enabled only when its value was set and is above 0; an absent id, 0 or a negative
 * value reads as off.
 */
package com.bytedance.ttgame.record.video.patch;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Switches for device-specific workarounds, set by the host from its settings. */
public final class UlienPatch {
    private static final Map<Integer, Integer> PATCHES = new ConcurrentHashMap<>();

    private UlienPatch() {
    }

    public static void setPatchEnable(int patchId, int value) {
        PATCHES.put(patchId, value);
    }

    public static boolean isPatchEnable(int patchId) {
        Integer value = PATCHES.get(patchId);
        return value != null && value > 0;
    }
}
