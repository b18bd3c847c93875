// Stand-in for pipo pay (com.bytedance.pipo.game.impl.PipoPayManager), the in-app purchase SDK. It
// makes no purchase and calls no host: every pay, query and compensation is answered unpaid.
package com.bytedance.pipo.game.impl;

import android.app.Activity;
import android.content.Context;

import com.bytedance.pipo.game.PipoConfig;
import com.bytedance.pipo.game.api.PayParams;
import com.bytedance.pipo.game.api.PipoCallback;
import com.bytedance.pipo.game.api.PipoResult;

import java.util.List;
import java.util.Map;

public class PipoPayManager {
    private static final PipoPayManager INSTANCE = new PipoPayManager();

    private volatile PipoConfig config;
    private volatile PipoCallback<Map<String, Object>> extraPayCallback;

    public static PipoPayManager getInstance() {
        return INSTANCE;
    }

    public void init(PipoConfig config) {
        this.config = config;
        event("init", config.getBaseUrl());
    }

    public PipoConfig getConfig() {
        return config;
    }

    public void queryProductDetails(List<String> productIds, PipoCallback<Map<String, Object>> callback) {
        answer("queryProductDetails", String.valueOf(productIds), callback);
    }

    public void registerExtraPayCallback(PipoCallback<Map<String, Object>> callback) {
        extraPayCallback = callback;
    }

    /** Looks for the role's paid orders that were never delivered; answers the extra-pay callback. */
    public void compensate(String openId, String roleId, String serverId) {
        answer("compensate", roleId + "@" + serverId, extraPayCallback);
    }

    public void pay(Activity activity, PayParams params, PipoCallback<Map<String, Object>> callback) {
        PipoResult result = answer("pay", params.productId, callback);
        if (config != null && config.getCallback() != null) {
            config.getCallback().onPayResult(params, result);
        }
    }

    public void queryProducts(Context context, String serverId, String roleId, boolean currencyAdapt,
                              PipoCallback<List<Map<String, Object>>> callback) {
        answer("queryProducts", roleId + "@" + serverId, callback);
    }

    public void setMinorLimit(String country, String content, PipoCallback<String> callback) {
        answer("setMinorLimit", country, callback);
    }

    public void getV2MinorLimit(String country, PipoCallback<String> callback) {
        answer("getV2MinorLimit", country, callback);
    }

    private PipoResult answer(String request, String detail, PipoCallback<?> callback) {
        PipoResult result = config == null
                ? new PipoResult(PipoResult.NOT_INITIALIZED, "pipo pay is not initialized")
                : new PipoResult(PipoResult.UNPAID, "unpaid");
        event(request, detail + " -> " + result.getMessage());
        if (callback != null) {
            callback.onFailed(result);
        }
        return result;
    }

    private void event(String event, String detail) {
        if (config != null && config.getListener() != null) {
            config.getListener().onPayEvent(event, detail);
        }
    }
}
