package com.bytedance.ttgame.module.screenrecord.api

import android.app.Activity

import com.bytedance.ttgame.framework.module.spi.IModuleApi
import com.bytedance.ttgame.module.share.api.callback.TTShareEventCallback

import java.util.ArrayList

// 分享服务接口
interface IReplayShareService : IModuleApi {

    /***
     * 分享面板 闭环功能 开关 接口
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
     * */
    fun shareVideo(
        activity: Activity?,
        path: String?,
        aid: String?,
        shareId: String?,
        serverId: Int,
        roleId: String?,
        hashTag: ArrayList<String>?,
        callback: TTShareEventCallback?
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
     * */
    fun shareVideoBehind(
        activity: Activity?,
        path: String?,
        aid: String?,
        shareId: String?,
        serverId: Int,
        roleId: String?,
        text: String?,
        hashTag: ArrayList<String>?,
        withAnchor: Boolean,
        callback: TTShareEventCallback?
    )
}
