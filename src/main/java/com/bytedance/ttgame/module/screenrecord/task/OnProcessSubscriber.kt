/*
 * Receives the outcome of the post-record processing Single for one highlight task and closes the
 * task out. On success it collects the elapsed time, the total local video length and the total
 * cut length for the tracker. It then builds the task's PostProcessResult from the downloaded
 * videos and reports SUCCESS. On failure, the task's exception check runs first. If that check
 * does not handle the error, the throwable is mapped to a message, an error code, a reason code
 * and a GSDKError. The shared HighlightManager maps are updated for the alias, the failure is
 * reported, and the next queued highlight task may be started.
 */
package com.bytedance.ttgame.module.screenrecord.task

import android.os.Handler
import android.os.Looper
import android.widget.Toast

import com.bytedance.ttgame.module.screenrecord.DownloadedVideo
import com.bytedance.ttgame.module.screenrecord.HighlightManager
import com.bytedance.ttgame.module.screenrecord.IProcessTask
import com.bytedance.ttgame.module.screenrecord.ProgressResult
import com.bytedance.ttgame.module.screenrecord.Util
import com.bytedance.ttgame.module.screenrecord.WrapperGSDKError
import com.bytedance.ttgame.module.screenrecord.api.ConvertResult
import com.bytedance.ttgame.module.screenrecord.api.PostProcessResult
import com.bytedance.ttgame.module.screenrecord.lib.common.ReplayManager
import com.bytedance.ttgame.module.screenrecord.process.PostRecordProcessor

import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable

import timber.log.Timber

/**
 * stMills is compared with System.currentTimeMillis, so both outcomes measure the elapsed
 * milliseconds from it.
 */
class OnProcessSubscriber(private val stMills: Long, private val task: HighlightProcessTask, private val event: String) : SingleObserver<List<DownloadedVideo>> {
    override fun onSubscribe(d: Disposable) {

    }

    override fun onSuccess(t: List<DownloadedVideo>) {
        val enMills = System.currentTimeMillis()
        val duration = (enMills - stMills)
        // Integer division truncates, so 2999 ms is sent to the monitor as 2.
        val durationSec = duration / 1000
        var totalVideoDuration = 0L
        t.forEach {
            // Videos with an empty local path add nothing to the total.
            if (it.localPath.isNotEmpty()) {
                totalVideoDuration += Util.getLocalVideoDuration(it.localPath)
            }
        }
        val cutInfoList = task.mPostRecordProcessor?.dataHolder?.cutInfoList
        val cutSize = cutInfoList?.size
        // stays null when there is no cut info
        var totalCutDuration: Long? = null
        if (cutInfoList != null) {
            var sum = 0L
            cutInfoList.forEach {
                // The span ed - st is scaled by 1000 before it is converted to Long, so st 2 and
                // ed 5 add 3000.
                sum += ((it.ed - it.st) * 1000).toLong()
            }
            totalCutDuration = sum
        }
        task.mProcessTracker.totalEnd(2, 0, duration, totalVideoDuration, cutSize, totalCutDuration)

        //duration monitor
        Util.monitor("gsdk_replay_process_duration", 0, mapOf("duration" to durationSec))

        Timber.tag("screenrecord-debug").d("Downloaded videos: $t")

        task.mPostProcessResult = PostProcessResult(task.mTaskId, WrapperGSDKError(0), t.map { it ->
            ConvertResult(it.aid, it.shareId, it.vid, it.taskId, it.url, it.localPath, it.type, it.coverUrl, it.coverPath, it.templateExtra, it.md5)
        }.toTypedArray())
        // The !! holds because mPostProcessResult was assigned on the line above.
        task.onWrapperCallbackResult(task.mPostProcessResult!!.gsdkError, IProcessTask.TaskStatus.SUCCESS)
    }

    override fun onError(e: Throwable) {
        val enMills = System.currentTimeMillis()
        val duration = (enMills - stMills)
        // When the task's exception check returns true, none of the failure reporting below runs.
        if(task.checkTaskProcessException((e as? Exception) ?: Exception(e),event,duration,"roundId = ${task.mTaskId}")) {
          return
        }
        val durationSec = duration / 1000
        Timber.tag("screenrecord-debug").d("视频后续处理失败: $durationSec")
        Timber.tag("screenrecord-debug").e(e)
        Util.monitor("gsdk_replay_process_duration", 1, mapOf("duration" to durationSec))
        if (ReplayManager.debug) {
            Handler(Looper.getMainLooper()).post {
                Toast.makeText(task.mProcessInfo?.mAppContext, "视屏后续处理失败，查看log.", Toast.LENGTH_LONG).show()
            }
        }
        val msg = PostRecordProcessor.getPostProcessErrorMsg(e)
        val code = PostRecordProcessor.getPostProcessErrorCode(e)
        val reasonCode = PostRecordProcessor.getPostProcessReasonCode(e)
        val gsdkError = PostRecordProcessor.getPostProcessGSDKError(e)
        // This is skipped when the task has no processor. Otherwise the alias's client video info
        // is removed, and its progress entry, created if absent, gets the new error so that
        // progress lookups see the failure.
        task.mPostRecordProcessor?.let { postRecordProcessor ->
            HighlightManager.clientVideoInfoMap.remove(postRecordProcessor.dataHolder.aliasId)
            val processResult = HighlightManager.videoProgressMap.getOrPut(postRecordProcessor.dataHolder.aliasId) {
                ProgressResult(gsdkError)
            }
            //update VideoProgressMap
            processResult.gsdkError = gsdkError
        }
        Util.debugMonitor(event, 1, "roundId = ${task.mTaskId}, err code: $code , msg = $msg, gsdkError = $gsdkError", reasonCode = reasonCode)
        task.mProcessTracker.totalEnd(2, reasonCode, gsdkError = gsdkError)
        PostProcessResult(task.mTaskId, gsdkError)
        // The next queued task starts only when needToAdd is true, and it starts before the caller
        // is told of the failure.
        if (task.needToAdd()) {
            HighlightManager.executeNextHighlightTask()
        }
        task.onWrapperCallbackResult(gsdkError)
    }

}
