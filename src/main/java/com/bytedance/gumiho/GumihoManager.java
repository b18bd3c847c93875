/*
 * Forwards calls to a host-supplied GumihoExtendCallback and stores a GumihoLogger, both in static
 * fields, so setting either through one instance affects every instance. Each forwarding method
 * first checks for a callback and, when there is none, returns a fixed fallback: null, false, an
 * empty string, 1 for bundle mode, -1 for isEmulator, or a new empty map or Bundle. The methods
 * that return nothing simply do nothing without a callback. newInstance makes a fresh object only
 * while no callback is registered. After setExtendCallBack, it returns the last object it created.
 */
package com.bytedance.gumiho;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.bytedance.ttgame.rn.network.NetworkResponse;

public class GumihoManager {

    /**
     * Written and read only through setLogger and getLogger; no method in this class logs through
     * it.
     */
    private static GumihoLogger logger;
    /**
     * Null until setExtendCallBack runs; every forwarding method tests it before calling through.
     */
    private static GumihoExtendCallback extendCallback;
    /**
     * Updated only by newInstance, and only while extendCallback is null.
     */
    private static GumihoManager instance = null;
    /**
     * Receives a tag and a message at info, error and debug levels.
     */
    public interface GumihoLogger {
        void i(String tag, String str);
        void e(String tag, String str);
        void d(String tag, String str);
    }

    /**
     * Host-side services this class forwards to: update checks, prefetching, network requests,
     * encryption, monitor reports, device and app info, bundle settings, and messages to the game.
     */
    public interface GumihoExtendCallback {
        void checkupdate(boolean b, boolean b2);

        void preFetchData(int i, String s);

        void preFetchImage(int i, String s);

        String getClipboardText();

        <T> NetworkResponse requestNetwork(boolean ischeckBOE, boolean z2, String str, Map<String, Object> map, Map<String, String> map2, Map<String, Object> map3, Class<T> cls, Object obj, Map<String, String> map4, String str2, boolean isPostJSON, boolean forceJson);

        Map<String, Object> getCommonParams();

        String getGumihoHost();

        String encrypt(String abc);

        void reportMonitor(String str, JSONObject jSONObject, JSONObject jSONObject2,
                           JSONObject jSONObject3);

        String getAppID();

        String getSDKVersion();

        String getGlobalVersion();

        String getGumihoVersion();

        Context getAppContext();

        String getRegexpRule(String regexp);

        void setRegexpRule(String str, String str2);

        Bundle getCommonDeviceInfo();

        boolean isRNSupported();

        int isEmulator();

        boolean isCnFlavor();

        int getBundleMode();

        void setBundleMode(int i);

        boolean jsFileExits(String str);

        void appOpenMarketUrl(Activity activity, String str, String str2);

        void setDeviceLevel(String str);

        void startSync();

        void setResizeMode(boolean z);

        void setFreshMode(boolean z);

        void updateLocalBundleVersion(LocalBundleVersion localBundleVersion);

        void setCommonPackage(String str);

        void setPrelodPackage(ArrayList<String> arrayList);

        void sendMessageToGame(String str, Map map, String str2);

        Context getApplicatonContext();
    }

    /**
     * The field is static, so the logger is shared by all instances.
     */
    public void setLogger(GumihoLogger gumihoLogger) {
        GumihoManager.logger = gumihoLogger;
    }

    public GumihoLogger getLogger() {
        return logger;
    }

    /**
     * Besides enabling forwarding, this stops newInstance from creating new objects. Passing null
     * turns forwarding off again.
     */
    public void setExtendCallBack(GumihoExtendCallback gumihoExtendCallback) {
        GumihoManager.extendCallback = gumihoExtendCallback;
    }

    /**
     * Traced: call newInstance with no callback and it returns new object A. Call
     * A.setExtendCallBack(cb), then newInstance again, and it returns A. Before any callback is
     * set, every call replaces the stored instance.
     */
    public static GumihoManager newInstance() {
        if (extendCallback == null) {
            instance = new GumihoManager();
        }
        return instance;
    }

    public void checkupdate(boolean z, boolean z2) {
        if (extendCallback != null) {
            extendCallback.checkupdate(z, z2);
        }
    }

    public void startSync() {
        if (extendCallback != null) {
            extendCallback.startSync();
        }
    }

    public int getBundleMode() {
        if (extendCallback != null) {
            return extendCallback.getBundleMode();
        }
        // Mode 1 is reported when no host is attached.
        return 1;
    }

    public boolean jsFileExits(String str) {
        if (extendCallback != null) {
            return extendCallback.jsFileExits(str);
        }
        return false;
    }

    public void appOpenMarketUrl(Activity activity, String appPackageName, String govMarketUrl) {
        if (extendCallback != null) {
            extendCallback.appOpenMarketUrl(activity, appPackageName, govMarketUrl);
        }
    }

    public void preFetchData(int i, String str) {
        if (extendCallback != null) {
            extendCallback.preFetchData(i, str);
        }
    }

