package com.bytedance.ttgame.channelapi;

import android.app.Activity;
import android.content.Context;

import com.bytedance.ttgame.rocketapi.minors.IMinorsCallback;
import com.bytedance.ttgame.rocketapi.pay.IPayCallback;
import com.bytedance.ttgame.rocketapi.pay.QueryGoodsParams;
import com.bytedance.ttgame.rocketapi.pay.RocketGoods;
import com.bytedance.ttgame.rocketapi.pay.RocketPayInfo;
import com.bytedance.ttgame.rocketapi.pay.RocketPayResult;

import java.util.List;
import java.util.Map;

/** A pay channel: the SDK's pay module hands its calls to the channel's adapter. */
public interface IChannelPay {

    /** {@code extra}: the channel's config JSON, holding a "pay" section. */
    void init(Context app, String extra, IChannelCallback<String> callback);

    /** Whether the channel pays through the SDK's own pay back end. */
    boolean isBsdkPay();

    void queryProductDetails(List<String> productIds, IChannelCallback<Map<String, Object>> callback);

    void registerExtraPayCallback(IChannelCallback<Map<String, Object>> payResultICallback);

    void compensate(String openId, String roleId, String serverId);

    void pay(Activity activity, RocketPayInfo rocketPayInfo, String purchase_id, IPayCallback<RocketPayResult> callback);

    void payOnSuccess(Activity activity, String result, RocketPayInfo rawPayInfo, IChannelCallback<ChannelPayResult> payResultCallback);

    void queryProducts(Context context, QueryGoodsParams params, IPayCallback<RocketGoods> callback);

    void setMinorLimit(String country, String content, IMinorsCallback minorsCallback);

    void getV2MinorLimit(String country, IMinorsCallback minorsCallback);

    void adaptGoodsForCurrency(RocketGoods rawGoods, IChannelCallback<RocketGoods> callback);
}
