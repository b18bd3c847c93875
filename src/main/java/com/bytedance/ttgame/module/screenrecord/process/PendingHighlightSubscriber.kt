/*
 * Handles the single result of fetching the pending highlight videos for one id. On success it
 * converts each DownloadedVideo into a ConvertResult. It sends them with a success error to the
 * PostProcessCallback under the query id mapped from this id, and logs a monitor event with status
 * 0. On failure it only logs status 1 and never calls the callback. In both cases the id is then
 * removed from the stored pending query id map.
 */
package com.bytedance.ttgame.module.screenrecord.process

import android.app.Application

import com.bytedance.ttgame.module.screenrecord.DownloadedVideo
import com.bytedance.ttgame.module.screenrecord.HighlightManager
import com.bytedance.ttgame.module.screenrecord.Util
import com.bytedance.ttgame.module.screenrecord.WrapperGSDKError
import com.bytedance.ttgame.module.screenrecord.api.ConvertResult
import com.bytedance.ttgame.module.screenrecord.api.PostProcessCallback
import com.bytedance.ttgame.module.screenrecord.api.PostProcessResult
import com.bytedance.ttgame.module.screenrecord.lib.common.ReplayManager

import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable

class PendingHighlightSubscriber(
    private val id: String,
    private val app: Application,
    private val queryIdMap: Map<String, String?>,
    private val callback: PostProcessCallback
) : SingleObserver<List<DownloadedVideo>> {
    override fun onSuccess(t: List<DownloadedVideo>) {
        if (ReplayManager.debug) {
            Util.debugWarning("fetchLastPendingHighlightVideos onSuccess id = ${id} , t = $t")
        }
        val ret = t.map {
            ConvertResult(
                it.aid, it.shareId, it.vid, it.taskId, it.url, it.localPath, it.type,
                it.coverUrl,
                it.coverPath, it.templateExtra, it.md5
            )
        }.toTypedArray()
        val result = PostProcessResult(
            queryIdMap[id].orEmpty(),
            WrapperGSDKError.toSuccess(),
            ret
        )
        callback.onResult(result)
        Util.debugMonitor("fetch_last_pending_videos", 0)
        HighlightManager.removePendingHighlightQueryIdMap(app, listOf(id))
    }

    /**
     * The Disposable is not kept, so this subscription cannot be cancelled from here.
     */
    override fun onSubscribe(d: Disposable) {
    }

    override fun onError(e: Throwable) {
        if (ReplayManager.debug) {
            Util.debugWarning("fetchLastPendingHighlightVideos onError e = ${e.message}")
        }
        Util.debugMonitor("fetch_last_pending_videos", 1)
        HighlightManager.removePendingHighlightQueryIdMap(app, listOf(id))
    }
}