    public void preFetchImage(int i, String str) {
        if (extendCallback != null) {
            extendCallback.preFetchImage(i, str);
        }
    }

    public String getClipboardText() {
        if (extendCallback != null) {
            return extendCallback.getClipboardText();
        }
        // Without a callback this gives null, as getRegexpRule, getGumihoHost, encrypt and the two
        // context getters do, so callers must check for null.
        return null;
    }

    public void updateLocalBundleVersion(LocalBundleVersion localBundleVersion) {
        if (extendCallback != null) {
            extendCallback.updateLocalBundleVersion(localBundleVersion);
        }
    }

    public void setPrelodPackage(ArrayList<String> list) {
        if (extendCallback != null) {
            extendCallback.setPrelodPackage(list);
        }
    }

    public void setCommonPackage(String str) {
        if (extendCallback != null) {
            extendCallback.setCommonPackage(str);
        }
    }

    public Context getApplicatonContext() {
        if (extendCallback != null) {
            return extendCallback.getApplicatonContext();
        }
        return null;
    }

    public void setDeviceLevel(String str) {
        if (extendCallback != null) {
            extendCallback.setDeviceLevel(str);
        }
    }

    public void setResizeMode(boolean z) {
        if (extendCallback != null) {
            extendCallback.setResizeMode(z);
        }
    }

    public void sendMessageToGame(String str, Map map, String str2) {
        if (extendCallback != null) {
            extendCallback.sendMessageToGame(str, map, str2);
        }
    }

    public void setFreshMode(boolean z) {
        if (extendCallback != null) {
            extendCallback.setFreshMode(z);
        }
    }

    public String getGumihoVersion() {
        if (extendCallback != null) {
            return extendCallback.getGumihoVersion();
        }
        // Version and app ID getters fall back to an empty string rather than null.
        return "";
    }

    public boolean isRNSupported() {
        if (extendCallback != null) {
            return extendCallback.isRNSupported();
        }
        return false;
    }

    public String getRegexpRule(String str) {
        if (extendCallback != null) {
            return extendCallback.getRegexpRule(str);
        }
        return null;
    }

    public void setBundleMode(int i) {
        if (extendCallback != null) {
            extendCallback.setBundleMode(i);
        }
    }

    public void setRegexpRule(String str, String str2) {
        if (extendCallback != null) {
            extendCallback.setRegexpRule(str, str2);
        }
    }

    public <T> NetworkResponse requestNetwork(boolean ischeckBOE, boolean z2, String str, Map<String, Object> map, Map<String, String> map2, Map<String, Object> map3, Class<T> cls, Object obj, Map<String, String> map4, String str2, boolean isPostJSON, boolean forceJson) {
        if (extendCallback != null) {
            // Passes all twelve arguments through in the same order. Without a callback the result
            // is null, so callers must check it before reading the response.
            return extendCallback.requestNetwork(ischeckBOE, z2, str, map, map2, map3, cls, obj, map4, str2, isPostJSON, forceJson);
        }
        return null;
    }

    public String getGumihoHost() {
        if (extendCallback != null) {
            return extendCallback.getGumihoHost();
        }
        return null;
    }

    public String encrypt(String str) {
        if (extendCallback != null) {
            return extendCallback.encrypt(str);
        }
        return null;
    }

    public String getAppID() {
        if (extendCallback != null) {
            return extendCallback.getAppID();
        }
        return "";
    }

    public void reportMonitor(String str, JSONObject jSONObject, JSONObject jSONObject2, JSONObject jSONObject3) {
        if (extendCallback != null) {
            extendCallback.reportMonitor(str, jSONObject, jSONObject2, jSONObject3);
        }
    }

    public String getSDKVersion() {
        if (extendCallback != null) {
            return extendCallback.getSDKVersion();
        }
        return "";
    }

    public String getGlobalVersion() {
        if (extendCallback != null) {
            return extendCallback.getGlobalVersion();
        }
        return "";
    }

    public Context getAppContext() {
        if (extendCallback != null) {
            return extendCallback.getAppContext();
        }
        return null;
    }

    public boolean isCnFlavor() {
        if (extendCallback != null) {
            return extendCallback.isCnFlavor();
        }
        return false;
    }

    public int isEmulator() {
        if (extendCallback != null) {
            return extendCallback.isEmulator();
        }
        // -1 marks that no callback was available to answer.
        return -1;
    }

    public Map<String, Object> getCommonParams() {
        if (extendCallback != null) {
            return extendCallback.getCommonParams();
        }
        // A new map is built on each call, so changes a caller makes to it are not seen by later
        // calls.
        return new HashMap<>();
    }

    public Bundle getCommonDeviceInfo() {
        if (extendCallback != null) {
            return extendCallback.getCommonDeviceInfo();
        }
        // A new empty Bundle is built on each call, like the map fallback above.
        return new Bundle();
    }
}
