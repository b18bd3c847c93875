/*
 * Declares the screen-recording network calls as RxJava streams. Each call takes a flat string
 * map, which is named either queryParams or bodyParams, and emits a typed response. Calls that
 * return Single emit one result or an error, while the others return Observable. No call order or
 * shared state is expressed here.
 */
package com.bytedance.ttgame.module.screenrecord.net

import io.reactivex.Observable
import io.reactivex.Single

interface INetApi {

    fun getEditorResource(queryParams: Map<String, String>): Observable<GetEditorResResponse>

    fun asyncLocalEditorStatus(bodyParams: Map<String, String>): Observable<AsyncStatusResponse>

    fun uploadCpJson(bodyParams: Map<String, String>): Observable<UploadJsonResponse>

    fun localUploadCpJson(bodyParams: Map<String, String>): Observable<UploadJsonResponse>

    fun uploadVids(bodyParams: Map<String, String>): Observable<UploadVidResponse>

    fun uploadActivityInfo(bodyParams: Map<String, String>): Single<UploadVidResponse>

    fun queryProcessedVideos(bodyParams: Map<String, String>): Observable<ProcessedVideosResponse>

    /**
     * Same inputs and response type as queryProcessedVideos, but it returns a Single instead of an
     * Observable.
     */
    fun queryProcessedVideosV2(bodyParams: Map<String, String>): Single<ProcessedVideosResponse>

    fun queryProcessedVideo(bodyParams: Map<String, String>): Observable<ProcessedVideosResponse>

    fun getVESDKAuthParam(queryParams: Map<String, String>): Observable<VESDKAuthParamResponse>

    fun fetchVCloudConfig(bodyParams: Map<String, String>): Observable<FetchVCloudConfigResponse>

    /**
     * Emits the raw response body as a String, so callers must parse it themselves;
     * fetchUserVideoList does the same.
     */
    fun deleteVideoRecord(bodyParams: Map<String, String>): Single<String>

    fun fetchUserVideoList(queryParams: Map<String, String>): Observable<String>

    /**
     * Wraps its payload in the generic BaseResponse, as pickPictures and queryShareInfo also do.
     */
    fun fetchPictureUploadConfig(bodyParams: Map<String, String>): Single<BaseResponse<PictureUploadConfigResponseData>>

    fun uploadPictureIds(bodyParams: Map<String, String>): Single<UploadVidResponse>

    fun pickPictures(bodyParams: Map<String, String>) :Single<BaseResponse<PicturePickResponseData>>

    fun queryShareInfo(queryParams: Map<String, String>): Single<BaseResponse<ShareInfoResponseData>>
}
