package com.bytedance.ttgame.module.pay.api;

/** The "pay" section of a channel's config (read with Gson). */
public class PayConfig {
    private String iapKey;
    private String httpsBaseUrl;
    private String httpsSandBoxUrl;

    public String getIapKey() {
        return iapKey;
    }

    public String getHttpsBaseUrl() {
        return httpsBaseUrl;
    }

    public String getHttpsSandBoxUrl() {
        return httpsSandBoxUrl;
    }
}
