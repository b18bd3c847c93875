/*
 * Extends IMonitor with one initializer taking a context and string identity values.
 */
package com.bytedance.ttgame.module.screenrecord.lib.common;

import android.content.Context;

public interface IIndieMonitor extends IMonitor {
    void initMonitorSDK(Context context, String region, String platform,
                        String appId, String deviceId, String aid);
}
