/*
 * Stand-in for the React Native engine's page service (the engine is not in this project): opens
 * pages as numbered windows it lists until they are popped, keeps the debug flag and the game's
 * role (into MarketRoleInfo), answers empty activity and notice lists, and holds the game's
 * notification listener. The rn module's own part is RNService.onInit.
 */
package com.bytedance.ttgame.module.rn;

import android.app.Activity;
import android.util.Log;

import com.bytedance.ttgame.module.rn.api.IActivityListener;
import com.bytedance.ttgame.module.rn.api.IQueryNotifyListener;
import com.bytedance.ttgame.module.rn.api.IRNPageListener;
import com.bytedance.ttgame.module.rn.api.IRURequestListener;
import com.bytedance.ttgame.module.rn.api.IUnityNotificationListener;
import com.bytedance.ttgame.module.rn.api.model.GmUploadInfo;
import com.bytedance.ttgame.rn.market.MarketRoleInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class Proxy__RNService extends RNService {
    private static final String TAG = "RNEngine";
    private final List<String> windows = new CopyOnWriteArrayList<>();
    private final AtomicInteger nextWindow = new AtomicInteger(1);
    private volatile boolean debug;
    private volatile IUnityNotificationListener unityListener;

    @Override public void syncGecko() { Log.i(TAG, "syncGecko"); }
    @Override public void initBundlePackages(Activity activity) { Log.i(TAG, "initBundlePackages"); }
    @Override public void setRNDebug(boolean value) { debug = value; }
    @Override public boolean getRNDebug() { return debug; }
    @Override public List<String> getOpenWindowList() { return new ArrayList<>(windows); }
    @Override public void popAllWindow(Activity activity) { windows.clear(); }
    @Override public void showTestPage(Activity activity) { Log.i(TAG, "showTestPage"); }

    @Override
    public void appOpenMarketUrl(Activity activity, String url, String ingameId, Map<String, Object> params, IRNPageListener listener) {
        if (url == null || url.isEmpty()) {
            listener.onFailed("url is empty");
            return;
        }
        String windowId = String.valueOf(nextWindow.getAndIncrement());
        windows.add(windowId);
        listener.onWindowCreated(windowId);
        listener.onPageCreated();
    }

    @Override
    public void openFaceVerify(Activity activity, String sceneType, IActivityListener listener) {
        listener.onMarketListGet(new ArrayList<>());
    }

    @Override
    public void queryActivityNotifyByType(Activity activity, String sceneType, IQueryNotifyListener listener) {
        listener.onSuccess(new ArrayList<>());
    }

    @Override
    public void queryActivityNotifyById(Activity activity, String activityId, IQueryNotifyListener listener) {
        listener.onSuccess(new ArrayList<>());
    }

    @Override
    public void updateGameConfig(Activity activity, GmUploadInfo info, IRURequestListener listener) {
        MarketRoleInfo.GUEST_ROLE_ID = info.getRoleId();
        MarketRoleInfo.GUEST_SERVER_ID = info.getServerId();
        MarketRoleInfo.GUEST_ROLE_NAME = info.getRoleName();
        if (listener != null) {
            listener.onSuccess("", "{}");
        }
    }

    @Override
    public void registerRNUnityNotificationListener(IUnityNotificationListener listener) {
        unityListener = listener;
    }

    public IUnityNotificationListener getUnityListener() {
        return unityListener;
    }
}
