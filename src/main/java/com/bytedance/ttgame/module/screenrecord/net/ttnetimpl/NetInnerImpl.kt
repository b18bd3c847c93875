/*
 * Every INetClient call here runs synchronously on the caller's thread: it builds a fresh query
 * map from the shared commonQuery plus the call's own parameters, turns the header map into a
 * Header list, executes the matching NetInnerApi call and converts the SsResponse with toResponse.
 * commonQuery is the only state shared between calls, so a parameter added with
 * addCommonQueryParam reaches every request built after it. Downloads differ: the body stays an
 * open stream that the caller reads through the returned wrapper and must close.
 */
package com.bytedance.ttgame.module.screenrecord.net.ttnetimpl

import com.bytedance.retrofit2.Call
import com.bytedance.retrofit2.SsResponse
import com.bytedance.retrofit2.client.Header
import com.bytedance.retrofit2.http.Body
import com.bytedance.retrofit2.http.FieldMap
import com.bytedance.retrofit2.http.FormUrlEncoded
import com.bytedance.retrofit2.http.GET
import com.bytedance.retrofit2.http.HeaderList
import com.bytedance.retrofit2.http.Multipart
import com.bytedance.retrofit2.http.POST
import com.bytedance.retrofit2.http.PartMap
import com.bytedance.retrofit2.http.QueryMap
import com.bytedance.retrofit2.http.Url
import com.bytedance.retrofit2.mime.TypedByteArray
import com.bytedance.retrofit2.mime.TypedInput
import com.bytedance.retrofit2.mime.TypedOutput
import com.bytedance.ttgame.main.internal.net.IRetrofit
import com.bytedance.ttgame.module.screenrecord.download.DownloadVideoException
import com.bytedance.ttgame.module.screenrecord.lib.common.INetClient
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.ConcurrentHashMap

/**
 * The screen record module's INetClient over the SDK's retrofit client: form and body posts,
 * multipart uploads (with per-part progress), GETs and streamed downloads of absolute URLs. The
 * common query parameters added with addCommonQueryParam go with every request.
 */
class NetInnerImpl(retrofit: IRetrofit) : INetClient {

    /** The retrofit calls this client makes; every URL is absolute. */
    interface NetInnerApi {
        @GET("")
        fun get(@Url url: String, @QueryMap query: Map<String, String>, @HeaderList headers: List<Header>): Call<String>

        @FormUrlEncoded
        @POST("")
        fun postForm(
            @Url url: String, @QueryMap query: Map<String, String>,
            @FieldMap body: Map<String, String>, @HeaderList headers: List<Header>
        ): Call<String>

        @POST("")
        fun postBody(
            @Url url: String, @QueryMap query: Map<String, String>,
            @Body body: TypedOutput, @HeaderList headers: List<Header>
        ): Call<String>

        /**
         * Each key of the part map becomes the name of one multipart part.
         */
        @Multipart
        @POST("")
        fun postMultipart(
            @Url url: String, @QueryMap query: Map<String, String>,
            @PartMap parts: Map<String, TypedOutput>, @HeaderList headers: List<Header>
        ): Call<String>

        /**
         * Typed as TypedInput rather than String so the body can be read as a stream instead of
         * being loaded whole.
         */
        @GET("")
        fun download(@Url url: String, @QueryMap query: Map<String, String>, @HeaderList headers: List<Header>): Call<TypedInput>
    }

    private val api: NetInnerApi = retrofit.create(NetInnerApi::class.java)
    /**
     * Concurrent so addCommonQueryParam can run while other threads copy the map in query().
     */
    private val commonQuery = ConcurrentHashMap<String, String>()

    /**
     * Common parameters go in first and the call's own entries overwrite equal keys: common {a=1}
     * with call {a=2, b=3} gives {a=2, b=3}. A null query yields the common parameters alone, and
     * each request gets its own copy.
     */
    private fun query(query: Map<String, String>?): Map<String, String> {
        val map = LinkedHashMap<String, String>(commonQuery)
        query?.forEach { (k, v) -> map[k] = v }
        return map
    }

