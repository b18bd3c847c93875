/*
 * Translates error codes returned by the cloud record endpoints into the SDK's own error codes.
 * Only ERROR_COMMON_PARAMS is public; the other constants serve the mapping alone.
 */
package com.bytedance.ttgame.module.screenrecord.process.cloud

/**
 * 云录相关接口错误码
 */
object CloudRecordErrorCode {

    /**
     * 成功
     */
    private const val SUCCESS: Int = 0

    /**
     * 参数错误
     */
    const val ERROR_COMMON_PARAMS = -1001

    /**
     * 登录态无效
     */
    private const val ERROR_LOGIN_TOKEN_INVALID = -1002

    /**
     * 登录态超时
     */
    private const val ERROR_LOGIN_TOKEN_TIMEOUT = -1003

    /**
     * sdk openid 不符合规范
     */
    private const val ERROR_SDK_OPENID_ERROR = -2016

    /**
     * 服务器内部错误
     */
    private const val ERROR_SERVER_ERROR = -5000

    /**
     * 根据接口返回码转换为GS错误码
     */
    fun getGSDkError(code: Int): Int {

        // For example, -1002, -1003 and -2016 all become -122004. An unlisted code such as -9999
        // falls to else and becomes -122003, the same as -5000.
        return when (code) {
            SUCCESS -> {
                0
            }
            ERROR_COMMON_PARAMS -> {//公参
                -122001
            }
            ERROR_SERVER_ERROR -> {
                -122003
            }
            ERROR_LOGIN_TOKEN_INVALID,
            ERROR_LOGIN_TOKEN_TIMEOUT,
            ERROR_SDK_OPENID_ERROR -> {//内部错误
                -122004

            }
            else -> {//其它
                -122003

            }

        }
    }

}
