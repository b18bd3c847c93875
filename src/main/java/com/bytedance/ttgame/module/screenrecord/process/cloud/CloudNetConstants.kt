/*
 * Names the request fields, response fields, status values and endpoint paths of the cloud record
 * service in one place. The manager in this package uses these keys to fill the common request
 * parameters, to store pending task ids under CLOUD_RECORD_TASK_ID in SharedPreferences, and to
 * build its monitor reports. Changing a key's text therefore changes what is sent, stored or read
 * back. The path constants are relative strings with no host.
 */
package com.bytedance.ttgame.module.screenrecord.process.cloud

/**
 * All values are compile-time constants, so code that uses them gets the text inlined.
 * RECOMMEND_NEXT_TIME_DEFAULT works out to 5 * 60 = 300 seconds, the default request spacing.
 */
object CloudNetConstants {

    // 视频文件名
    const val PARAM_VIDEO_NAME = "video_name"

    // 逗号分隔的事件别称
    const val PARAM_ALIAS_IDS = "alias_ids"

    // 应用ID
    const val PARAM_AID = "aid"

    // 拓展字段
    const val PARAM_EXTRA = "extra"

    // 拓展字段
    const val PARAM_EXTRA_INFO = "extra_info"

    // access_token
    const val PARAM_ACCESS_TOKEN = "access_token"

    // 鉴权类型
    const val PARAM_AUTH_TYPE = "auth_type"

    // SDK openid
    const val PARAM_SDK_OPEN_ID = "sdk_open_id"

    // 角色id
    const val PARAM_ROLE_ID = "role_id"

    // 服务器id
    const val PARAM_SERVER_ID = "server_id"

    // sdk版本号
    const val PARAM_REPLAY_SDK_VERSION = "replay_sdk_version"

    // 应用包名
    const val PARAM_APP_PACKAGE = "app_package"

    // 请求日志ID
    const val PARAM_LOG_ID = "log_id"

    /**
     * 被截取事件 id
     */
    const val PARAM_BATTLE_ID = "battle_id"

    /**
     * 被截取事件 id 数组
     */
    const val PARAM_BATTLE_IDS = "battle_ids"

    /**
     * 视频地址
     */
    const val PARAM_PLAY_URL = "play_url"

    /**
     * 封面地址
     */
    const val PARAM_COVER_URL = "cover_url"

    /**
     * 时长
     */
    const val PARAM_DURATION = "duration"

    /**
     * 创建时间, 时间戳
     */
    const val PARAM_CREATE_TIME = "create_time"

    /**
     * 状态
     */
    const val PARAM_STATUS = "status"

    // 状态
    const val CLOUD_RECORD_STATUS_CONTINUE = 0 //进行中

    /**
     * Status 1 marks a fetch that is done, while 0 above means it is still in progress. These are
     * plain ints, so callers compare them directly with the status value.
     */
    const val CLOUD_RECORD_STATUS_FINISH = 1 //获取完成

    /**
     * A failed fetch is -1, below both other states, so a negative status means failure and 0 or 1
     * means no failure so far.
     */
    const val CLOUD_RECORD_STATUS_FAIL = -1 //获取失败

    /**
     * 高光事件Id
     */
    const val PARAM_ALIAS_ID = "alias_id"

    /**
     * 事件高光视频参数
     */
    const val PARAM_VIDEO_LIST = "video_list"

    /**
     * 推荐下次发送请求的时间, 单位: s
     */
    const val PARAM_RECOMMEND_NEXT_TIME = "recommend_next_time"

    /**
     * 请求结果正文data
     */
    const val PARAM_DATA = "data"

    /**
     * 请求结果状态码 code
     */
    const val PARAM_CODE = "code"

    /**
     * 请求结果状态信息 message
     */
    const val PARAM_MESSAGE = "message"

    /**
     * 失败时的状态 status_map
     */
    const val PARAM_STATUS_MAP = "status_map"

    /**
     * 还在录制中的角色ID
     */
    const val PARAM_PROGRESS = "progress"

    /**
     * 是否比赛, 1 是
     */
    const val PARAM_IS_MATCH = "is_match"

    /**
     * 视频Id
     */
    const val PARAM_VID = "vid"

    /**
     * CP业务模板Id
     */
    const val PARAM_TEMPLATE_ID = "template_id"

    /**
     * 视频MD5
     */
    const val PARAM_MD5 = "md5"

    /**
     * 视频大小
     */
    const val PARAM_SIZE = "size"
    /**
     * CP自定义数据
     */
    const val PARAM_CP_JSON = "cp_json"

    /**
     * 游戏版本号
     */
    const val PARAM_GAME_VERSION = "game_version"

    /**
     * 截取原因, 例如 event_awaken
     */
    const val PARAM_RECORD_EXTRA = "record_extra"

    // 云录取接口任务id
    const val CLOUD_RECORD_TASK_ID = "cloud_record_task_id"

    /**
     * 按事件截取视频
     */
    const val PATH_CLOUD_CUT = "gsdk/video_record/cloud_cut"

    /**
     * 启动排队截取任务
     */
    const val PATH_CLOUD_RECORD = "gsdk/video_record/cloud_record"

    /**
     * 查询事件排队状态
     */
    const val PATH_CLOUD_STATUS = "gsdk/video_record/cloud_status"

    /**
     * 查询事件所处状态
     */
    const val PATH_BATTLE_HIGH_LIGHT_STATUS = "gsdk/video_record/video_battle_status"

    /**
     * 删除视频
     */
    const val PATH_DEL_CLOUD_VIDEO = "gsdk/video_record/del_cloud_video"

    /**
     * 默认推荐的发送请求间隔时间, 单位: s
     */
    const val RECOMMEND_NEXT_TIME_DEFAULT: Long = 5 * 60
}
