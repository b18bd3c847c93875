/*
 * Adapts the channel payment interface onto PipoPayManager. init reads the "pay" object of the
 * extra JSON into a PayConfig and requires an iapKey. It then resolves a base URL once and
 * initializes the manager with that key, the trimmed URL, a ToutiaoPayListener and a
 * ToutiaoPayCallback. The other overrides copy their arguments across and hand the manager an
 * adapter that wraps the caller's callback. Two fields hold per-instance state: mIsInit lets the
 * manager setup run once, and mUrl caches the resolved URL.
 */
package com.bytedance.ttgame.channel.adapter

import android.app.Activity
import android.app.Application
import android.content.Context
import android.text.TextUtils
import com.bytedance.pipo.game.PipoConfig
import com.bytedance.pipo.game.api.PayParams
import com.bytedance.pipo.game.impl.PipoPayManager
import com.bytedance.ttgame.channelapi.ChannelPayResult
import com.bytedance.ttgame.channelapi.IChannelCallback
import com.bytedance.ttgame.channelapi.IChannelPay
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.IMainInternalService
import com.bytedance.ttgame.main.internal.log.IGLogService
import com.bytedance.ttgame.module.pay.api.PayConfig
import com.bytedance.ttgame.rocketapi.minors.IMinorsCallback
import com.bytedance.ttgame.rocketapi.pay.IPayCallback
import com.bytedance.ttgame.rocketapi.pay.QueryGoodsParams
import com.bytedance.ttgame.rocketapi.pay.RocketGoods
import com.bytedance.ttgame.rocketapi.pay.RocketPayInfo
import com.bytedance.ttgame.rocketapi.pay.RocketPayResult
import com.bytedance.ttgame.sdk.module.utils.I18nUtils
import com.google.gson.Gson
import gsdk.impl.pay.toutiao.ToutiaoPayCallback
import gsdk.impl.pay.toutiao.ToutiaoPayListener
import org.json.JSONObject

class ChannelAdapterPay : IChannelPay {
    private var mIsInit = false
    /**
     * The extra string must hold a JSON object with a "pay" object, or JSONObject throws
     * JSONException; a null extra is parsed as empty text and throws the same way. The callback
     * gets 0 and an empty string only when parsing and channel setup return without throwing.
     */
    override fun init(app: Context, extra: String?, callback: IChannelCallback<String>?) {
        ModuleManager.getService(
            IGLogService::class.java
        )?.run {
            header(android.util.Log.INFO, "gsdk_pay_service", "ChannelAdapterPay::ttpay init")
            d(TAG, "ChannelAdapterPay::====== init ====== ")
        }
        initChannel(
            app,
            Gson().fromJson(
                JSONObject(extra ?: "").getJSONObject("pay").toString(),
                PayConfig::class.java
            )
        )
        callback?.onResult(0, "")
    }

    private fun initChannel(context: Context, payConfig: PayConfig?) {
        // This check runs on every call, before the mIsInit check: a null config or an empty
        // iapKey throws IllegalArgumentException, so the payConfig!! below cannot fail.
        require(!(payConfig == null || TextUtils.isEmpty(payConfig.iapKey))) { "payConfig = null || payConfig.getIapKey() = null." }
        // Only the first call on this instance that passes validation initializes PipoPayManager;
        // later calls with a different config change nothing.
        if (!mIsInit) {
            mIsInit = true
            val url = getUrl()
            // context is cast to Application, so any other kind of context throws
            // ClassCastException. The base URL loses one trailing slash, so "x/" becomes "x",
            // while an empty URL passes through unchanged.
            PipoPayManager.getInstance().init(
                PipoConfig.Builder(context as Application)
                    .setBaseUrl(
                        if (TextUtils.isEmpty(url)) url else if (url.endsWith("/")) url.dropLast(
                            1
                        ) else url
                    )
                    .setIapKey(payConfig!!.iapKey)
                    .setListener(ToutiaoPayListener())
                    .setCallback(ToutiaoPayCallback())
                    .build()
            )
        }
    }

