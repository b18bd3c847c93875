/*
 * Declares a module service, extending IModuleApi, through which callers report monitoring events,
 * send requests whose outcome reaches an IRURequestListener, read account, role, server, device,
 * region and SDK values, open a URL scheme, and load, release, query and check files of named
 * resource channels with an IGumihoGeckoResListener. No state or call order is fixed here, and
 * every behaviour, including what a getter returns when a value is absent, is left to the
 * implementation.
 */
package com.bytedance.ttgame.module.rn.api;

import android.app.Activity;
import android.content.Context;

import com.bytedance.ttgame.framework.module.spi.IModuleApi;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public interface IGumihoService extends IModuleApi {
    void monitorEvent(String name, JSONObject category, JSONObject metrics, JSONObject extra);

    /**
     * contentType is a bare int and this overload has no body argument; what each contentType
     * value means is settled by the implementation, not by this interface.
     */
    void request(String url, String method, Map<String, String> params, Map<String, String> header, int contentType, IRURequestListener listener);

    /**
     * Same parameters as the overload above plus body, placed before contentType.
     */
    void request(String url, String method, Map<String, String> params, Map<String, String> header, String body, int contentType, IRURequestListener listener);

    HashMap<String, String> getCommonParams();

    String getRoleId();

    String getHostRoleId();

    String getRoleName();

    String getAppId();

    String getGameId();

    int getServerRegion();

    String getServerId();

    String getSecretUid();

    String getUniqueId();

    String getHostGsdkOpenId();

    String getApplicationId();

    String getChannelOp();

    String getSdkVersion();

    String getAccessToken();

    String getDeviceId();

    String getStoreRegionDevice(Context context);

    String getStoreRegionUser();

    String getGumihoVersion();

    String getGumihoHostUrl();

    int openGumihoUrlScheme(Activity activity, String url);

    void loadGeckoResChannel(Activity activity, String channel, String filePath, IGumihoGeckoResListener listener);

    void releaseGeckoResChannel(Activity activity, String channel, IGumihoGeckoResListener listener);

    void releaseGeckoResAllChannels();

    String getGeckoResChannelVersion(Activity activity, String channel);

    String getGeckoResPath();

    boolean geckoResFileExist(Activity activity, String channel, String filePath);
}
