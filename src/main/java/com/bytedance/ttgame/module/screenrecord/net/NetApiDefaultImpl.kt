/*
 * Implements INetApi by turning each call into a one-item Rx stream. On the io scheduler, each
 * stream sends a GET or POST through the injected INetClient to a path under
 * ReplayManager.getHost() and turns the response body into a typed result. Most methods parse the
 * whole body with JsonUtil.gson. The picture and share methods instead read code, message and
 * log_id with JSONObject and parse only the "data" field into a BaseResponse. fetchUserVideoList
 * and deleteVideoRecord hand back the raw body string. No request is sent until something
 * subscribes, and any network, cast or parse exception reaches the subscriber as onError.
 */
package com.bytedance.ttgame.module.screenrecord.net

import com.bytedance.ttgame.module.screenrecord.lib.common.INetClient
import com.bytedance.ttgame.module.screenrecord.lib.common.ReplayManager
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

/**
 * netclient is the only state kept. The host prefix is read from ReplayManager inside each map, at
 * request time, so a host change applies to every later subscription.
 */
class NetApiDefaultImpl(val netclient: INetClient) : INetApi {

    override fun fetchVCloudConfig(bodyParams: Map<String, String>): Observable<FetchVCloudConfigResponse> {
        // The item 1 is only a trigger. observeOn(Schedulers.io()) moves the map, and with it the
        // blocking post, off the subscribing thread onto an io worker.
        return Observable.just(1)
                .observeOn(Schedulers.io()).map {
                    // Each path here has no leading slash, so getHost() must supply the trailing
                    // one. Every request in this class passes null as the third argument.
                    val response = netclient.post(ReplayManager.getHost() + "gsdk/video_record/upload_sign",
                            bodyParams,
                            null)
                    // If response.data is null or not a String, the cast throws and the stream
                    // ends in onError instead of emitting a response.
                    return@map JsonUtil.gson.fromJson(response.data as String,
                            FetchVCloudConfigResponse::class.java)
                }
    }

    /**
     * Posts the cut request body and parses the reply as UploadJsonResponse, the same type
     * localUploadCpJson uses for its local endpoint.
     */
    override fun uploadCpJson(bodyParams: Map<String, String>): Observable<UploadJsonResponse> {
        return Observable.just(1)
                .observeOn(Schedulers.io())
                .map {
                    val response = netclient.post(
                            ReplayManager.getHost() + "gsdk/video_record/cut",
                            bodyParams, null
                    )
                    return@map JsonUtil.gson.fromJson(response.data as String, UploadJsonResponse::class.java)
                }
    }

    /**
     * Posts video fragment ids and parses the reply as UploadVidResponse, a type also reused by
     * uploadPictureIds and uploadActivityInfo.
     */
    override fun uploadVids(bodyParams: Map<String, String>): Observable<UploadVidResponse> {
        return Observable.just(1)
                .observeOn(Schedulers.io())
                .map {
                    val response = netclient.post(
                            ReplayManager.getHost() + "gsdk/video_record/fragments",
                            bodyParams, null
                    )

                    return@map JsonUtil.gson.fromJson(response.data as String, UploadVidResponse::class.java)
                }
    }

    /**
     * Uses the status endpoint shared with queryProcessedVideo and queryProcessedVideosV2. All
     * three parse ProcessedVideosResponse.
     */
    override fun queryProcessedVideos(bodyParams: Map<String, String>): Observable<ProcessedVideosResponse> {
        return Observable.just(1)
                .observeOn(Schedulers.io())
                .map {
                    val response = netclient.post(
                            ReplayManager.getHost() + "gsdk/video_record/status", bodyParams, null
                    )
                    return@map JsonUtil.gson.fromJson(
                            response.data as String,
                            ProcessedVideosResponse::class.java
                    )
                }
    }

