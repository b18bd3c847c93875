package com.bytedance.ttgame.module.loccom.api;

import android.app.Application;

import com.bytedance.ttgame.framework.module.spi.IModuleApi;
import com.bytedance.ttgame.sdk.module.location.model.Location;
import com.bytedance.ttgame.module.loccom.api.callback.LocationCallback;

public interface ILocationCommonService extends IModuleApi {
    /** Looks up the device's location from its IP; answers a Location on the callback. */
    void getLocationByIp(Application application, LocationCallback callback);

    /** The location found last, or null before any. */
    Location getLocationInfo(android.content.Context context);

    /** Looks up the location from the IP on the calling thread; null when that fails. */
    Location getLocationByIpSync(android.content.Context context);
}
