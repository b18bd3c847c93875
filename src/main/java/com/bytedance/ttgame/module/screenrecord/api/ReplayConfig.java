/*
 * Holds the identity and environment values handed to the replay service's init. Seven of them are
 * fixed by the constructor, and the main process and loader names are filled in afterwards through
 * their setters.
 */
package com.bytedance.ttgame.module.screenrecord.api;

import android.content.Context;

public class ReplayConfig {
    private String appId = "";
    /**
     * The constructor stores whatever int it is given without checking it against the REGION_
     * constants below.
     */
    public int region = 0;
    private String deviceId = "";
    private String uniqueId = "";
    private int serverId = 0;
    private String roleId = "";
    /**
     * These two values are not constructor parameters, so they stay empty strings until their
     * setters are called.
     */
    private String mainProcessName = "";
    private String libLoaderName = "";
    private Context context;

    /**
     * UrlManager compares the current region only against REGION_VA; REGION_CN, REGION_SG and any
     * other value all fall through to its other domain pair.
     */
    public static final int REGION_CN = 0;
    public static final int REGION_SG = 10;
    public static final int REGION_VA = 20;

    /**
     * No argument is checked, so a null string passed here replaces the empty-string default and
     * its getter then returns null.
     */
    public ReplayConfig(Context context, String appId, int region, String deviceId,
                        String uniqueId, int serverId, String roleId) {
        this.context = context;
        this.appId = appId;
        this.region = region;
        this.deviceId = deviceId;
        this.uniqueId = uniqueId;
        this.serverId = serverId;
        this.roleId = roleId;
    }

    public Context getContext() {
        return context;
    }

    public String getAppId() {
        return appId;
    }

    public int getRegion() {
        return region;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public int getServerId() {
        return serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getMainProcessName() {
        return mainProcessName;
    }

    public String getLibLoaderName() {
        return libLoaderName;
    }

    public void setMainProcessName(String mainProcessName) {
        this.mainProcessName = mainProcessName;
    }

    public void setLibLoaderName(String libLoaderName) {
        this.libLoaderName = libLoaderName;
    }
}
