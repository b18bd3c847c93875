/*
 * Adapts pipo's callback interface to the SDK's channel, pay and minors callbacks, with one class
 * per kind of call. Each class keeps the SDK callback it was constructed with and forwards exactly
 * one result for each pipo event. A null callback turns every forward into a no-op, so the pipo
 * call still completes but its result is dropped.
 */
package com.bytedance.ttgame.channel.adapter

import com.bytedance.pipo.game.api.PipoCallback
import com.bytedance.pipo.game.api.PipoResult
import com.bytedance.ttgame.channelapi.IChannelCallback
import com.bytedance.ttgame.rocketapi.minors.IMinorsCallback
import com.bytedance.ttgame.rocketapi.pay.IPayCallback
import com.bytedance.ttgame.rocketapi.pay.RocketGoods
import com.bytedance.ttgame.rocketapi.pay.RocketPayResult

/*
 * The pipo callbacks ChannelAdapterPay hands its calls' gsdk callbacks in: pipo's success goes on
 * as code 0 (or onSuccess), its failure with pipo's code and message.
 */

private fun failure(result: PipoResult): Map<String, Any> =
    mapOf("code" to result.code, "message" to (result.message ?: ""))

/**
 * Success passes pipo's map unchanged with code 0. Failure passes a map of code and message, with
 * a null message sent as an empty string.
 */
class ProductDetailsAdapter(private val callback: IChannelCallback<Map<String, Any>>?) :
    PipoCallback<Map<String, Any>> {
    override fun onSuccess(data: Map<String, Any>) {
        callback?.onResult(0, data)
    }

    override fun onFailed(result: PipoResult) {
        callback?.onResult(result.code, failure(result))
    }
}

class ExtraPayAdapter(private val callback: IChannelCallback<Map<String, Any>>?) :
    PipoCallback<Map<String, Any>> {
    override fun onSuccess(data: Map<String, Any>) {
        callback?.onResult(0, data)
    }

    override fun onFailed(result: PipoResult) {
        callback?.onResult(result.code, failure(result))
    }
}

class PayResultAdapter(private val callback: IPayCallback<RocketPayResult>?) :
    PipoCallback<Map<String, Any>> {
    override fun onSuccess(data: Map<String, Any>) {
        // Only order_id and product_id are taken from pipo's map. Each becomes null when absent,
        // and any other value is turned into its string form.
        callback?.onSuccess(RocketPayResult(data["order_id"]?.toString(), data["product_id"]?.toString()))
    }

    override fun onFailed(result: PipoResult) {
        // Unlike the channel adapters, failure passes pipo's message as it is, possibly null.
        callback?.onFailed(result.code, result.message)
    }
}

class ProductsAdapter(private val callback: IPayCallback<RocketGoods>?) :
    PipoCallback<List<Map<String, Any>>> {
    override fun onSuccess(data: List<Map<String, Any>>) {
        // The whole list of product maps is handed to RocketGoods without filtering.
        callback?.onSuccess(RocketGoods(data))
    }

    override fun onFailed(result: PipoResult) {
        callback?.onFailed(result.code, result.message)
    }
}

class MinorLimitAdapter(private val callback: IMinorsCallback?) : PipoCallback<String> {
    override fun onSuccess(data: String) {
        callback?.onSuccess(data)
    }

    override fun onFailed(result: PipoResult) {
        callback?.onFailed(result.code, result.message)
    }
}

class V2MinorLimitAdapter(private val callback: IMinorsCallback?) : PipoCallback<String> {
    override fun onSuccess(data: String) {
        callback?.onSuccess(data)
    }

    override fun onFailed(result: PipoResult) {
        callback?.onFailed(result.code, result.message)
    }
}
