package com.bytedance.ttgame.module.screenrecord.api

import android.content.Context

import com.bytedance.ttgame.framework.module.spi.IModuleApi

/**
 * Clip, process, sticker, BGM and light-process calls return a task ID as String?, or null when no
 * task is created; that ID is what deleteTaskWithId, pauseTaskWithId and resumeTaskWithId take.
 * init(context) and the inherited indieInit(context) are separate entry points. Only the
 * sampleClipVideo overloads have default bodies; each sampleProcessVideo overload is abstract and
 * must be implemented on its own, so its handling of a missing audio path or offsets is not tied
 * to the clip path.
 */
interface ISimpleProcessService : IModuleApi, IIndieSimpleService {

    /**
     * vesdk 初始化
     *
     * @param context  上下文
     */
    fun init(context: Context)

    /**
     * 音视频裁剪拼接
     *
     * @param videoPath 视频本地路径
     * @param audioPath 纯音频本地路径，可空
     * @param audioOffset 纯音频音轨的起始时间（视频时间相对于音轨时间的偏移）
     * @param videoOffset 视频起始时间 单位是毫秒
     * @param ranges List<ReplayRangeInfo> 需要截取的时间范围
     * @param sampleClipResultCallback 结果回调
     *
     * @return 任务 ID
     */
    fun sampleClipVideo(
        videoPath: String,
        audioPath: String?,
        audioOffset: Long,
        videoOffset: Long,
        ranges: MutableList<ReplayRangeInfo>,
        sampleClipResultCallback: SampleClipResultCallback?,
    ): String?

    /**
     * 音视频裁剪拼接
     *
     * @param videoPath 视频本地路径
     * @param audioPath 纯音频音轨本地路径，可空
     * @param ranges List<ReplayRangeInfo> 需要截取的时间范围
     * @param sampleClipResultCallback 结果回调
     *
     * @return 任务 ID
     */
    fun sampleClipVideo(
        videoPath: String,
        audioPath: String?,
        ranges: MutableList<ReplayRangeInfo>,
        sampleClipResultCallback: SampleClipResultCallback?,
    ): String? {
        // With no offsets given, audio and video are treated as aligned from 0; use the
        // six-argument form when the audio track started at a different time from the video.
        return sampleClipVideo(videoPath, audioPath, 0, 0, ranges, sampleClipResultCallback)
    }

    /**
     * 音视频裁剪拼接
     *
     * @param videoPath 视频本地路径
     * @param ranges List<ReplayRangeInfo> 需要截取的时间范围
     * @param sampleClipResultCallback 结果回调
     *
     * @return 任务 ID
     */
    fun sampleClipVideo(
        videoPath: String,
        ranges: MutableList<ReplayRangeInfo>,
        sampleClipResultCallback: SampleClipResultCallback?,
    ): String? {
        // Video-only form: passes a null audio path, which falls through to the offset-free
        // overload, so the call ends in the six-argument version with null, 0 and 0. Overriding
        // only the six-argument method makes all three overloads work.
        return sampleClipVideo(videoPath, null, ranges, sampleClipResultCallback)
    }

    /**
     * 视频分析并通过音视频裁剪拼接生成高光片段
     *
     * @param videoPath 视频本地路径
     * @param audioPath 纯音频音轨本地路径
     * @param audioOffset 纯音频音轨的起始时间（视频时间相对于音轨时间的偏移）
     * @param videoOffset 视频起始时间 单位是毫秒
     * @param ranges 需要分析的List<ReplayRangeInfo> 时间范围
     * @param sampleCutResultCallback 结果回调
     *
     * @return 任务 ID
     */
    fun sampleProcessVideo(
        videoPath: String,
        audioPath: String,
        audioOffset: Long,
        videoOffset: Long,
        ranges: MutableList<ReplayRangeInfo>,
        sampleCutResultCallback: SampleCutResultCallback?
    ): String?

