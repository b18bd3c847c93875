/*
 * Implements the network interface on top of TTNet's retrofit. Each request method turns its
 * arguments into a call on the injected IMakerTTNetApi and runs it through TTNetUtil.executeCall,
 * which produces a string response. setRetrofit must be called first; until then the API is null
 * and every request passes a null call on. Header maps go through TTNetUtil.toHeaders, and every
 * call passes the same leading arguments, true and -1. Streamed reads take a separate path that
 * returns a wrapper over the raw response body.
 */
package com.bytedance.game.showmaker.impl.core.ttnet

import com.bytedance.game.showmaker.api.core.lib.IMakerNet
import com.bytedance.game.showmaker.impl.core.ttnet.util.TTNetUtil
import com.bytedance.retrofit2.Call
import com.bytedance.retrofit2.SsResponse
import com.bytedance.retrofit2.mime.TypedByteArray
import com.bytedance.retrofit2.mime.TypedInput
import com.bytedance.retrofit2.mime.TypedOutput

import java.io.InputStream

@Suppress("UNCHECKED_CAST")
class MakerNetTTNetImpl : IMakerNet {

    init {
        // Fails fast when TTNet's retrofit is not on the classpath
        Class.forName("com.bytedance.retrofit2.Call")
    }

    private var mTTNetApi : IMakerTTNetApi? = null

    fun setRetrofit(retrofit: IMakerTTNetApi?) {
        this.mTTNetApi = retrofit
    }

    override fun addCommonQueryParam(key: String?, value: String?) {

    }

    override fun get(url: String, queryParamMap: MutableMap<String, String>?,
                     headerParamMap: MutableMap<String, String>?): IMakerNet.Response<String> {
        val call = mTTNetApi?.doGet(true, -1, url, queryParamMap,
            TTNetUtil.toHeaders(headerParamMap))
        // The as? cast yields null when no API is set, so a missing setup is passed on to
        // executeCall instead of failing here.
        return TTNetUtil.executeCall(call as? Call<Any>)
    }

    override fun postForm(url: String, formParamMap: MutableMap<String, String>?,
                          queryParamMap: MutableMap<String, String>?,
                          headerParamMap: MutableMap<String, String>?): IMakerNet.Response<String> {
        val call = mTTNetApi?.doPostForm(true, -1, url, formParamMap,
            queryParamMap,
            TTNetUtil.toHeaders(headerParamMap))
        return TTNetUtil.executeCall(call as? Call<Any>)
    }

    override fun postData(url: String, mimeType: String, data: ByteArray, queryParamMap: MutableMap<String, String>?,
                          headerParamMap: MutableMap<String, String>?): IMakerNet.Response<String> {
        val input: TypedInput = TypedByteArray(mimeType, data)
        val call = mTTNetApi?.doPostData(true, -1, url, input,
            queryParamMap,
            TTNetUtil.toHeaders(headerParamMap))
        return TTNetUtil.executeCall(call as? Call<Any>)
    }

    override fun postMultipart(url: String, partList: MutableList<IMakerNet.BasePart>,
                               queryParamMap: MutableMap<String, String>?,
                               headerParamMap: MutableMap<String, String>?): IMakerNet.Response<String> {
        // Parts are keyed by partName, so a later part with the same name replaces an earlier one,
        // and part types other than the two below are dropped.
        val map = HashMap<String, TypedOutput>()
        for (part in partList) {
            when (part) {
                is IMakerNet.RandomAccessFilePart -> map[part.partName] = RandomAccessFileBody(part.mimeType, part)
                is IMakerNet.Part -> map[part.partName] = TypedByteArray(part.mimeType, part.data)
            }
        }
        val call = mTTNetApi?.doPostMultipart(true, -1, url, map,
            queryParamMap,
            TTNetUtil.toHeaders(headerParamMap))
        return TTNetUtil.executeCall(call as? Call<Any>)
    }

    override fun getInputStreamWrapper(url: String): IMakerNet.InputStreamWrapper {
        val inputStream: Call<TypedInput>? = mTTNetApi?.getInputStream(true, -1, url, null, null)
        // execute() runs synchronously on the calling thread, and the wrapper constructor throws
        // if the status is unsuccessful or the body is null.
        return inputStream?.let { TTNetResponseWrapper(it.execute()) } ?: throw Exception("TTNet getInputStream return Call is null!")
    }

    class TTNetResponseWrapper(response: SsResponse<TypedInput>) : IMakerNet.InputStreamWrapper {
        private val body = response.body()

        private var ins: InputStream? = null

        private var len : Long? = null
        init {
            // Because construction fails here, callers never get a wrapper without a body, so the
            // accessors below can use it directly.
            if (!response.isSuccessful || body == null) {
                val rawResponse = response.raw()
                throw Exception("TTNet error: Response{status=" + rawResponse.status +
                    ", message=" + rawResponse.reason + ", url=" + rawResponse.url + "}")
            }
        }

        override fun getInputStream(): InputStream? {
            // The stream is opened once and reused, so every call returns the same stream and
            // close releases the only one opened.
            if (ins == null) {
                ins = body.`in`()
            }
            return ins
        }

        override fun getLength(): Long {
            if (len == null) {
                len = body.length()
            }
            return len!!
        }

        override fun close() {
            // Errors while closing are swallowed so that cleanup code calling close never throws.
            kotlin.runCatching {
                ins?.close()
            }
        }
    }

}
