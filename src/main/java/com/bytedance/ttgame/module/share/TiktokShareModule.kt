/*
 * Shares a video to TikTok through the TikTok open SDK in answer to bridge calls. onBridgeCalled
 * first stores the caller's callback in ShareCallbackManager, and every later outcome, success or
 * failure, is reported through it. It then builds the API from the share key, checks that the app
 * is installed and supports sharing, and validates the parameter map. For shareVideo, a URL is
 * first saved through IShareService.saveVideo and the saved path is passed on, while a local path
 * goes straight to shareVideo. shareVideo builds a Share.Request and hands it to mTTShareApi,
 * which onBridgeCalled must already have set.
 */
package com.bytedance.ttgame.module.share

import android.app.Activity
import android.content.Intent
import android.os.Build
import com.bytedance.sdk.open.tiktok.TikTokOpenApiFactory
import com.bytedance.sdk.open.tiktok.TikTokOpenConfig
import com.bytedance.sdk.open.tiktok.api.TikTokOpenApi
import com.bytedance.sdk.open.tiktok.base.MediaContent
import com.bytedance.sdk.open.tiktok.base.VideoObject
import com.bytedance.sdk.open.tiktok.share.Share
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.log.IGLogService
import com.bytedance.ttgame.module.share.api.IShareChannelName
import com.bytedance.ttgame.module.share.api.IShareService
import com.bytedance.ttgame.module.share.api.utils.FileUtils
import com.bytedance.ttgame.module.share.api.utils.MediaCallback
import com.bytedance.ttgame.module.share.api.utils.PackageTool
import com.bytedance.ttgame.module.share.api.utils.ShareCallbackManager
import com.bytedance.ttgame.module.share.api.utils.ShareKeyManager
import com.bytedance.ttgame.sdk.module.bridge.ICommonBridgeInterface
import com.bytedance.ttgame.sdk.module.bridge.IResultCallback

/**
 * Registered with the RN engine by TiktokShareService, and getName supplies the name the bridge
 * knows it by.
 */
class TiktokShareModule: ICommonBridgeInterface(), IShareChannelName {

    companion object {
        const val MODULE_NAME = "TiktokShareModule"

        /**
         * Set as callerLocalEntry on every request, so TikTok returns the share result to that
         * activity and not to this module.
         */
        const val TIKTOK_ENTRY_ACTIVITY = "com.bytedance.ttgame.module.share.TikTokEntryActivity"
    }

    private val logService = ModuleManager.getService(IGLogService::class.java)
    /**
     * Read once, when the module is constructed; while it is blank, onBridgeCalled creates no API.
     */
    private var mTTKey: String = ShareKeyManager.getTTKey()
    /**
     * Written by onBridgeCalled and read by shareVideo, including from inside the saveVideo
     * success callback.
     */
    private var mTTShareApi: TikTokOpenApi? = null

