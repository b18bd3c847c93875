package com.bytedance.ttgame.module.gamevideoplayer.api.preload

import android.content.Context
import com.bytedance.ttgame.framework.module.spi.IModuleApi
import java.io.File

/**
 * 拉流引擎预加载服务
 * 
 * 提供统一的视频预加载服务，支持 Unity、Native 等多种播放器类型，
 * 支持 URL 转本地路径、预加载进度查询等功能。
 * 
 * 使用示例：
 * ```kotlin
 * val service = ModuleManager.getService(IPlayerPreloadService::class.java)
 * service?.initPreloadService(context, IPlayerPreloadService.PLAYER_TYPE_NATIVE)
 * service?.preloadVideo(context, IPlayerPreloadService.PLAYER_TYPE_NATIVE, "https://example.com/video.m3u8", callback)
 * ```
 */
interface IPlayerPreloadService : IModuleApi {
    /**
     * Every playerType argument in this interface expects one of these values. They are plain Int
     * constants rather than an enum, so nothing at compile time stops another number being passed.
     */
    companion object {
        // 播放器类型常量
        /** Native 播放器 */
        const val PLAYER_TYPE_NATIVE = 1
        /** Unity 播放器 */
        const val PLAYER_TYPE_UNITY = 2
    }

    /**
     * 初始化预加载服务
     * 
     * @param context 应用上下文
     * @param playerType 播放器类型，使用 [IPlayerPreloadService.PLAYER_TYPE_NATIVE]、
     *                   [IPlayerPreloadService.PLAYER_TYPE_UNITY] 等常量
     */
    fun initPreloadService(context: Context, playerType: Int)

    /**
     * 预加载视频
     * 
     * 将远程视频 URL 预加载到本地缓存，预加载成功后可以通过 [getVideoLocalFile] 获取本地文件。
     * 支持 Native、Unity 等多种播放器类型的预加载。
     * 
     * @param context 应用上下文
     * @param playerType 播放器类型，使用 [IPlayerPreloadService.PLAYER_TYPE_NATIVE]、
     *                   [IPlayerPreloadService.PLAYER_TYPE_UNITY] 等常量
     * @param url 视频可播地址
     * @param callback 预加载回调，可为 null。回调方法详见 [IPreloadCallback]
     */
    fun preloadVideo(
        context: Context,
        playerType: Int,
        url: String?,
        callback: IPreloadCallback?
    )

    /**
     * 清理预加载缓存
     * 
     * 清理指定播放器类型的预加载缓存文件。
     * 
     * @param context 应用上下文
     * @param playerType 播放器类型，使用 [IPlayerPreloadService.PLAYER_TYPE_NATIVE]、
     *                   [IPlayerPreloadService.PLAYER_TYPE_UNITY] 等常量
     */
    fun clearPreloadCache(context: Context, playerType: Int)

    /**
     * 获取预加载进度
     * 
     * 查询指定 URL 的预加载进度信息。
     * 
     * @param context 应用上下文
     * @param playerType 播放器类型，使用 [IPlayerPreloadService.PLAYER_TYPE_NATIVE]、
     *                   [IPlayerPreloadService.PLAYER_TYPE_UNITY] 等常量
     * @param url 视频可播地址
     * @return 预加载进度值
     */
    fun getPreloadProgress(
        context: Context,
        playerType: Int,
        url: String?
    ): Float

    /**
     * 获取视频本地文件
     * 
     * 如果视频已经预加载完成，则返回本地文件路径；否则返回 null。
     * 
     * @param context 应用上下文
     * @param playerType 播放器类型，使用 [IPlayerPreloadService.PLAYER_TYPE_NATIVE]、
     *                   [IPlayerPreloadService.PLAYER_TYPE_UNITY] 等常量
     * @param url 视频可播地址
     * @return 本地文件 [File] 对象，如果视频未预加载则返回 null
     */
    fun getVideoLocalFile(
        context: Context,
        playerType: Int,
        url: String?
    ): File?
}
