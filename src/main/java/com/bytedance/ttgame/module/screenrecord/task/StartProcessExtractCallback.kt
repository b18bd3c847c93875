/*
 * Continues a highlight task once the video duration has been extracted. Code 0 stores the
 * duration and starts processing, while any other code ends the task with a fixed error and reason
 * code 31.
 */
package com.bytedance.ttgame.module.screenrecord.task

import com.bytedance.ttgame.module.screenrecord.HighlightManager
import com.bytedance.ttgame.module.screenrecord.IProcessTask
import com.bytedance.ttgame.module.screenrecord.Util
import com.bytedance.ttgame.module.screenrecord.WrapperGSDKError

class StartProcessExtractCallback(private val info: IProcessTask.ProcessInfo, private val task: HighlightProcessTask, private val event: String) :
    HighlightProcessTask.ExtractVideoCallback<Long> {
    override fun onResult(code: Int, duration: Long, error: Throwable?) {
        if (code == 0) {
            // The duration is multiplied by 1000 into lastTsUs, so 5000 is stored as 5000000.
            info.lastTsUs = duration * 1000
            Util.debugMonitor("extract_video_duration", 0, durationMs = "roundId = ${task.mTaskId}, durationMs:$duration")
            task.onProcess(event)
        } else {
            Util.debugMonitor(event, 1, "解析视频时长有异常。", reasonCode = 31)
            val error = WrapperGSDKError(-129999, message = "解析视频时长有异常。")
            task.mProcessTracker.totalEnd(2, 31, gsdkError = error)

            task.onWrapperCallbackResult(error)
            // The caller is told of the failure before the next queued task starts, and that task
            // starts only when needToAdd is true.
            if (task.needToAdd()) {
                HighlightManager.executeNextHighlightTask()
            }
        }
    }
}
