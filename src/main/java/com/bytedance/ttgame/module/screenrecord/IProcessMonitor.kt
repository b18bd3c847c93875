package com.bytedance.ttgame.module.screenrecord

/**
 * Only event and status are required. Omitted fields stay null or zero, so callers set just those
 * that fit the event.
 */
interface IProcessMonitor {

    /**
     * 流程监控
     * @param event 上报事件名
     * @param status 当前事件状态 0-发起 1-取消 2-结束
     * @param resultCode 错误码
     * @param processType 视频处理流程类型
     * @param totalSize 上传文件大小(上传)
     * @param version 上传版本(上传)
     * @param sliceNum 分片数量(上传)
     * @param limitSpeed 最大下载速度(下载)
     * @param duration 耗时(total)
     */
    fun debugProcessMonitor(event: String, status: Int, resultCode: Number = 0, processType: Int? = null, totalSize: Long? = null, version: Int? = null, sliceNum: Int? = null, limitSpeed: Long? = null, duration: Long = 0L, extra: String = "", socketNum: Int? = null, optimize: Int? = null, concurrentFactor: Int? = null)

}