    /**
     * Identical to queryProcessedVideos in endpoint, body and result type, so both names reach the
     * same request.
     */
    override fun queryProcessedVideo(bodyParams: Map<String, String>): Observable<ProcessedVideosResponse> {
        return Observable.just(1)
                .observeOn(Schedulers.io())
                .map {
                    val response = netclient.post(
                            ReplayManager.getHost() + "gsdk/video_record/status", bodyParams, null
                    )
                    return@map JsonUtil.gson.fromJson(
                            response.data as String,
                            ProcessedVideosResponse::class.java
                    )
                }
    }

    override fun getEditorResource(queryParams: Map<String, String>): Observable<GetEditorResResponse> {
        return Observable.just(1)
                .observeOn(Schedulers.io())
                .map {
                    // Unlike the posts above, this sends queryParams with netclient.get.
                    val response = netclient.get(ReplayManager.getHost() + "gsdk/video_record/local/resource", queryParams, null)
                    return@map JsonUtil.gson.fromJson(response.data as String,
                            GetEditorResResponse::class.java)
                }
    }

    override fun localUploadCpJson(bodyParams: Map<String, String>): Observable<UploadJsonResponse> {
        return Observable.just(1)
                .observeOn(Schedulers.io())
                .map {
                    val response = netclient.post(ReplayManager.getHost() + "gsdk/video_record/local/cut_info",
                            bodyParams,
                            null)
                    return@map JsonUtil.gson.fromJson(response.data as String,
                            UploadJsonResponse::class.java)
                }
    }

    /**
     * Same request as queryProcessedVideos, but as a Single: it emits exactly one response or one
     * error and has no completion-without-value case.
     */
    override fun queryProcessedVideosV2(bodyParams: Map<String, String>): Single<ProcessedVideosResponse>{
        return Single.just(1)
                .observeOn(Schedulers.io())
                .map {
                    val response = netclient.post(
                        ReplayManager.getHost() + "gsdk/video_record/status", bodyParams, null
                    )
                    return@map JsonUtil.gson.fromJson(
                        response.data as String,
                        ProcessedVideosResponse::class.java
                    )
                }
    }

    /**
     * 图集业务
     */
    override fun uploadPictureIds(bodyParams: Map<String, String>): Single<UploadVidResponse> {
        // Posts picture fragment ids to pic_fragments and reuses UploadVidResponse for the reply.
        return Single.just(1)
                .observeOn(Schedulers.io())
                .map {
                    val response = netclient.post(
                            ReplayManager.getHost() + "gsdk/video_record/pic_fragments",
                            bodyParams, null
                    )

                    return@map JsonUtil.gson.fromJson(response.data as String, UploadVidResponse::class.java)
                }
    }

    override fun pickPictures(bodyParams: Map<String, String>): Single<BaseResponse<PicturePickResponseData>> {
        return Single.just(1).observeOn(Schedulers.io()).map {
            val response = netclient.post(ReplayManager.getHost() + "gsdk/video_record/pic_cut",
                    bodyParams,
                    null)

            // Parses the body into a JSONObject first, so a body that is not a JSON object throws
            // JSONException into onError.
            val json = JSONObject(response.data as String)
            // Missing fields fall back to defaults. For example, {"code":0,"message":"ok"} gives
            // code 0, message "ok", logId "" and, because optString("data") returns "" and Gson
            // returns null for empty input, data null. A body with no code gives code -1.
            BaseResponse(
                    code = json.optInt("code", -1),
                    message = json.optString("message", ""),
                    logId = json.optString("log_id", ""),
                    data = JsonUtil.gson.fromJson(json.optString("data"), PicturePickResponseData::class.java)
            )
        }
    }
    /**
     * Uses the same envelope pattern as pickPictures for the picture upload signature, so data may
     * likewise be null when the field is absent.
     */
    override fun fetchPictureUploadConfig(bodyParams: Map<String, String>): Single<BaseResponse<PictureUploadConfigResponseData>> {
        return Single.just(1).observeOn(Schedulers.io()).map {
            val response = netclient.post(ReplayManager.getHost() + "gsdk/video_record/pic_upload_sign",
                    bodyParams,
                    null)
            val json = JSONObject(response.data as String)
            BaseResponse(
                    code = json.optInt("code", -1),
                    message = json.optString("message", ""),
                    logId = json.optString("log_id", ""),
                    data = JsonUtil.gson.fromJson(json.optString("data"), PictureUploadConfigResponseData::class.java)
            )
        }
    }

