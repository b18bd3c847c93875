/*
 * Declares the screen-record backend endpoints as a Retrofit interface. A Retrofit instance
 * creates the implementation, and NetApiRetrofitDelegateImpl forwards each INetApi call to it.
 * POST methods marked @FormUrlEncoded send their map as form fields, while GET methods append
 * their map as query parameters. Results come back as RxJava Observable or Single streams, and the
 * converters configured on that Retrofit instance turn response bodies into these types.
 */
package com.bytedance.ttgame.module.screenrecord.net.ttnetimpl

import com.bytedance.retrofit2.http.AddCommonParam
import com.bytedance.retrofit2.http.FieldMap
import com.bytedance.retrofit2.http.FormUrlEncoded
import com.bytedance.retrofit2.http.GET
import com.bytedance.retrofit2.http.POST
import com.bytedance.retrofit2.http.QueryMap
import com.bytedance.ttgame.module.screenrecord.net.AsyncStatusResponse
import com.bytedance.ttgame.module.screenrecord.net.BaseResponse
import com.bytedance.ttgame.module.screenrecord.net.FetchVCloudConfigResponse
import com.bytedance.ttgame.module.screenrecord.net.GetEditorResResponse
import com.bytedance.ttgame.module.screenrecord.net.PicturePickResponseData
import com.bytedance.ttgame.module.screenrecord.net.PictureUploadConfigResponseData
import com.bytedance.ttgame.module.screenrecord.net.ProcessedVideosResponse
import com.bytedance.ttgame.module.screenrecord.net.ShareInfoResponseData
import com.bytedance.ttgame.module.screenrecord.net.UploadJsonResponse
import com.bytedance.ttgame.module.screenrecord.net.UploadVidResponse
import com.bytedance.ttgame.module.screenrecord.net.VESDKAuthParamResponse

import io.reactivex.Observable
import io.reactivex.Single

interface INetRetrofitApi {
    /**
     * Paths are relative to the client's base URL. They are compile-time constants because
     * annotation arguments must be constants.
     */
    companion object {
        private const val UPLOAD_VCLOUD_CONFIG_URL = "/gsdk/video_record/upload_sign"
        private const val UPLOAD_CP_JSON_URL = "/gsdk/video_record/cut"
        private const val UPLOAD_VIDS_URL = "/gsdk/video_record/fragments"
        private const val UPLOAD_PIC_ID_URL = "/gsdk/video_record/pic_fragments"
        private const val UPLOAD_ACTIVITY_INFO = "/gsdk/video_record/activity_fragments"
        private const val QUERY_PROCESSED_VIDEOS_URL = "/gsdk/video_record/status"
        private const val GET_EDITOR_RESOURCE_URL = "/gsdk/video_record/local/resource"
        private const val LOCAL_UPLOAD_CP_JSON_URL = "/gsdk/video_record/local/cut_info"
        private const val LIST = "/gsdk/video_record/list"
        private const val DEL = "/gsdk/video_record/del"
        private const val ROUTE_ENTRANCE_ASYNC_STATUS = "/gsdk/video_record/async/status"
        private const val GET_SHARE_INFO = "/gsdk/video_record/share_info"
        private const val PICK_PICTURES = "/gsdk/video_record/pic_cut"
        private const val FETCH_PICTURE_UPLOAD_CONFIG = "/gsdk/video_record/pic_upload_sign"
        private const val GET_VESDK_AUTH_PARAM = "/gsdk/video_record/ve_token"
    }

    /**
     * Form-encoded POSTs send every map entry as a body field, and Retrofit URL-encodes both keys
     * and values.
     */
    @FormUrlEncoded
    @POST(UPLOAD_VCLOUD_CONFIG_URL)
    fun fetchVCloudConfig(@FieldMap bodyParams : Map<String, String>): Observable<FetchVCloudConfigResponse>

    @FormUrlEncoded
    @POST(UPLOAD_CP_JSON_URL)
    fun uploadCpJson(@FieldMap bodyParams : Map<String, String>): Observable<UploadJsonResponse>