    /**
     * A null header map sends no extra headers.
     */
    private fun headers(header: Map<String, String>?): List<Header> =
        header?.map { Header(it.key, it.value) } ?: emptyList()

    /**
     * Repeated header names are grouped under one key with their values in arrival order, so two
     * Set-Cookie headers become one entry holding two values.
     */
    private fun toResponse(response: SsResponse<String>): INetClient.Response<String> {
        val result = INetClient.Response<String>(response.raw().status)
        result.isSuccess = response.isSuccessful
        result.data = response.body()
        result.message = response.raw().reason
        result.url = response.raw().url
        result.responseHeaders = response.headers().groupBy({ it.name }, { it.value })
        return result
    }

    /**
     * Blocks until the server answers; a null body is sent as an empty form.
     */
    override fun post(path: String, query: Map<String, String>?, body: Map<String, String>?, header: Map<String, String>?): INetClient.Response<String> =
        toResponse(api.postForm(path, query(query), body ?: emptyMap(), headers(header)).execute())

    override fun post(path: String, body: Map<String, String>?, header: Map<String, String>?): INetClient.Response<String> =
        post(path, null, body, header)

    override fun get(path: String, query: Map<String, String>?, header: Map<String, String>?): INetClient.Response<String> =
        toResponse(api.get(path, query(query), headers(header)).execute())

    /**
     * Parts are keyed by name, so a later part with the same name replaces an earlier one.
     */
    override fun postMultipart(
        path: String, query: Map<String, String>?, parts: List<INetClient.Part>?, header: Map<String, String>?
    ): INetClient.Response<String> {
        val map = LinkedHashMap<String, TypedOutput>()
        parts?.forEach { part ->
            val mime = part.mimeType ?: "application/octet-stream"
            val names = listOfNotNull(part.fileName).toTypedArray()
            map[part.name] = when {
                // A RandomAccessFilePart is checked first, so it wins even when it also has a
                // progress listener; otherwise missing data is sent as an empty byte array, and
                // the file name is passed only when one is set.
                part is INetClient.RandomAccessFilePart -> RandomAccessFileRequestBody(mime, part)
                part.progressListener != null -> ProgressTypedByteArray(mime, part.data ?: ByteArray(0), part.progressListener, *names)
                else -> TypedByteArray(mime, part.data ?: ByteArray(0), *names)
            }
        }
        return toResponse(api.postMultipart(path, query(query), map, headers(header)).execute())
    }

    override fun post(path: String, resource: ByteArray?, header: Map<String, String>?): INetClient.Response<String> {
        // The body's MIME type comes from a Content-Type header matched without regard to case,
        // falling back to application/octet-stream; the header map itself is still sent unchanged.
        val mime = header?.entries?.firstOrNull { it.key.equals("Content-Type", true) }?.value ?: "application/octet-stream"
        return toResponse(api.postBody(path, query(null), TypedByteArray(mime, resource ?: ByteArray(0)), headers(header)).execute())
    }

    override fun addCommonQueryParam(key: String, value: String) {
        commonQuery[key] = value
    }

    override fun getInputStreamWrapper(uri: String): INetClient.InputStreamWrapper {
        // Only the common query parameters and no headers go with a download.
        val response = api.download(uri, query(null), emptyList()).execute()
        val body = response.body()
        // A failed status or a missing body throws DownloadVideoException carrying the HTTP
        // status.
        if (!response.isSuccessful || body == null) {
            throw DownloadVideoException(response.raw().status, "download failed: ${response.raw().status} $uri")
        }
        return object : INetClient.InputStreamWrapper {
            private var stream: InputStream? = null

            /**
             * The stream is opened on the first call and cached, so every later call returns the
             * same stream.
             */
            override fun getInputStream(): InputStream = stream ?: body.`in`().also { stream = it }

            override fun getLength(): Long = body.length()

            /**
             * Only a stream that was actually opened is closed, and an IOException on close is
             * printed rather than thrown.
             */
            override fun close() {
                try {
                    stream?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
    }
}
