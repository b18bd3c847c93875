package com.bytedance.game.showmaker.api.record

import android.app.Activity
import android.content.Context

/** 录屏SDK中提供的基础录屏服务 */
interface IRecordService {
    /**
     * @return 当前是否支持录屏
     */
    fun isSupported(context: Context): Boolean

    /** 查询录屏SDK支持情况 */
    fun isSupportedDetail(context: Context): Int

    /** 检查是否支持游戏画面录制 */
    fun isSupportVideoInnerRecord(): Boolean

    /** 检查是否支持游戏声音录制 */
    fun isSupportAudioInnerRecord(): Boolean

    /** 录屏服务初始化*/
    fun init(context: Context)

    /**
     * 调用录屏前必须调用的接口
     */
    fun prepare(activity: Activity, callback: RecordCallback<Boolean>)

    /**
     * 开始录屏
     *
     * @param callback 录屏结果回调
     *
     * @return 录屏 ID
     */
    fun startRecord(config: RecordConfig, callback: RecordCallback<RecordResult>?): String

    /**
     * 停止录屏
     */
    fun stopRecord()

    /**
     * 获取录屏信息管理
     */
    fun getRecordInfoManager(): IRecordInfoManager

    /**
     * 是否在录屏状态中
     */
    fun isRecording(): Boolean

    /**
     * 设置录屏事件监听
     */
    fun setRecordEventListener(listener: RecordEventListener?)

    /**
     * 当前录屏的时间戳
     */
    fun fetchCurrentRecordingTimestamp(): Long
}