    private var mUrl: String? = null
    /**
     * Resolves the payment base URL on the first call and caches it in mUrl. Without a "pay"
     * object in the channel config, defaultUrl is used. Otherwise the order is: a non-empty
     * configured URL for the current mode, then the sandbox default, then the default picked by
     * I18nUtils.isAmerica(). Example: not sandbox, empty httpsBaseUrl and isAmerica true give the
     * America default.
     */
    private fun getUrl(): String {
        if (mUrl == null) {
            // The !! throws NullPointerException when IMainInternalService is not registered; the
            // config is round-tripped through Gson so JSONObject can read its "pay" object.
            val channelConfig = Gson().toJson(
                ModuleManager.getService(
                    IMainInternalService::class.java
                )!!.channelConfig
            )
            val payConfig =
                JSONObject(channelConfig).optJSONObject("pay")
            val defaultUrl = "https://pay-sg.bytegsdk.com/"
            if (payConfig == null) {
                mUrl = defaultUrl
            } else {
                val payConfigEntity =
                    Gson().fromJson(payConfig.toString(), PayConfig::class.java)
                val httpsBaseUrl = payConfigEntity.httpsBaseUrl
                val httpsSandBoxUrl = payConfigEntity.httpsSandBoxUrl
                // A missing service or a missing SDK config counts as not sandbox.
                val isSandBox =
                    ModuleManager.getService(IMainInternalService::class.java)?.getSdkConfig()?.mIsSandBox == true
                mUrl = if (isSandBox && !httpsSandBoxUrl.isNullOrEmpty()) {
                    httpsSandBoxUrl
                } else if (!isSandBox && !httpsBaseUrl.isNullOrEmpty()) {
                    httpsBaseUrl
                } else if (isSandBox) {
                    "https://pay-sandbox-sg.bytegsdk.com/"
                } else if (I18nUtils.isAmerica()) {
                    "https://pay-ca.bytegsdk.com/"
                } else {
                    "https://pay-sg.bytegsdk.com/"
                }
            }
        }
        // Every branch above assigns a non-null string, so this assertion holds once the first
        // call has finished.
        return mUrl!!
    }

    override fun isBsdkPay(): Boolean {
        return true
    }

    override fun queryProductDetails(
        productIds: List<String>?,
        callback: IChannelCallback<Map<String, Any>>?
    ) {
        // The caller's callback, which may be null, is passed to the manager only inside
        // ProductDetailsAdapter.
        PipoPayManager.getInstance().queryProductDetails(productIds, ProductDetailsAdapter(callback))
    }

    override fun registerExtraPayCallback(payResultICallback: IChannelCallback<Map<String, Any>>?) {
        PipoPayManager.getInstance().registerExtraPayCallback(ExtraPayAdapter(payResultICallback))
    }

    override fun compensate(openId: String?, roleId: String?, serverId: String?) {
        PipoPayManager.getInstance().compensate(openId, roleId, serverId)
    }

    /**
     * Copies product, extra info, role, server, currency, amount and good type from rocketPayInfo,
     * plus purchase_id, into PayParams; the activity may be null and is forwarded as it is.
     */
    override fun pay(
        activity: Activity?,
        rocketPayInfo: RocketPayInfo,
        purchase_id: String,
        callback: IPayCallback<RocketPayResult>?
    ) {
        val payParams = PayParams()
        payParams.productId = rocketPayInfo.productId
        payParams.extraInfo = rocketPayInfo.extraInfo
        payParams.roleId = rocketPayInfo.roleId
        payParams.serverId = rocketPayInfo.serverId
        payParams.currency = rocketPayInfo.currency
        payParams.amount = rocketPayInfo.amount
        payParams.purchaseId = purchase_id
        payParams.goodType = rocketPayInfo.goodType
        PipoPayManager.getInstance().pay(activity, payParams, PayResultAdapter(callback))
    }

    override fun payOnSuccess(
        activity: Activity,
        result: String?,
        rawPayInfo: RocketPayInfo,
        payResultCallback: IChannelCallback<ChannelPayResult>?
    ) {
    }

    override fun queryProducts(
        context: Context?,
        params: QueryGoodsParams,
        callback: IPayCallback<RocketGoods>?
    ) {
        // Only serverId, roleId and the currency-adapt flag from params reach the manager.
        PipoPayManager.getInstance().queryProducts(
            context,
            params.serverId,
            params.roleId,
            params.isDoCurrencyAdapt(),
            ProductsAdapter(callback)
        )
    }

    /**
     * setMinorLimit and getV2MinorLimit each wrap the minors callback in their own adapter type
     * before forwarding it.
     */
    override fun setMinorLimit(
        country: String?,
        content: String?,
        minorsCallback: IMinorsCallback?
    ) {
        PipoPayManager.getInstance()
            .setMinorLimit(country, content, MinorLimitAdapter(minorsCallback))
    }

    override fun getV2MinorLimit(
        country: String?,
        minorsCallback: IMinorsCallback?
    ) {
        PipoPayManager.getInstance().getV2MinorLimit(country, V2MinorLimitAdapter(minorsCallback))
    }

    override fun adaptGoodsForCurrency(
        rawGoods: RocketGoods,
        callback: IChannelCallback<RocketGoods>?
    ) {
    }

    companion object {
        /**
         * Labels the debug line that init writes.
         */
        val TAG = "ChannelAdapterPay"
    }
}