    /**
     * 视频剪辑生成高光片段
     *
     * @param videoPath 视频本地路径
     * @param audioPath 纯音频音轨本地路径
     * @param ranges 需要分析的List<ReplayRangeInfo> 时间范围
     * @param sampleCutResultCallback 结果回调
     *
     * @return 任务 ID
     */
    fun sampleProcessVideo(
        videoPath: String,
        audioPath: String,
        ranges: MutableList<ReplayRangeInfo>,
        sampleCutResultCallback: SampleCutResultCallback?
    ): String?

    /**
     * 视频分析并通过音视频裁剪拼接生成高光片段
     *
     * @param videoPath 视频本地路径
     * @param ranges 需要分析的List<ReplayRangeInfo> 时间范围
     * @param sampleCutResultCallback 结果回调
     *
     * @return 任务 ID
     */
    fun sampleProcessVideo(
        videoPath: String,
        ranges: MutableList<ReplayRangeInfo>,
        sampleCutResultCallback: SampleCutResultCallback?
    ): String?

    /**
     * @param type 类型，参考SimpleAssetType
     * @param filePath 要传入的资源
     * @api indepth 记录封面图需要的 id
     */
    fun assetInfoForType(type: SimpleAssetType, filePath: String): SimpleAssetInfo?

    /**
     * 生成预览 token
     *
     * @param lightProcessInfo 传入参数
     */
    fun generatePreviewToken(lightProcessInfo: LightProcessInfo): String?

    /**
     * 删除一个任务
     *
     * @param taskId : task ID
     * @return 是否删除成功
     */
    fun deleteTaskWithId(taskId: String): Boolean

    /**
     * 暂停一个任务
     *
     * @param taskId : task ID
     * @return 是否暂停成功
     */
    fun pauseTaskWithId(taskId: String): Boolean

    /**
     * 重试任务
     *
     * @param taskId : task ID
     * @return 是否重试成功
     */
    fun resumeTaskWithId(taskId: String): Boolean

    /**
     * 开始处理快速导出任务，不带有声音图层
     *
     * @param lightProcessInfo 任务配置
     * @param callback 处理的结果
     */
    fun lightProcess(lightProcessInfo: LightProcessInfo, callback: SimpleProcessCallback): String?

    /**
     * 快速导出 清空目录
     *
     * @param type 参考清理的目录
     */
    fun clearOutputDir(context: Context?, type: SimpleOutputDirType?)

    /**
     * 添加贴纸
     *
     * @param videoPath 需要添加贴纸的本地视频路径
     * @param stickerInfo 贴纸配置
     * @param sampleAddStickerCallback 添加结果回调
     */
    fun simpleAddSticker(
        videoPath: String,
        stickerInfo: List<ISimpleStickerInfo>,
        sampleAddStickerCallback: SampleAddStickerCallback,
    ): String?

    /**
     *
     * @param videoPath 需要添加贴纸的本地视频路径
     * @param stickerInfo 贴纸配置
     * @param sampleAddStickerCallback 添加结果回调
     * @param bitrate 码率
     */
    fun simpleAddSticker(
        videoPath: String,
        stickerInfo: List<ISimpleStickerInfo>,
        sampleAddStickerCallback: SampleAddStickerCallback,
        bitrate: Int,
    ): String?

    /**
     * 添加BGM
     * @param videoInfoList 视频配置
     * @param bgmInfoList 配置音频以及 StartTime
     * @param  outputInfo 输出配置
     * @param simpleProcessCallback 添加进度回调
     */
    fun simpleAddBGM(
        videoInfoList: List<SimpleVideoInfo>,
        bgmInfoList: List<SimpleBGMInfo>,
        outputInfo: SimpleOutputInfo,
        simpleProcessCallback: SimpleProcessCallback
    ): String?

    /**
     * 修改log等级
     *
     * @param debug true 开启log
     */
    fun setDebug(debug: Boolean)
}
