package com.bytedance.ttgame.module.screenrecord.api

/**
 * T is the success payload; IReplayIndieService.init uses String.
 */
interface IIndieCallback<T> {

    /**
     * 调用成功的回调
     *
     * @param result 调用成功从接口返回的数据
     */
    fun onSuccess(result: T)

    /**
     * 调用失败或异常的回调
     *
     * @param code         错误码
     * @param errorMessage 错误描述信息
     */
    fun onFailed(code: Int, errorMessage: String)
}
