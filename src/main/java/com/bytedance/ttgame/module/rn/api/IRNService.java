/*
 * Declares what the game calls on the RN module: syncing bundles, a debug switch with its getter,
 * window bookkeeping, and opening market and face verification pages. It also covers notice
 * queries, pushing role data, and registering a listener for messages to Unity. These methods
 * return nothing, so results of the page, query and upload calls come back only through this
 * package's listener types.
 */
package com.bytedance.ttgame.module.rn.api;

import android.app.Activity;

import com.bytedance.ttgame.framework.module.spi.IModuleApi;
import com.bytedance.ttgame.module.rn.api.model.GmUploadInfo;

import java.util.List;
import java.util.Map;

/** The RN pages: bundles, windows, market pages and activity notices. */
public interface IRNService extends IModuleApi {
    void syncGecko();

    void initBundlePackages(Activity activity);

    void setRNDebug(boolean debug);

    boolean getRNDebug();

    List<String> getOpenWindowList();

    void popAllWindow(Activity activity);

    void showTestPage(Activity activity);

    void appOpenMarketUrl(Activity activity, String url, String ingameId, Map<String, Object> params, IRNPageListener listener);

    void openFaceVerify(Activity activity, String sceneType, IActivityListener listener);

    void queryActivityNotifyByType(Activity activity, String sceneType, IQueryNotifyListener listener);

    void queryActivityNotifyById(Activity activity, String activityId, IQueryNotifyListener listener);

    void updateGameConfig(Activity activity, GmUploadInfo info, IRURequestListener listener);

    void registerRNUnityNotificationListener(IUnityNotificationListener listener);
}
