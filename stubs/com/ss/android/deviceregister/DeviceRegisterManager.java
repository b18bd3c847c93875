// Stand-in for the AppLog / device-register SDK (com.ss.android.deviceregister): device registration.
// Here the device id is the platform's ANDROID_ID and the install id a random UUID kept in the
// app's preferences; nothing is sent to the register URLs.
package com.ss.android.deviceregister;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DeviceRegisterManager {
    private static final String PREFS = "device_register_stand_in";
    private static final List<a_2> listeners = new CopyOnWriteArrayList<>();
    private static final Bundle customHeaders = new Bundle();
    private static volatile com.ss.android.common.a_2 appContext;
    private static volatile String[] registerUrls = new String[0];
    private static volatile String channel;
    private static volatile boolean inited;
    private static volatile String deviceId;
    private static volatile String installId;

    private DeviceRegisterManager() {
    }

    /** Told when ids arrive or the configuration changes. */
    public interface a_2 {
        void onDeviceRegistrationInfoChanged(String did, String iid);

        void onRemoteConfigUpdate(boolean success, boolean noPreviousDid);

        void onDidLoadLocally(boolean success);
    }

    public static void setAppContext(com.ss.android.common.a_2 context) {
        appContext = context;
    }

    public static void setDeviceRegisterURL(String[] urls) {
        registerUrls = urls == null ? new String[0] : urls;
    }

    public static void setChannel(String value) {
        channel = value;
    }

    public static void addOnDeviceConfigUpdateListener(a_2 listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public static void addCustomerHeaser(Bundle headers) {
        if (headers != null) {
            synchronized (customHeaders) {
                customHeaders.putAll(headers);
            }
        }
    }

    public static boolean hasInit() {
        return inited;
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static String getDeviceIdWithBackup() {
        return deviceId;
    }

    public static String getInstallId() {
        return installId;
    }

    public static boolean isChildMode() {
        return false;
    }

    public static boolean isNewUserMode(Context context) {
        return false;
    }

    /** Puts device_id, install_id and openudid (those known) into map. */
    public static void getSSIDs(Map<String, String> map) {
        if (map == null) {
            return;
        }
        if (!TextUtils.isEmpty(deviceId)) {
            map.put("device_id", deviceId);
            map.put("openudid", deviceId);
        }
        if (!TextUtils.isEmpty(installId)) {
            map.put("install_id", installId);
        }
    }

    /** Resolves the ids and tells the listeners; called by DeviceRegisterInitiator.init. */
    static void start(Context context) {
        Context app = appContext != null && appContext.getContext() != null ? appContext.getContext() : context;
        SharedPreferences prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        installId = prefs.getString("install_id", null);
        if (installId == null) {
            installId = UUID.randomUUID().toString();
            prefs.edit().putString("install_id", installId).apply();
        }
        deviceId = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        inited = true;
        boolean found = !TextUtils.isEmpty(deviceId);
        for (a_2 listener : listeners) {
            listener.onDidLoadLocally(found);
            if (found) {
                listener.onDeviceRegistrationInfoChanged(deviceId, installId);
            }
        }
    }
}
