package com.bytedance.game.showmaker.api.core

import com.bytedance.game.showmaker.api.core.model.IIndieCallback
import com.bytedance.game.showmaker.api.core.model.MakerAuthType
import com.bytedance.game.showmaker.api.core.model.MakerConfig
import com.bytedance.game.showmaker.api.core.model.MakerTokenInvalidCallback
import org.json.JSONObject

/**
 * Maker 服务核心接口
 * 负责 Maker 生命周期、Token 调用、埋点等
 */
interface IMakerCoreService {

    /**
     * 设置是否为测试模式
     *
     * @param debug true 测试模式
     */
    fun setDebug(debug: Boolean)

    /**
     * 设置是否为沙箱模式
     *
     * @param isSandBox true 沙箱模式
     */
    fun setSandbox(isSandBox: Boolean)

    /**
     * 初始化 Maker 服务
     *
     * @param config Maker 初始化配置
     * @param callback 初始化完成回调
     */
    fun init(config: MakerConfig, callback: IIndieCallback<String>?)

    /**
     * 通过 GSDK 初始化 Maker 服务
     *
     * @param config Maker 初始化配置
     * @param authType 授权 Token 类型
     * @param needRequestSettings 是否请求 settings
     */
    fun initByGSDK(config: MakerConfig?, authType: MakerAuthType?, needRequestSettings: Boolean)

    /**
     * 更新 Maker 授权 Token
     *
     * @param accessToken OpenAPI 授权 Token
     */
    fun updateAccessToken(accessToken: String?)

    /**
     * 更新当前游戏所在服务区
     *
     * @param region 服务区
     */
    fun updateRegion(region: Int)

    /**
     * 设置 Token 失效时的回调
     *
     * @param callback 回调
     */
    fun setTokenInvalidCallback(callback: MakerTokenInvalidCallback?)

    /**
     * 上报埋点。
     */
    fun monitorEvent(serviceName: String?, category: JSONObject?, metric: JSONObject?, extra: JSONObject?)

    /**
     * 通知 Maker 当前游戏已开始
     */
    fun onGameStart()

    /**
     * 通知 Maker 当前游戏已停止
     */
    fun onGameStop()
}
