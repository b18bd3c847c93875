package com.bytedance.ttgame.module.screenrecord.api

import org.json.JSONObject

/**
 * Process-level setup: init takes a ReplayConfig and reports through IIndieCallback<String>.
 * Choosing the domestic sandbox with setSandbox(true) also needs setDebug(true). updateRegion and
 * updateAccessToken change region and token apart from init. setTokenInvalidCallback has the same
 * signature as in IIndieCloudService and IIndieProcessService.
 */
interface IReplayIndieService {

    /**
     * 初始化方法，目前是进程级别初始化
     *
     * @param config 初始化参数集合
     *              String appID : //申请的 appId，必填，初始化时必须传入
     *              int region: //申请的服务器区域，必填
     *              String deviceID: //设备id，必填
     *              String accessToken: //申请的accessToken，必填
     *              String deviceModel: //手机机型，必填，初始化时必须传入
     *              String logicVersion: //应用编译版本，非必填，建议传入
     *              String releaseVersion: //应用发布版本，非必填，建议传入
     *              String channel: //手机渠道
     *              &#064;QosConstant int env: 环境配置
     * @param callback 异步初始化回调
     */
    fun init(config: ReplayConfig, callback: IIndieCallback<String>)

    /**
     * 设置是否是 debug 模式，debug 模式将会开启更多的调试和打印日志
     *
     * @param debug debug 开关
     */
    fun setDebug(debug: Boolean)

    /**
     * 是否切换到沙箱环境
     *
     * @param enable true 为国内沙河环境，国内沙河环境用户需要 setDebug(true)
     *               false 为正式环境
     */
    fun setSandbox(enable: Boolean)

    /**
     * 可单独调用切换区域
     *
     * @param region 区域
     */
    fun updateRegion(region: Int)

    /**
     * 当初始化中没有设置 token 或者更新 token 时，可以通过该接口更新 token
     *
     * @param token 注册用户获得的有权限的 token
     */
    fun updateAccessToken(token: String)

    /**
     * 监控接口
     *
     * @param serviceName String 打点索引
     * @param category    json 打点分类
     * @param metric      json 打点指标
     * @param extra       json 自定义打点信息
     */
    fun monitorEvent(
        serviceName: String,
        category: JSONObject,
        metric: JSONObject,
        extra: JSONObject,
    )

    /**
     * 设置 token 无效指令的回调
     *
     * @param callback token 失效回调
     */
    fun setTokenInvalidCallback(callback: TokenInvalidCallback)
}
