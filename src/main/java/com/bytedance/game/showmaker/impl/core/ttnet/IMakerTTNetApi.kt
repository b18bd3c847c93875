/*
 * Describes, as annotated retrofit-style methods, the calls a TTNet client turns into HTTP
 * requests. Each method takes a flag for adding the common parameters, a maximum length and the
 * URL, then a query map and a header list. The form, raw-body and multipart variants add their
 * body. Every call returns a Call of String, except getInputStream, which yields a TypedInput
 * whose body is read as a stream.
 */
package com.bytedance.game.showmaker.impl.core.ttnet

import com.bytedance.retrofit2.Call
import com.bytedance.retrofit2.client.Header
import com.bytedance.retrofit2.http.AddCommonParam
import com.bytedance.retrofit2.http.Body
import com.bytedance.retrofit2.http.FieldMap
import com.bytedance.retrofit2.http.FormUrlEncoded
import com.bytedance.retrofit2.http.GET
import com.bytedance.retrofit2.http.HeaderList
import com.bytedance.retrofit2.http.MaxLength
import com.bytedance.retrofit2.http.Multipart
import com.bytedance.retrofit2.http.POST
import com.bytedance.retrofit2.http.PartMap
import com.bytedance.retrofit2.http.QueryMap
import com.bytedance.retrofit2.http.Url
import com.bytedance.retrofit2.mime.TypedInput
import com.bytedance.retrofit2.mime.TypedOutput

/**
 * The TTNet requests MakerNetTTNetImpl sends; every URL is absolute and given per call.
 */
interface IMakerTTNetApi {
    @GET
    fun doGet(
        @AddCommonParam addCommonParam: Boolean, @MaxLength maxLength: Int, @Url url: String,
        @QueryMap queryMap: Map<String, String>?, @HeaderList headers: List<Header>
    ): Call<String>

    @FormUrlEncoded
    @POST
    fun doPostForm(
        @AddCommonParam addCommonParam: Boolean, @MaxLength maxLength: Int, @Url url: String,
        @FieldMap formMap: Map<String, String>?, @QueryMap queryMap: Map<String, String>?,
        @HeaderList headers: List<Header>
    ): Call<String>

    @POST
    fun doPostData(
        @AddCommonParam addCommonParam: Boolean, @MaxLength maxLength: Int, @Url url: String,
        @Body body: TypedInput, @QueryMap queryMap: Map<String, String>?, @HeaderList headers: List<Header>
    ): Call<String>

    @Multipart
    @POST
    fun doPostMultipart(
        @AddCommonParam addCommonParam: Boolean, @MaxLength maxLength: Int, @Url url: String,
        @PartMap parts: Map<String, TypedOutput>, @QueryMap queryMap: Map<String, String>?,
        @HeaderList headers: List<Header>
    ): Call<String>

    /**
     * Unlike doGet, the header list may be null here, and the result is the raw TypedInput instead
     * of a String.
     */
    @GET
    fun getInputStream(
        @AddCommonParam addCommonParam: Boolean, @MaxLength maxLength: Int, @Url url: String,
        @QueryMap queryMap: Map<String, String>?, @HeaderList headers: List<Header>?
    ): Call<TypedInput>
}
