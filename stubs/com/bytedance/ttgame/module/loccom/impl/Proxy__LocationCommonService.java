/*
 * Stand-in for the location service (not in this project): asks the location server, at the
 * system property "dragonlite.server.url" (the local server stand-in), for location/ip and answers
 * the Location on the main thread, or a GSDKError (-1 no server, -2 request failed).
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

    @Override
    public void getLocationByIp(Application application, LocationCallback callback) {
        String server = System.getProperty("dragonlite.server.url");
        if (server == null) {
            callback.onFailed(new GSDKError(-1, "no location server"));
            return;
        }
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(server + "location/ip").openConnection();
                try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                    Location location = new Gson().fromJson(reader, Location.class);
                    main.post(() -> callback.onSuccess(location));
                } finally {
                    connection.disconnect();
                }
            } catch (Exception e) {
                main.post(() -> callback.onFailed(new GSDKError(-2, "location request failed", -2, String.valueOf(e), null)));
            }
        }, "LocationByIp").start();
    }
}
