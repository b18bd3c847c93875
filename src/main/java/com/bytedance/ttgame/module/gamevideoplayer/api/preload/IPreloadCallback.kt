package com.bytedance.ttgame.module.gamevideoplayer.api.preload

/**
 * 拉流引擎预加载回调
 * 
 * 用于接收视频预加载的状态回调。
 */
interface IPreloadCallback {
    /**
     * 预加载成功
     * 
     * 当视频预加载完成后，系统会调用该方法通知调用方。可通过本地资源路径播放视频。
     * 
     * @param url 视频可播地址
     * @param localPath 预加载后保存在本地的文件路径
     */
    fun onPreloadSuccess(url: String?, localPath: String?)

    /**
     * 预加载失败
     * 
     * 当视频预加载失败后，系统会调用该方法通知调用方。
     * 
     * @param url 视频可播地址
     * @param code 错误码，标识失败原因
     * @param msg 错误信息，描述失败的具体原因
     */
    fun onPreloadFailed(url: String?, code: Int, msg: String?)
}