    override fun onBridgeCalled(method: String?, map: HashMap<*, *>?, callback: IResultCallback?) {
        logService?.d("gsdk_share_service", "onBridgeCalled() called with: method = $method, map = $map, callback = $callback")
        // Stored before any check so that the early failure results below still reach this caller.
        ShareCallbackManager.setCallback(callback)
        if(mTTKey.isNotBlank()){
            val config = TikTokOpenConfig(mTTKey)
            // The factory is initialised and a new API is created on each call, bound to the share
            // activity that IShareService provides.
            TikTokOpenApiFactory.init(config)
            mTTShareApi = TikTokOpenApiFactory.create(ModuleManager.getService(IShareService::class.java)!!.shareActivity)
        }

        if (mTTShareApi == null) {
            ShareCallbackManager.handleShareResult(-412004, "tiktok init fail", null, null)
            return
        }

        if (!mTTShareApi!!.isAppInstalled) {
            // 未安装 tiktok，返回
            ShareCallbackManager.handleShareResult(-410002, "tiktok not install", null, null)
            return
        }

        if (!mTTShareApi!!.isAppSupportShare) {
            // 不支持的版本，返回
            ShareCallbackManager.handleShareResult(-412003, "app version is not support", null, null)
            return
        }
        // Checked after the availability checks, so a missing or unsupported app is reported
        // before a bad parameter map.
        if(map == null) {
            ShareCallbackManager.handleShareResult(-419999, "onBridgeCalled param map can't be null !", null, null)
            return
        }
        // Missing entries become empty strings, so the blank checks below cover both absent and
        // empty values.
        val videoUrl = map["videoUrl"] as String? ?: ""
        val videoPath = map["videoPath"] as String? ?: ""

        when (method) {
            "shareVideo" -> {
                // videoUrl takes priority: when both are given, the URL is saved through saveVideo
                // and videoPath is ignored.
                if (videoUrl.isNotBlank()) {
                    ModuleManager.getService(IShareService::class.java)!!.saveVideo(ModuleManager.getService(IShareService::class.java)!!.shareActivity, videoUrl, object : MediaCallback<String> {
                        override fun onSuccess(url: String) {
                            shareVideo(url, map["aweHashtag"] as String? ?: "", map["aweExtraJson"] as String?)
                        }

                        override fun onFail() {
                            ShareCallbackManager.handleShareResult(-412005, "save video fail", null, null)
                        }
                    })
                } else if (videoPath.isNotBlank()) {
                    shareVideo(videoPath, map["aweHashtag"] as String? ?: "", map["aweExtraJson"] as String?)
                } else {
                    ShareCallbackManager.handleShareResult(-419999, "videoUrl and videoPath can't both be blank !", null, null)
                }

            }
            else -> {
                ShareCallbackManager.handleShareResult(-419999, "unsupported method: $method", null, null)
            }
        }
    }

    private fun shareVideo(videoPath: String, hashTag: String, extraJson: String?) {
        var videoList: ArrayList<String> = ArrayList()
        // From API 24 on, the path is turned into a content URI by FileUtils.getFileProviderUri
        // for the package chosen by getPackageName; older versions pass the raw path.
        if (Build.VERSION.SDK_INT >= 24) {
            videoList.add(FileUtils.getFileProviderUri(ModuleManager.getService(IShareService::class.java)!!.shareActivity, videoPath, getPackageName()).toString())
        } else {
            videoList.add(videoPath)
        }

        val videoObject = VideoObject()
        videoObject.mVideoPaths = videoList

        val mediaContent = MediaContent()
        mediaContent.mMediaObject = videoObject

        val request = Share.Request()
        request.mMediaContent = mediaContent
        // 可选，分享结果回调到此 activity
        request.callerLocalEntry = TIKTOK_ENTRY_ACTIVITY

        // 可选，hashTagList 为话题列表
        if (hashTag.isNotBlank()) {
            // Splits a comma-separated list, so "a,b" gives ["a", "b"]; any spaces around the tags
            // are kept.
            request.mHashTagList = hashTag.split(",").toMutableList() as ArrayList<String>
        }

        request.mAnchorSourceType = "game"

        // 可选，需要透传的 awe 参数
        request.mExtra = extraJson

        // Relies on mTTShareApi having been set by onBridgeCalled; the result arrives later at the
        // entry activity.
        mTTShareApi!!.share(request)
    }

    /**
     * Uses the first package name when PackageTool reports it installed, otherwise the second; the
     * choice decides which package the content URI is built for.
     */
    override fun getPackageName() = if (PackageTool.isInstalledApp("com.zhiliaoapp.musically")) {
        "com.zhiliaoapp.musically"
    } else {
        "com.ss.android.ugc.trill"
    }

    override fun getName() = MODULE_NAME

    override fun onActivityResult(
        activity: Activity?,
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ): Boolean {
        // Returns false for every request, so this module handles no activity results.
        return false
    }

}
