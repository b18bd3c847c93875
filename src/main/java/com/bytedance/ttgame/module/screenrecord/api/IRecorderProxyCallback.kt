package com.bytedance.ttgame.module.screenrecord.api

/**
 * detailCode defaults to 0 in Kotlin; error 0 means success, any other value failure.
 */
interface IRecorderProxyCallback {

    /**
     * 为业务方提供的prepare系列的结果反馈
     */
    fun onPrepareResult(result: Boolean)

    /**
     * 结果反馈
     *
     * @param error 错误码 0: 成功 ，else：失败
     * @param detailCode 详细码
     */
    fun onVideoResult(error: Int, detailCode: Int = 0)

    /**
     * 结果反馈
     *
     * @param error 错误码 0: 成功 ，else：失败
     * @param detailCode 详细码
     */
    fun onAudioResult(error: Int, detailCode: Int = 0)
}
