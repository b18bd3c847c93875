/*
 * Callbacks for the video library calls: deleting a record, fetching the user's list, other
 * players' videos or a video list, share info and highlight covers. Each hands back its data and
 * GSDKError in one onResult; only FetchMarketingCallback splits success and failure.
 */
package com.bytedance.ttgame.module.screenrecord.api

import com.bytedance.ttgame.base.GSDKError

interface DeleteVideoRecordCallback {
    fun onResult(gsdkError: GSDKError)
}

/** The user's video list as a map: balance, video_list, has_more, current_page, ... */
interface FetchMarketingCallback {
    fun onSuccess(result: HashMap<String, Any>)
    fun onFail(gsdkError: GSDKError)
}

interface FetchOtherVideoCallback {
    fun onResult(gsdkError: GSDKError, data: VideoInfoData)
}

interface FetchVideoListCallback {
    fun onResult(gsdkError: GSDKError, videoList: List<ReplayVideoInfo>)
}

interface QueryShareInfoCallback {
    fun onResult(gsdkError: GSDKError, info: String, shareId: String)
}

interface GenerateHighLightCoverListener {
    fun onResult(gsdkError: GSDKError, coverPath: String)
}
