/*
 * Adapts TTNet calls to the IMakerNet types: header maps become Header lists, and executeCall runs
 * a call synchronously, copying status, reason, URL, grouped headers and the string body into an
 * IMakerNet.Response. It throws for a null call, an unsuccessful response or a null body.
 */
package com.bytedance.game.showmaker.impl.core.ttnet.util

import com.bytedance.game.showmaker.api.core.lib.IMakerNet
import com.bytedance.retrofit2.Call
import com.bytedance.retrofit2.client.Header

internal object TTNetUtil {

    fun toHeaders(headers: Map<String, String>?) = mutableListOf<Header>().also { headerList ->
        headers?.forEach { headerList.add(Header(it.key, it.value)) }
    }

    fun groupHeaders(list: List<Header>?) = mutableMapOf<String, MutableList<String>>().also { map ->
        list?.forEach {
            val key = it.name
            val value = it.value
            // Repeated header names share one list in arrival order, so two Set-Cookie headers
            // give one key with two values.
            map[key]?.add(value) ?: kotlin.run {
                map[key] = arrayListOf(value)
            }
        }
    }

    fun executeCall(call: Call<*>?): IMakerNet.Response<String> {
        if (null == call) throw Exception("TTNet Call is null!")
        val response = call.execute()
        val result = IMakerNet.Response<String>()
        if (response.isSuccessful) {
            if (response.body() == null) throw Exception("TTNet body is null: $response")
            // The raw response may be absent, and then code, message and url keep the defaults of
            // a new Response.
            response.raw()?.also { raw ->
                result.code = raw.status
                result.message = raw.reason
                result.url = raw.url
            }
            result.responseHeaders = groupHeaders(response.headers())
            result.data = response.body() as String?
            return result
        } else throw Exception("TTNet response is unsuccessful: $response")
    }
}
