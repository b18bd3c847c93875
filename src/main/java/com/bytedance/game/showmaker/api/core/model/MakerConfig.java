/*
 * Serializable bundle of the host app's identity settings: app id, region, device and unique ids,
 * server and role ids, plus process and loader names filled in later through setters. The Context
 * is transient, so a deserialized copy has a null context until setContext is called.
 */
package com.bytedance.game.showmaker.api.core.model;

import android.content.Context;

import java.io.Serializable;

public class MakerConfig implements Serializable {

    /**
     * Region codes 0, 10 and 20; AppLogParams declares the same three values.
     */
    public static final int REGION_CN = 0;
    public static final int REGION_SG = 10;
    public static final int REGION_VA = 20;

    /**
     * Not serialized; the constructor stores the application context, but setContext stores
     * whatever it is given.
     */
    private transient Context context;

    private String appId = "";
    /**
     * @see #REGION_CN or @REGION_SG
     */
    public int region = REGION_CN;
    private String deviceId = "";
    private String uniqueId = "";
    private int serverId = 0;
    private String roleId = "";

    /**
     * Unlike the constructor fields, this and libLoaderName change only through their setters and
     * stay empty until then.
     */
    private String mainProcessName = "";

    private String libLoaderName = "";

    public MakerConfig(Context context, String appId, int region, String deviceId, String uniqueId,
                       int serverId, String roleId) {
        // A null context throws NullPointerException here; taking the application context keeps
        // the stored reference tied to the application rather than to the caller's component.
        this.context = context.getApplicationContext();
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

    public void setContext(Context context) {
        this.context = context;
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

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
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

    @Override
    public String toString() {
        return "MakerConfig{" +
                "context=" + context +
                ", appId='" + appId + '\'' +
                ", region=" + region +
                ", deviceId='" + deviceId + '\'' +
                ", uniqueId='" + uniqueId + '\'' +
                ", serverId=" + serverId +
                ", roleId='" + roleId + '\'' +
                ", mainProcessName='" + mainProcessName + '\'' +
                ", libLoaderName='" + libLoaderName + '\'' +
                '}';
    }
}
