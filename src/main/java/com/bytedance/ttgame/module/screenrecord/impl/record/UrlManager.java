/*
 * Builds monitoring settings and report URLs from the current region. REGION_VA selects the
 * America domain pair, every other region selects the Singapore pair, and isGpm picks the variant
 * within that pair.
 */
package com.bytedance.ttgame.module.screenrecord.impl.record;

import com.bytedance.ttgame.module.screenrecord.api.ReplayConfig;
import com.bytedance.ttgame.module.screenrecord.lib.common.ReplayManager;

public class UrlManager {
    /**
     * The region is read from ReplayManager on each call, so a region change affects the next URL
     * built. For example, region 20 with isGpm true gives the America isGpm domain followed by the
     * settings path.
     */
    public static String getConfigUrl(boolean isGpm) {
        if (ReplayManager.INSTANCE.getRegion() == ReplayConfig.REGION_VA) {
            return getAmericaDomain(isGpm) + "/monitor/appmonitor/v2/settings";
        }
        return getSingaporeDomain(isGpm) + "/monitor/appmonitor/v2/settings";
    }

    public static String getReportUrl(boolean isGpm) {
        if (ReplayManager.INSTANCE.getRegion() == ReplayConfig.REGION_VA) {
            return getAmericaDomain(isGpm) + "/monitor/collect/";
        }
        return getSingaporeDomain(isGpm) + "/monitor/collect/";
    }

    private static String getAmericaDomain(boolean isGpm) {
        if (isGpm) {
            return "https://stats-a-us.example";
        }
        return "https://stats-us.example";
    }

    private static String getSingaporeDomain(boolean isGpm) {
        if (isGpm) {
            return "https://stats-a-sg.example";
        }
        return "https://stats-sg.example";
    }
}
