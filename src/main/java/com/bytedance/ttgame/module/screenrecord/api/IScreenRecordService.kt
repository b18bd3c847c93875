package com.bytedance.ttgame.module.screenrecord.api

import android.app.Activity
import android.app.Application
import android.content.Context

import com.bytedance.ttgame.framework.module.spi.IModuleApi
import com.bytedance.ttgame.library.api_common.annotations.InternalApi
import com.bytedance.ttgame.module.share.api.callback.TTShareEventCallback

import java.util.ArrayList

/**
 * Java 可调用 录屏与视频合成
 * */
interface IScreenRecordService : IModuleApi {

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
     * 是否支持录屏的内录
     */
    fun isSupportInnerRecord(): Boolean

    /**
     * 设置 platformSo 的包 LibLoader 的类名
     */
    fun setLibLoaderClassName(loaderClassName: String);

    /**
     * 是否开启音频实时数据，同时开启内录
     * true: 开启
     */
    fun enableAudioRealTime(context: Context) : Boolean

    /**
     * 音频内录开关
     *
     * @return 内录状态
     */
    fun isAudioHookEnable(context: Context): Boolean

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
     * 获取当前录制时间戳
     *
     * @return: 放回当前录制时间，如果不在录屏中，返回的值 < 0
     */
    fun fetchCurrentRecordingTimestamp(): Long

    /**
     * 获取回放的纯净原视频，不添加氛围光和回放水印
     *
     * @param roundId 录屏的标识
     * @param callback 回调接口
     */
    fun getRecordSourceVideo(roundId: String?, callback: GetRecordVideoCallback?)

    /**
     * 获取游戏内还没处理的视频列表
     */
    fun fetchLastPendingHighlightVideos(
        app: Application,
        callback: PostProcessCallback
    ): List<String?>?

    /**
     * 获取roundId对应的replayTrackId
     */
    fun getReplayTrackIdForTask(taskId: String): String

    /**
     * 拉取是否有关键数据
     */
    fun hasKeyMoment(taskId: String, callback: QueryKeyMomentCallback)

    /**
     * 设置上传视频限速参数，单位M，如果需要限制速度，应该在视频上传前调用
     *
     * @param speed: 外部传来的自定义限速值, 单位为M
     * @param taskId: 任务Id
     * @return: 是否成功
     */
    fun setUploadMaxSpeed(speed: Int, taskId: String): Boolean

    /**
     * @param app - 业务的Application
     * @param videoFileInfo: VideoFileInfo 封装好的待下载属性
     * @api indepth 获取下载器的处理句柄
     */
    fun obtainDownloadHandler(
        app: Application,
        videoFileInfo: VideoFileInfo
    ): IVideoDownloadHandler?

    fun postRecordProcess(taskId: String, callback: PostProcessCallback)

    /**
     * 查询合成进度
     *
     * @param aliasId: 服务端接口支持多个任务同时查询，这里只放一个aliasId
     */
    fun queryVideoProgress(aliasId: String?, callback: IProgressCallback)

    /**
     * 请求服务是否需要更新
     *
     * @param callback 结果回调
     */
    fun requestNeedUpdate(callback: INeedUpdateCallback)

    /**
     * 下载最新版服务
     *
     * @param callback 下载结果回调
     */
    fun downloadMaterial(callback: IDownloadMaterialCallback)

    /**
     * 清除Replay目录下的缓存文件
     */
    fun clearCache()

    /**
     * 计算Replay目录下的缓存文件大小
     *
     * @param callback 计算缓存大小回调
     */
    fun calculateCacheSize(callback: ICalculateCacheCallback)

    /**
     * 保存视频节点到服务器以用于笔记功能的调用
     *
     * @param taskId 任务ID
     */
    fun saveToServer(taskId: String, saveToServerCallback: SaveToServerCallback)

    /**
     * 生成一个高光任务
     *
     * @param config 生成高光的参数
     * @return null 如果生成失败，不为空，表示生成成功
     */
    fun generateHighlightTask(config: ProcessConfig): String?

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
     * 删除视频
     *
     * @param filePath 本地文件路径
     * @return 是否删除成功
     */
    fun deleteLocalFile(filePath: String): Boolean

    /**
     * @param context       上下文
     * @param params        参数
     * @param callback 删除视频
     */
    fun deleteVideoRecord(
        context: Context,
        params: Map<String, Any>,
        callback: DeleteVideoRecordCallback
    );

    /***
     * 获取用户游戏内互动视频列表，根据 creatorId 区分不同用户
     */
    fun fetchUserVideoList(
        context: Context, params: Map<String, Any>,
        callback: FetchMarketingCallback
    )

    /**
     * 获取视频网络消耗流量
     */
    fun getWebTraffic(
        taskId: String, funcType: FuncType,
        trafficCallback: WebTrafficCallback
    )

    /**
     * 判断分享面板 闭环功能 的 开关状态
     * */
    fun shareBehindEnable(): Boolean

    /***
     * 分享面板 展示接口
     * @param activity: 当前Activity
     * @param path: 视频路径
     * @param aid: 当aid 不为空时，走web闭环
     * @param shareId: 外部生成，用于上报
     * @param serverId: web闭环使用参数
     * @param roleId: 同上
     * @param callback: 分享面板的回调统一。功能和官方接口一致。
     */
    fun shareVideo(
        activity: Activity,
        path: String,
        aid: String,
        shareId: String,
        serverId: Int,
        roleId: String,
        hashTag: ArrayList<String>?,
        callback: TTShareEventCallback
    )

    /***
     * 分享面板 闭环面板展示 接口
     * @param activity: 当前Activity
     * @param path: 视频路径
     * @param aid: 当aid 不为空时，走web闭环
     * @param shareId: 外部生成，用于上报
     * @param serverId: web闭环使用参数
     * @param roleId: 同上
     * @param text: 默认文案，比如视频名称
     * @param hashTag: 给web端的tag定制字段
     * @param withAnchor: 是否有锚点。默认为false
     * @param callback: 分享面板的回调统一。功能和官方接口一致。其中在web闭环的分享里，会多一个 onBehindCompletion 的返回。
     */
    fun shareVideoBehind(
        activity: Activity,
        path: String,
        aid: String,
        shareId: String,
        serverId: Int,
        roleId: String,
        text: String?,
        hashTag: ArrayList<String>?,
        withAnchor: Boolean,
        callback: TTShareEventCallback
    )

    /**
     * 生成高光片段
     */
    fun sampleProcessVideo(
        videoPath: String,
        ranges: List<ReplayRangeInfo>,
        sampleCutResultCallback: SampleCutResultCallback
    ): String
}
