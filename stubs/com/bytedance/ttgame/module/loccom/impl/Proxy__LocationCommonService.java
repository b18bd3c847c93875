/*
 * Stand-in for the location service (not in this project): asks the location server, at the
 * system property "dragonlite.server.url" (the local server stand-in), for location/ip and answers
 * the Location on the main thread, or a GSDKError (-1 no server, -2 request failed). The sync
 * lookup asks the same on the calling thread; the last location found is kept.
 */
package com.bytedance.ttgame.module.loccom.impl;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.ttgame.base.GSDKError;
import com.bytedance.ttgame.module.loccom.api.ILocationCommonService;
import com.bytedance.ttgame.module.loccom.api.callback.LocationCallback;
import com.bytedance.ttgame.sdk.module.location.model.Location;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class Proxy__LocationCommonService implements ILocationCommonService {
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile Location last;

    @Override
    public Location getLocationInfo(android.content.Context context) {
        return last;
    }

    @Override
    public Location getLocationByIpSync(android.content.Context context) {
        String server = System.getProperty("dragonlite.server.url");
        if (server == null) {
            return null;
        }
        try {
            return fetch(server);
        } catch (Exception e) {
            return null;
        }
    }

    private Location fetch(String server) throws java.io.IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(server + "location/ip").openConnection();
        try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            Location location = new Gson().fromJson(reader, Location.class);
            last = location;
            return location;
        } finally {
            connection.disconnect();
        }
    }

    @Override
    public void getLocationByIp(Application application, LocationCallback callback) {
        String server = System.getProperty("dragonlite.server.url");
        if (server == null) {
            callback.onFailed(new GSDKError(-1, "no location server"));
            return;
        }
        new Thread(() -> {
            try {
                Location location = fetch(server);
                main.post(() -> callback.onSuccess(location));
            } catch (Exception e) {
                main.post(() -> callback.onFailed(new GSDKError(-2, "location request failed", -2, String.valueOf(e), null)));
            }
        }, "LocationByIp").start();
    }
}