    @FormUrlEncoded
    @POST(UPLOAD_VIDS_URL)
    fun uploadVids(@FieldMap bodyParams : Map<String, String>, @AddCommonParam includeExtra : Boolean = true): Observable<UploadVidResponse>

    /**
     * queryProcessedVideo, queryProcessedVideos and queryProcessedVideosV2 all post to the same
     * status path. They differ only in name, and V2 also returns a Single that emits one response
     * or an error.
     */
    @FormUrlEncoded
    @POST(QUERY_PROCESSED_VIDEOS_URL)
    fun queryProcessedVideo(@FieldMap bodyParams : Map<String, String>): Observable<ProcessedVideosResponse>


    @FormUrlEncoded
    @POST(QUERY_PROCESSED_VIDEOS_URL)
    fun queryProcessedVideos(@FieldMap bodyParams : Map<String, String>): Observable<ProcessedVideosResponse>

    /**
     * Resource lookup is a GET, so the map is sent as a query string rather than as a form body.
     */
    @GET(GET_EDITOR_RESOURCE_URL)
    fun getEditorResource(@QueryMap queryParams: Map<String, String>): Observable<GetEditorResResponse>

    @FormUrlEncoded
    @POST(LOCAL_UPLOAD_CP_JSON_URL)
    fun localUploadCpJson(@FieldMap bodyParams : Map<String, String>): Observable<UploadJsonResponse>

    /**
     * Returns the raw response body as a String and leaves any parsing to the caller;
     * deleteVideoRecord does the same.
     */
    @GET(LIST)
    fun fetchUserVideoList(@QueryMap queryParams : Map<String, String>): Observable<String>

    @FormUrlEncoded
    @POST(QUERY_PROCESSED_VIDEOS_URL)
    fun queryProcessedVideosV2(@FieldMap bodyParams : Map<String, String>): Single<ProcessedVideosResponse>

    /**
     * Has the same form-plus-flag shape as uploadVids, but uses the picture fragments path and
     * returns a Single.
     */
    @FormUrlEncoded
    @POST(UPLOAD_PIC_ID_URL)
    fun uploadPictureIds(@FieldMap bodyParams : Map<String, String>, @AddCommonParam includeExtra : Boolean = true): Single<UploadVidResponse>

    @FormUrlEncoded
    @POST(DEL)
    fun deleteVideoRecord(@FieldMap bodyParams : Map<String, String>): Single<String>

    @FormUrlEncoded
    @POST(UPLOAD_ACTIVITY_INFO)
    fun uploadActivityInfo(@FieldMap bodyParams : Map<String, String>): Single<UploadVidResponse>

    @FormUrlEncoded
    @POST(ROUTE_ENTRANCE_ASYNC_STATUS)
    fun asyncLocalEditorStatus(@FieldMap bodyParams : Map<String, String>): Observable<AsyncStatusResponse>

    /**
     * The Single-returning share and picture endpoints wrap their payload in BaseResponse, unlike
     * the Observable calls above, which return flat response types.
     */
    @GET(GET_SHARE_INFO)
    fun queryShareInfo(@QueryMap queryParams: Map<String, String>): Single<BaseResponse<ShareInfoResponseData>>

    @FormUrlEncoded
    @POST(PICK_PICTURES)
    fun pickPictures(@FieldMap bodyParams : Map<String, String>): Single<BaseResponse<PicturePickResponseData>>

    @FormUrlEncoded
    @POST(FETCH_PICTURE_UPLOAD_CONFIG)
    fun fetchPictureUploadConfig(@FieldMap bodyParams : Map<String, String>): Single<BaseResponse<PictureUploadConfigResponseData>>

    @GET(GET_VESDK_AUTH_PARAM)
    fun getVESDKAuthParam(@QueryMap queryParams: Map<String, String>): Observable<VESDKAuthParamResponse>


}
