/*
 * Declares a module service of string getters: the access token, several ids, the SDK versions and
 * the store region.
 */
package com.bytedance.ttgame.main.internal;

import com.bytedance.ttgame.framework.module.spi.IModuleApi;

public interface IGameSdkConfigService extends IModuleApi {
    String getAccessToken();

    String getUniqueId();

    String getServerId();

    String getRoleId();

    String getSdkVersion();

    String getGlobalSdkVersion();

    String getStoreRegion();
}
