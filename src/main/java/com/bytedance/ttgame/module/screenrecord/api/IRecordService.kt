package com.bytedance.ttgame.module.screenrecord.api

import android.app.Activity
import android.content.Context

import com.bytedance.ttgame.framework.module.spi.IModuleApi
import com.bytedance.ttgame.library.api_common.annotations.InternalApi

/**
 * Java 可调用 录屏与视频合成
 * */
interface IRecordService : IModuleApi {

    /**
     * 初始化录屏模块
     *
     * @param context 上下文
     */

    @InternalApi
    fun init(context: Context)

    /**
     * 是否支持录屏
     *
     * @param activity activity
     * @return bool
     */
    fun isSupported(activity: Activity): Boolean

    /**
     * 是否支持录屏的具体错误码
     *
     * @param activity activity
     * @return 错误码
     */
    fun isSupportedDetail(activity: Activity): Int

    /**
     * 是否支持录屏时的内录
     */
    fun isSupportInnerRecord(): Boolean

    /**
     * 是否支持录屏时的录音
     */
    fun isSupportAudioInnerRecord(): Boolean

    /**
     * 设置是否录屏时使用内录，
     * 先使用该接口设置是否使用内录后，再使用startScreenRecord开始录制
     *
     * @param useInnerRecord 是否使用内录
     */
    fun setUsingInnerRecord(useInnerRecord: Boolean)

    /**
     * 设置录制时不同视频流的的码率值
     */
    fun setRecordBitrate(highBitrate: Int, baseBitrate: Int, lowBitRate: Int)

    /**
     * 准备录屏
     *
     * @param activity  当前activity
     * @param callback  回调
     */
    fun prepare(activity: Activity, callback: ScreenRecordCallback)

    /**
     * 开始录屏
     *
     * @param config  录制的参数
     */
    fun startScreenRecord(config: RecordConfig): String

    /**
     * 停止录屏
     */
    fun stopScreenRecord()

    /**
     * @return isRecording true: 录屏中; false: 未在录屏
     */
    fun isRecording(): Boolean

    /**
     * 获取当前录制时间戳
     *
     * return: 放回当前录制时间，如果不在录屏中，返回的值 < 0
     */
    fun fetchCurrentRecordingTimestamp(): Long

    /**
     * 设置录屏状态回调接口
     *
     * @param listener  回调
     */
    fun setRecordEventListener(listener: RecordEventListener?)

    /**
     * 获取回放的原视频文件
     *
     * @param roundId 录屏的标识
     * @param callback 回调接口
     */
    fun getRecordSourceVideo(roundId: String?, callback: GetRecordVideoCallback?)

    /**
     * 删除录屏的原视频和相关数据，当你不再需要roundId指定的录屏文件时候可以调用
     * */
    fun deleteRecordSourceVideo(roundId: String?)

    //---------------------------------------------
    //下面开始为新的录屏提供的原先不兼容的能力供使用

    /**
     * 获取回放的清晰原音频
     *
     * 1.该接口能获取到的是录屏原音频,可以保证 音频/图像 二者的同步
     * 2.当出现如录屏遮挡等情况下,这种同步是通过原视频的补帧实现的, 和视频合成的处理保持一致。
     *
     * @param roundId 录屏的标识
     * @return result 结果，其中携带对应的音频信息
     * */
    fun getPureRecordAudio(roundId: String?): RecordAudioResult

    /**
     * 获取回放纯净录屏原视频，不添加氛围光和水印
     *
     * 1.该接口能获取到的是录屏原视频,包含完整的数据，可以保证音频/图像二者的同步
     * 2.当出现如录屏遮挡等情况下,这种同步是通过原视频的补帧实现的, 和视频合成的处理保持一致。
     * 3.注意：该接口获取的视频是不带水印的纯净视频
     *
     * @param roundId 录屏的标识
     * @return result 结果，其中携带对应的视频信息
     * */
    fun getPureRecordVideo(roundId: String?): RecordVideoResult
}
