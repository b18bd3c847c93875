/*
 * Builds base URLs for the game SDK API and the monitor service from global settings. The API host
 * is the value stored by setGSDKHost, used only when the auth type is AUTH_TYPE_GSDK and the value
 * is non-empty. Otherwise an https host is assembled from the region and the offline mode. Monitor
 * URLs append fixed paths to a server taken from a system property or from a region domain.
 */
package com.bytedance.game.showmaker.lib.common.url;

import android.text.TextUtils;

import com.bytedance.game.showmaker.api.core.model.MakerAuthType;
import com.bytedance.game.showmaker.lib.common.helper.MakerGlobals;

public class MakerUrlManager {
    public static final String HTTPS = "https://";
    /**
     * Empty until setGSDKHost is called; it is shared by all callers, and an empty value makes
     * getGSDKHost fall back to the built host.
     */
    private static String sGSDKHost = "";

    public static String getGSDKHost() {
        if (MakerGlobals.INSTANCE.getAuthType() == MakerAuthType.AUTH_TYPE_GSDK && !TextUtils.isEmpty(sGSDKHost)) {
            return sGSDKHost;
        }
        else {
            String domainPrefix = HTTPS;
            String suffix = buildGSDKHost(MakerGlobals.INSTANCE.getOfflineMode(), MakerGlobals.INSTANCE.getRegion());
            return domainPrefix + suffix;
        }
    }

    public static void setGSDKHost(String host) {
        sGSDKHost = host;
    }

    public static String getMonitorConfigUrl() {
        return  monitorHost() + "/monitor/appmonitor/v2/settings";
    }

    public static String getMonitorReportUrl() {
        return  monitorHost() + "/monitor/collect/";
    }

    /** The monitor server: the setting "dragonlite.server.url" where it is given, else the region's domain. */
    private static String monitorHost() {
        String server = System.getProperty("dragonlite.server.url");
        // A set property gets "monitor" appended directly; otherwise the auto-report flag chooses
        // between the two domain tables in buildMonitorDomain.
        return server != null ? server + "monitor" : HTTPS + buildMonitorDomain(MakerGlobals.INSTANCE.getAutoReport(), MakerGlobals.INSTANCE.getRegion());
    }

    private static String buildGSDKHost(boolean offlineMode, int region) {
        String prefix = "";
        String domain = "";
        String suffix = "";
        switch (region) {
            case 0:
                prefix = "api";
                suffix = offlineMode ? "-sandbox" : "";
                domain = ".test-domain.example/";
                break;
            case 10:
                prefix = "api-sg";
                suffix = offlineMode ? "-sandbox" : "";
                domain = ".intl-domain.example/";
                break;
            case 20:
                prefix = "api-va";
                suffix = offlineMode ? "-sandbox" : "";
                domain = ".intl-domain.example/";
                break;
            default:
                break;
        }
        return prefix + suffix + domain;
    }

    private static String buildMonitorDomain(boolean offlineMode, int region) {
        String domain = "";
        if (offlineMode) {
            switch (region) {
                case 0:
                    domain = "monitor.test-domain.example";
                    break;
                case 10:
                    domain = "monitor-sg.intl-domain.example";
                    break;
                case 20:
                    domain = "monitor-va.intl-domain.example";
                    break;
                default:
                    break;
            }
        } else {
            switch (region) {
                case 0:
                    domain = "monitor.cn-domain.example";
                    break;
                case 10:
                    domain = "monitor-sg.overseas-domain.example";
                    break;
                case 20:
                    domain = "monitor-va.overseas-domain.example";
                    break;
                default:
                    break;
            }
        }
        return domain;
    }
}
