package com.bytedance.ttgame.module.screenrecord

interface WrapperCallback {
    /**
     * taskStatus defaults to null, so implementers must handle calls that omit it.
     */
    fun onResult(result: Any, taskStatus: IProcessTask.TaskStatus? = null)
    fun onProgress(progress: Float)
}
