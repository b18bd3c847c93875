/*
 * Adapts the Retrofit-generated INetRetrofitApi to the module's INetApi contract. Each call is
 * forwarded with its parameter map unchanged, and the same Rx stream is returned. No threading,
 * retry or error mapping happens here, so callers choose schedulers and handle failures on the
 * stream they receive.
 */
package com.bytedance.ttgame.module.screenrecord.net.ttnetimpl

import com.bytedance.ttgame.module.screenrecord.net.AsyncStatusResponse
import com.bytedance.ttgame.module.screenrecord.net.BaseResponse
import com.bytedance.ttgame.module.screenrecord.net.FetchVCloudConfigResponse
import com.bytedance.ttgame.module.screenrecord.net.GetEditorResResponse
import com.bytedance.ttgame.module.screenrecord.net.INetApi
import com.bytedance.ttgame.module.screenrecord.net.PicturePickResponseData
import com.bytedance.ttgame.module.screenrecord.net.PictureUploadConfigResponseData
import com.bytedance.ttgame.module.screenrecord.net.ProcessedVideosResponse
import com.bytedance.ttgame.module.screenrecord.net.ShareInfoResponseData
import com.bytedance.ttgame.module.screenrecord.net.UploadJsonResponse
import com.bytedance.ttgame.module.screenrecord.net.UploadVidResponse
import com.bytedance.ttgame.module.screenrecord.net.VESDKAuthParamResponse

import io.reactivex.Observable
import io.reactivex.Single

/**
 * Holds the INetRetrofitApi that receives every call. The property is public and is never
 * reassigned.
 */
class NetApiRetrofitDelegateImpl(val delegate:INetRetrofitApi):INetApi {
    override fun fetchVCloudConfig(bodyParams: Map<String, String>): Observable<FetchVCloudConfigResponse> {
        return delegate.fetchVCloudConfig(bodyParams)
    }

    override fun uploadCpJson(bodyParams: Map<String, String>): Observable<UploadJsonResponse> {
        return delegate.uploadCpJson(bodyParams)
    }

    override fun uploadVids(bodyParams: Map<String, String>): Observable<UploadVidResponse> {
        return delegate.uploadVids(bodyParams)
    }

    /**
     * Routes to queryProcessedVideo rather than queryProcessedVideos. Both Retrofit methods post
     * the same body to the same status path, so the request sent is identical.
     */
    override fun queryProcessedVideos(bodyParams: Map<String, String>): Observable<ProcessedVideosResponse> {
       return delegate.queryProcessedVideo(bodyParams)
    }

    override fun queryProcessedVideo(bodyParams: Map<String, String>): Observable<ProcessedVideosResponse> {
        return delegate.queryProcessedVideo(bodyParams)
    }

    override fun getEditorResource(queryParams: Map<String, String>): Observable<GetEditorResResponse> {
        return delegate.getEditorResource(queryParams)
    }

    override fun localUploadCpJson(bodyParams: Map<String, String>): Observable<UploadJsonResponse> {
        return delegate.localUploadCpJson(bodyParams)
    }

    /**
     * Unlike the two status methods above, this returns a Single, which emits one response or an
     * error instead of a stream.
     */
    override fun queryProcessedVideosV2(bodyParams: Map<String, String>): Single<ProcessedVideosResponse> {
        return delegate.queryProcessedVideosV2(bodyParams)
    }

    /**
     * Handles the flag the same way as uploadVids: includeExtra is left at its default of true.
     */
    override fun uploadPictureIds(bodyParams: Map<String, String>): Single<UploadVidResponse> {
        return delegate.uploadPictureIds(bodyParams)
    }

    override fun pickPictures(bodyParams: Map<String, String>): Single<BaseResponse<PicturePickResponseData>> {
        return delegate.pickPictures(bodyParams)
    }

    override fun fetchPictureUploadConfig(bodyParams: Map<String, String>): Single<BaseResponse<PictureUploadConfigResponseData>> {
        return delegate.fetchPictureUploadConfig(bodyParams)
    }

    override fun uploadActivityInfo(bodyParams: Map<String, String>): Single<UploadVidResponse> {
        return delegate.uploadActivityInfo(bodyParams)
    }

    override fun queryShareInfo(queryParams: Map<String, String>): Single<BaseResponse<ShareInfoResponseData>> {
        return delegate.queryShareInfo(queryParams)
    }

    override fun asyncLocalEditorStatus(bodyParams: Map<String, String>): Observable<AsyncStatusResponse> {
        return delegate.asyncLocalEditorStatus(bodyParams)
    }

    /**
     * Both the list call and the delete call pass through the raw String body, so any JSON parsing
     * is up to the caller of INetApi.
     */
    override fun fetchUserVideoList(queryParams: Map<String, String>): Observable<String> {
        return delegate.fetchUserVideoList(queryParams)
    }

    override fun deleteVideoRecord(bodyParams: Map<String, String>): Single<String> {
        return delegate.deleteVideoRecord(bodyParams)
    }

    /**
     * GET-backed methods such as this one pass a query map rather than a form body, but they
     * forward the same way.
     */
    override fun getVESDKAuthParam(queryParams: Map<String, String>): Observable<VESDKAuthParamResponse> {
        return delegate.getVESDKAuthParam(queryParams)
    }

}
