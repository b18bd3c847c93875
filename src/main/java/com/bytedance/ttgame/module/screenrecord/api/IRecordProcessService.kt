package com.bytedance.ttgame.module.screenrecord.api

import android.app.Application
import android.content.Context

import com.bytedance.ttgame.framework.module.spi.IModuleApi
import com.bytedance.ttgame.library.api_common.annotations.InternalApi

import org.json.JSONObject

/**
 * Java 可调用的视频相关SDK接口
 * */
interface IRecordProcessService : IModuleApi, IIndieProcessService {

    /**
     * 初始化视频服务模块
     *
     * @param context           上下文
     * @param iOldNetApi        网络库对象
     * @param veEditorService   视频编辑sdk对象
     * @param iDownloadService  视频download sdk对象(角标)
     */

    @InternalApi
    fun init(
        context: Context,
        iOldNetApi: Any?,
        veEditorService: IVEVideoEditorService? = null,
        iDownloadService: IReplayDownloadService? = null
    )

    /**
     * 视频附加数据注入，Demo内使用
     *
     * @param injector        注入接口实例
     */
    @InternalApi
    fun setInjector(injector: IProcessInjector)

    /**
     * 获取用户游戏内互动视频列表，根据 creatorId 区分不同用户
     * 结果以json的形式通过callback返回出来
     *
     * @param context   上下文
     * @param params    参数
     * @param callback  获取视频回调
     */
    fun fetchUserVideoList(context: Context, params: Map<String, Any>, callback: FetchMarketingCallback)

    /**
     * 获取游戏内互动视频列表，传递 serverId 和 roleId
     *
     * @param serverId        用户serverId
     * @param roleId          用户roleId
     * @param targetServerId  目标serverId
     * @param targetRoleId    目标roleId
     * @param pageToken       分页标识
     * @param count           拉取数量
     * @param callback        获取 录制 roleId 视频回调
     */
    fun fetchOtherVideoList(
        count: Int,
        offsetAid: String?,
        state: Int,
        eventName: String?,
        roleId: String?,
        page: Int,
        callback: FetchOtherVideoCallback)

    /**
     * 请求视频列表对应的视频分享信息（包括下载链接、分享信息等）
     *
     * @param aliasIdList  视频aid 列表，必传
     * @param callback  获取分享信息回调
     */
    fun fetchVideoListWithAliasIds(
        opponentRoleId: Int,
        myRoleId: String?,
        aliasIdList: List<String>,
        callback: FetchVideoListCallback)

    /**
     * 请求视频分享信息
     *
     * @param roleId    用户roleId
     * @param serverId  用户serverId
     * @param aliasId   视频别名ID
     * @param extra     额外信息
     * @param callback  查询分享信息回调
     */
    fun queryShareInfo(
        mediaId: String?,
        roomId: Int,
        gameId: String?,
        extra: JSONObject?,
        callback: QueryShareInfoCallback
    )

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
     * 生成一个高光任务
     *
     * @param config 生成高光的参数
     * @return null 如果生成失败，不为空，表示生成成功
     * */
    fun generateHighlightTask(config: ProcessConfig): String?

    /**
     * 保存视频节点到服务器以用于笔记功能的调用
     *
     * @param taskId 任务ID
     * @param saveToServerCallback 保存结果回调
     * */
    fun saveToServer(taskId: String, saveToServerCallback: SaveToServerCallback)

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
     * 获取视频网络消耗流量
     */
    fun getWebTraffic(taskId: String, funcType: FuncType, trafficCallback: WebTrafficCallback)

    /**
     * 请求服务是否需要更新
     *
     * @param callback 结果回调
     */
    fun requestNeedUpdate(callback: INeedUpdateCallback)

    /**
     * 请求下载最新版服务
     *
     * @param callback 下载结果回调
     */
    fun downloadMaterial(callback: IDownloadMaterialCallback)

    /**
     * 获取游戏内还没处理的视频列表
     */
    fun fetchLastPendingHighlightVideos(app: Application, callback: PostProcessCallback):List<String>

    /**
     * 获取roundId对应的replayTrackId
     */
    fun getReplayTrackIdForTask(taskId: String?): String?

    /**
     * 拉取是否有集锦
     */
    fun hasCollection(taskId: String?, callback: QueryCollectionCallback)

    /**
     * 处理录制后的任务
     */
    fun postRecordProcess(taskId: String, callback: PostProcessCallback)

    /**
     * 查询合成进度
     *
     * @param aliasId: 服务端接口支持多个任务同时查询，这里只放一个aliasId
     * @param callback 查询返回结果
     */
    fun queryVideoProgress(aliasId: String?, callback: IProgressCallback)

    /**
     * 删除已发布的视频
     *
     * @param context: Activity 生命周期
     * @param callback: code=0, 删除成功，其他所有case，全部算作删除失败
     * */
    fun deleteVideoRecord(
        context: Context,
        params: Map<String, Any>,
        callback: DeleteVideoRecordCallback
    )

    /**
     * 拉取是否有关键数据
     */
    fun hasKeyMoment(taskId: String?, callback: QueryKeyMomentCallback)

    /**
     * 拉取是否有图片集
     */
    fun hasPictureList(taskId: String?, callback: QueryPictureListCallback)

    /***
     * 设置上传视频限速参数，单位M，如果需要限制速度，应该在视频上传前调用
     * @param speed: 外部传来的自定义限速值,单位为M
     * @param roundId: 任务Id
     * @return 是否成功
     */
    fun setUploadMaxSpeed(speed: Int, roundId: String): Boolean

    /**
     * 生成视频帧截取
     */
    fun generateHighLightCover(taskId: String?, coverInfo: String?, callback: GenerateHighLightCoverListener?)

    /**
     * 获取下载器的处理句柄
     * @param app           业务的Application
     * @param videoFileInfo 视频下载的参数
     */
    fun obtainDownloadHandler(app: Application, videoFileInfo: VideoFileInfo): IVideoDownloadHandler
}
