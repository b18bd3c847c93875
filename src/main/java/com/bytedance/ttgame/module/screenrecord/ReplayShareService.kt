/*
 * Shares a recorded video file to TikTok through its open SDK and reports the outcome to a
 * TTShareEventCallback. Both public share calls go through share. It logs a start record, then
 * checks the file, the TikTok API and the installed app in turn, builds a Share.Request and hands
 * every outcome to result. result writes the result log entry and calls onSuccess or onFailed, so
 * each attempt that reaches share logs one start and one result. init stores a retrofit; until
 * then, shareVideoBehind fails at once.
 */
package com.bytedance.ttgame.module.screenrecord

import android.app.Activity
import com.bytedance.sdk.open.tiktok.TikTokOpenApiFactory
import com.bytedance.sdk.open.tiktok.TikTokOpenConfig
import com.bytedance.sdk.open.tiktok.api.TikTokOpenApi
import com.bytedance.sdk.open.tiktok.base.MediaContent
import com.bytedance.sdk.open.tiktok.base.VideoObject
import com.bytedance.sdk.open.tiktok.share.Share
import com.bytedance.ttgame.base.GSDKError
import com.bytedance.ttgame.main.internal.net.IRetrofit
import com.bytedance.ttgame.module.apimonitor.ModuleApiMonitor
import com.bytedance.ttgame.module.screenrecord.api.IReplayShareService
import com.bytedance.ttgame.module.share.api.callback.TTShareEventCallback
import com.bytedance.ttgame.module.share.api.utils.FileUtils
import com.bytedance.ttgame.module.share.api.utils.PackageTool
import com.bytedance.ttgame.module.share.api.utils.ShareKeyManager
import org.json.JSONObject
import java.io.File
import java.util.ArrayList

/**
 * Shares a recorded video through the share module's TikTok channel. A plain share hands the
 * video and its hashtags to TikTok; a share "behind" also carries the video's server ids and text
 * (for the web page that links back to the game) and, with an anchor, the game anchor. Each share
 * and its outcome go to the app log (gmreplay_share / gmreplay_share_result).
 */
class ReplayShareService : IReplayShareService {

    @JvmField
    val moduleApiMonitor = ModuleApiMonitor()

    /**
     * Null until init; only its presence is checked, by shareBehindEnable.
     */
    private var retrofit: IRetrofit? = null

    /** The GSDK server's retrofit; the linked ("behind") share needs it. */
    fun init(retrofit: IRetrofit) {
        this.retrofit = retrofit
    }

    /**
     * Returns null when there is no activity, ShareKeyManager gives a blank key, or the factory's
     * init fails; the factory is initialised again on every call.
     */
    private fun tiktok(activity: Activity?): TikTokOpenApi? {
        val key = ShareKeyManager.getTTKey()
        if (activity == null || key.isBlank() || !TikTokOpenApiFactory.init(TikTokOpenConfig(key))) {
            return null
        }
        return TikTokOpenApiFactory.create(activity)
    }

    override fun shareBehindEnable(): Boolean {
        return retrofit != null
    }

    override fun shareVideo(
        activity: Activity?,
        path: String?,
        aid: String?,
        shareId: String?,
        serverId: Int,
        roleId: String?,
        hashTag: ArrayList<String>?,
        callback: TTShareEventCallback?
    ) {
        // A plain share carries no extra and never an anchor.
        share(activity, path, shareId, hashTag, null, false, callback)
    }

    override fun shareVideoBehind(
        activity: Activity?,
        path: String?,
        aid: String?,
        shareId: String?,
        serverId: Int,
        roleId: String?,
        text: String?,
        hashTag: ArrayList<String>?,
        withAnchor: Boolean,
        callback: TTShareEventCallback?
    ) {
        // This failure happens before share runs, so it gets a result log entry but no start
        // entry.
        if (!shareBehindEnable()) {
            result(true, shareId, GSDKError(CODE_SHARE_BEHIND_DISABLED, "share behind is not enabled, call init first"), callback)
            return
        }
        // Nulls become empty strings, so every key is present; the JSON string travels as the
        // request's extra.
        val extra = JSONObject()
            .put("aid", aid.orEmpty())
            .put("share_id", shareId.orEmpty())
            .put("server_id", serverId)
            .put("role_id", roleId.orEmpty())
            .put("text", text.orEmpty())
        share(activity, path, shareId, hashTag, extra.toString(), withAnchor, callback, behind = true)
    }

    private fun share(
        activity: Activity?,
        path: String?,
        shareId: String?,
        hashTag: ArrayList<String>?,
        extra: String?,
        withAnchor: Boolean,
        callback: TTShareEventCallback?,
        behind: Boolean = false,
    ) {
        // Logged before any check, so attempts that fail are recorded too.
        replayShare(behind, shareId.orEmpty())
        // Needs an existing regular file; a null, empty or directory path fails with
        // CODE_VIDEO_NOT_FOUND.
        if (path.isNullOrEmpty() || !File(path).isFile) {
            result(behind, shareId, GSDKError(CODE_VIDEO_NOT_FOUND, "video not found: $path"), callback)
            return
        }
        val api = tiktok(activity)
        if (api == null) {
            result(behind, shareId, GSDKError(CODE_TIKTOK_INIT_FAIL, "tiktok init fail"), callback)
            return
        }
        if (!api.isAppInstalled) {
            result(behind, shareId, GSDKError(CODE_TIKTOK_NOT_INSTALLED, "tiktok not install"), callback)
            return
        }
        val video = VideoObject()
        // Picks the first package in TIKTOK_PACKAGES that is installed, falling back to the first
        // entry; it goes to getFileProviderUri together with the path.
        val app = TIKTOK_PACKAGES.firstOrNull { PackageTool.isInstalledApp(it) } ?: TIKTOK_PACKAGES[0]
        video.mVideoPaths = arrayListOf(FileUtils.getFileProviderUri(activity, path, app).toString())
        val request = Share.Request()
        request.mMediaContent = MediaContent().apply { mMediaObject = video }
        // A null hashtag list becomes an empty one.
        request.mHashTagList = hashTag ?: ArrayList()
        if (withAnchor) {
            request.mAnchorSourceType = "game"
        }
        // Null for a plain share.
        request.mExtra = extra
        val shared = api.share(request)
        // The SDK's boolean answer decides between code 0 (success) and CODE_SHARE_FAILED.
        result(behind, shareId, if (shared) GSDKError(0, "success") else GSDKError(CODE_SHARE_FAILED, "tiktok share failed"), callback)
    }

    private fun result(behind: Boolean, shareId: String?, error: GSDKError, callback: TTShareEventCallback?) {
        // The log status is 0 on success and 1 otherwise; a null callback is simply skipped.
        replayShareResult(behind, shareId.orEmpty(), error.code, error.message.orEmpty(), if (error.isSuccess) 0 else 1)
        if (error.isSuccess) callback?.onSuccess() else callback?.onFailed(error)
    }

    companion object {
        /**
         * Order matters: the first installed entry wins, and the first entry is the fallback.
         */
        private val TIKTOK_PACKAGES = arrayOf("com.zhiliaoapp.musically", "com.ss.android.ugc.trill")
        const val CODE_TIKTOK_NOT_INSTALLED = -410002
        const val CODE_TIKTOK_INIT_FAIL = -412004
        const val CODE_SHARE_FAILED = -410001
        const val CODE_VIDEO_NOT_FOUND = -120006
        const val CODE_SHARE_BEHIND_DISABLED = -129999
    }
}
