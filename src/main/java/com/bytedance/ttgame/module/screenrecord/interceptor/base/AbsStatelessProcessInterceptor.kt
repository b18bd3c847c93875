/*
 * Base for steps that run on every pass. The status check and status update are off, so intercept
 * always calls handle and never changes the task's status, and progress has zero width at 0.
 */
package com.bytedance.ttgame.module.screenrecord.interceptor.base

import com.bytedance.ttgame.module.screenrecord.IProcessTask
import com.bytedance.ttgame.module.screenrecord.task.HighlightProcessTask

abstract class AbsStatelessProcessInterceptor<TASK : HighlightProcessTask> : AbsProcessInterceptor<TASK>() {

    override var currentTaskStatus: IProcessTask.TaskHighlightProcessStatus = IProcessTask.TaskHighlightProcessStatus.IDLE
    override var chainProgress: ChainProgress = ChainProgress(0f, 0f)
    override var checkTaskStatus: Boolean = false
    override var updateTaskStatus: Boolean = false


}
