/*
 * Defines extra numeric result codes for recording and post-processing, and toMsg turns a code
 * into a readable message.
 */
package com.bytedance.ttgame.module.screenrecord

object ScreenRecordExtraCode {

    const val CODE_MUX_ERROR = -1001  // 音视频合轨失败
    const val CODE_CUT_ERROR = -1002  // 切割视频文件失败
    const val CODE_CONCAT_ERROR = -1003  // 合并视频文件失败

    const val CODE_LOCAL_EDITOR_ERROR = -1004 // 本地编辑失败
    const val CODE_POLLING_QUERY_NO_VIDEO_ERROR = -1005 // 轮询服务端处理进度时发现没有视频
    const val CODE_POLLING_QUERY_LIMIT_COUNT_ERROR = -1006  // 轮询服务端任务状态已经超过限制次数
    const val CODE_USER_PAUSE = -1007 // 用户进行了暂停
    const val CODE_USER_DELETE = -1008 // 用户进行了删除

    const val CODE_NET_SERVER_OTHER_ERROR = -1009 // 服务端其他错误

    const val CODE_LOCAL_EDITOR_AUTH_ERROR = -1010  // 本地编辑鉴权出错
    const val CODE_SERVER_VESDK_CONFIG_NOT_FOUND = -1011  // 服务端鉴权配置不存在
    const val CODE_DISPLAY_INTERRUPT_ERROR = -1012  // 录制过程中用户开启了其他系统录屏

    /**
     * -2 and -1 sit outside the -1000 to -1013 block that the other codes use.
     */
    const val CODE_UPLOAD_AUTH_ERROR = -2 // 视频云上传时鉴权错误码
    const val CODE_GET_AI_JSON_ERROR = -1  // 获取远端切割信息错误码

    const val CODE_EDITOR_PROXY_TIMEOUT_ERROR = -1000 // 调用编辑处理接口超时码

    const val CODE_NO_IMAGE_ERROR = -1013 // 图片文件不存在，请检查生成任务时传入的图片字典

    /**
     * Every constant above has its own branch, so a new code needs a branch here or it will report
     * "unknown error!".
     */
    fun toMsg(code: Int): String {
        return when (code) {
            CODE_CUT_ERROR -> "视频切割失败"
            CODE_CONCAT_ERROR -> "合并视频文件失败"
            CODE_USER_PAUSE -> "用户进行了暂停"
            CODE_USER_DELETE -> "用户进行了删除"
            CODE_MUX_ERROR -> "音视频合轨失败"
            CODE_EDITOR_PROXY_TIMEOUT_ERROR -> "调用编辑处理接口超时"
            CODE_LOCAL_EDITOR_ERROR -> "本地编辑出错"
            CODE_NET_SERVER_OTHER_ERROR -> "服务端其他错误"
            CODE_POLLING_QUERY_NO_VIDEO_ERROR -> "轮询服务端处理进度时发现没有视频"
            CODE_POLLING_QUERY_LIMIT_COUNT_ERROR -> "轮询服务端处理进度时轮询次数超过限制"
            CODE_LOCAL_EDITOR_AUTH_ERROR -> "本地编辑鉴权出错"
            CODE_SERVER_VESDK_CONFIG_NOT_FOUND -> "服务端VESDK鉴权配置不存在"
            CODE_DISPLAY_INTERRUPT_ERROR -> "录制过程中用户开启了其他系统录屏"
            CODE_UPLOAD_AUTH_ERROR -> "视频云上传时鉴权出错"
            CODE_GET_AI_JSON_ERROR -> "获取远端切割信息出错"
            CODE_NO_IMAGE_ERROR -> "图片文件不存在，请检查生成任务时传入的图片字典"
            // 0 yields an empty message rather than the unknown text, and any other unlisted code,
            // positive or negative, gets "unknown error!".
            0 -> ""
            else -> "unknown error!"
        }
    }
}