    /**
     * 活动影片
     */
    override fun uploadActivityInfo(bodyParams: Map<String, String>): Single<UploadVidResponse>{
        // Posts activity fragment info and reuses UploadVidResponse for the reply.
        return Single.just(1).observeOn(Schedulers.io())
            .map {
                val response = netclient.post(
                    ReplayManager.getHost() + "gsdk/video_record/activity_fragments",
                    bodyParams, null
                )
                return@map JsonUtil.gson.fromJson(response.data as String, UploadVidResponse::class.java)
            }
    }

    /**
     * 获取分享内容信息
     */
    override fun queryShareInfo(queryParams: Map<String, String>): Single<BaseResponse<ShareInfoResponseData>>{
        return Single.just(1)
                .observeOn(Schedulers.io())
                .map {
                    // This is a GET, so queryParams travel as query parameters. The envelope is
                    // then built as in pickPictures, with the same -1, "" and null defaults.
                    val response = netclient.get(ReplayManager.getHost() + "gsdk/video_record/share_info", queryParams, null)
                    val json = JSONObject(response.data as String)
                    return@map BaseResponse(
                            code = json.optInt("code", -1),
                            message = json.optString("message", ""),
                            logId = json.optString("log_id", ""),
                            data = JsonUtil.gson.fromJson(json.optString("data"), ShareInfoResponseData::class.java)
                    )
                }
    }

    /**
     * 异步化状态查询
     */
    override fun asyncLocalEditorStatus(bodyParams: Map<String, String>): Observable<AsyncStatusResponse> {
        return Observable.just(1).observeOn(Schedulers.io())
                .map {
                    // Posts to the async status endpoint and parses the whole body as
                    // AsyncStatusResponse, with no envelope step.
                    val response = netclient.post(ReplayManager.getHost() + "gsdk/video_record/async/status",
                            bodyParams,
                            null)
                    return@map JsonUtil.gson.fromJson(response.data as String,
                            AsyncStatusResponse::class.java)
                }
    }

    override fun fetchUserVideoList(queryParams: Map<String, String>): Observable<String> {
        return Observable.just(1).observeOn(Schedulers.io())
                .map {
                    // Returns the raw body string without parsing, leaving its interpretation to
                    // the subscriber.
                    return@map netclient.get(ReplayManager.getHost() + "gsdk/video_record/list", queryParams, null).data as String
                }
    }

    /**
     * 删除录屏视频
     */
    override fun deleteVideoRecord(bodyParams: Map<String, String>): Single<String> {
        return Single.just(1).observeOn(Schedulers.io())
                .map {
                    // Emits the raw reply string of the delete request as the Single's value. No
                    // code or data check is made here.
                    return@map netclient.post(ReplayManager.getHost() + "gsdk/video_record/del", bodyParams, null).data as String
                }
    }

    /**
     * 获取VESDKAuthParam鉴权
     */
    override fun getVESDKAuthParam(queryParams: Map<String, String>): Observable<VESDKAuthParamResponse> {
        return Observable.just(1).observeOn(Schedulers.io())
                .map {
                    // Uses a GET with queryParams and parses the whole body as
                    // VESDKAuthParamResponse.
                    val response = netclient.get(ReplayManager.getHost() + "gsdk/video_record/ve_token",
                            queryParams, null)
                    return@map JsonUtil.gson.fromJson(response.data as String,
                            VESDKAuthParamResponse::class.java)
                }
    }
}
