/*
 * Declares the Int reason codes for download and file failures, each a compile-time constant
 * between 1000 and 1071; LocalUtil passes several of them as PostProcessException's reasonCode.
 * Every value in that range is used once except 1024, which none has. ERROR_FILE_NAME_EMPTY (1029)
 * is declared before ERROR_SAVE_PATH_EMPTY (1028), so declaration order is not numeric order.
 */
package com.bytedance.ttgame.module.screenrecord.process.local.resource

/**
 * Being const val, each value is inlined where it is used at compile time, so renumbering a code
 * requires recompiling all code that refers to it.
 */
object TTDownloadErrorCode {
    /**
     * 未知错误
     */
    const val ERROR_UNKNOWN = 1000

    /**
     * 拷贝文件时，目标地址和源地址相同
     */
    const val ERROR_COPY_FILE_SAME_SAVEPATH = 1001

    /**
     * 未处理过的 Http Response Code
     */
    const val ERROR_UNHANDLED_HTTP_CODE = 1002

    /**
     * 下载时，文件当前状态不允许
     */
    const val ERROR_DOWNLOAD_BEFORE_START = 1003

    /**
     * HTTP 协议的数据错误
     */
    const val ERROR_HTTP_DATA = 1004

    /**
     * 临时文件不存在
     */
    const val ERROR_TEMP_FILE_NOT_EXIST = 1005

    /**
     * 磁盘空间不足
     */
    const val ERROR_INSUFFICIENT_SPACE = 1006

    /**
     * 没有设备
     */
    const val ERROR_DEVICE_NOT_FOUND = 1007

    /**
     * 任务处理完成时，后续逻辑异常
     */
    const val ERROR_HANDLE_COMPLETE = 1008

    /**
     * 已经存在相同的文件
     */
    const val ERROR_FILE_ALREADY_EXISTS = 1009

    /**
     * 存在相同地址的已下载文件
     */
    const val ERROR_FILE_EXIST_SAME_SAVEPATH = 1010

    /**
     * HTTPS 协议的数据错误
     */
    const val ERROR_HTTPS_DATA = 1011

    /**
     * 任务已取消
     */
    const val ERROR_CANCELED = 1012

    /**
     * 禁止在非 WiFi 下载
     */
    const val ERROR_ONLY_WIFI = 1013

    /**
     * 移除后台下载时，返回值为 false
     */
    const val ERROR_REMOVE_DOWNLOAD_RUNNABLE = 1014

    /**
     * 数据库 Lock
     */
    const val ERROR_DB_LOCK = 1015

    /**
     * 数据库 Readonly
     */
    const val ERROR_DB_READONLY = 1016

    /**
     * 数据库 Diskio
     */
    const val ERROR_DB_DISKIO = 1017

    /**
     * 所有重试机会都已用完
     */
    const val ERROR_RETRY_COUNT_ALL_USED = 1018

    /**
     * 网络当前不可用
     */
    const val ERROR_CANNOT_ACCESS_NETWORK = 1019

    /**
     * 线程中断
     */
    const val ERROR_THREAD_INTERRUPT = 1020

    /**
     * 非法参数
     */
    const val ERROR_ARGUMENT = 1021

    /**
     * 无法建立连接
     */
    const val ERROR_NO_CONNECTION = 1022

    /**
     * IO 错误
     */
    const val ERROR_IO = 1023

    /**
     * 正在执行另外一个下载任务
     */
    const val ERROR_ANOTHER_TASK_EXIST = 1025

    /**
     * 当前下载字节数为 0
     */
    const val ERROR_CUR_BYTES_ZERO = 1026

    /**
     * 当前下载字节数不和服务器返回值一致
     */
    const val ERROR_CUR_NOT_EQUALS_TOTAL = 1027

    /**
     * 文件名为空
     */
    const val ERROR_FILE_NAME_EMPTY = 1029

    /**
     * 存储路径为空
     */
    const val ERROR_SAVE_PATH_EMPTY = 1028

    /**
     * 存储路径创建失败
     */
    const val ERROR_SAVE_PATH_CREATE_FAILED = 1030

    /**
     * 存储路径字段校验失败，并非文件夹
     */
    const val ERROR_SAVE_PATH_NOT_DIRECTORY = 1031

    /**
     * 下载分块数量错误
     */
    const val ERROR_CHUNK_COUNT_ERROR = 1032

    /**
     * chunkCount and cache not equals
     */
    const val ERROR_CHUNK_NOT_EQUALS_CACHE = 1033

    /**
     * md5 invalid
     */
    const val ERROR_MD5_INVALID = 1034

    /**
     * Codes from here through 1042 have no description beyond their names.
     */
    const val ERROR_TEMP_FILE_IS_DIRECTORY = 1035

    /**
     * LocalUtil.createTempFile throws with this code when the download directory cannot be made or
     * the temp file cannot be created.
     */
    const val ERROR_TEMP_FILE_CREATE_FAILED = 1036

    /**
     * LocalUtil.renameTempFile throws with this code when an existing target file cannot be
     * deleted before the rename.
     */
    const val ERROR_TARGET_FILE_DELETE_FAILED = 1037

    /**
     * LocalUtil.renameTempFile throws with this code when renameTo returns false.
     */
    const val ERROR_TEMP_TO_TARGET_FAILED = 1038


    /**
     * Values 1039 to 1042 follow on directly from the temp-file codes, with no gap.
     */
    const val ERROR_OUTPUT_STREAM_CREATE_IO = 1039

    const val ERROR_OUTPUT_STREAM_SET_LENGTH_IO = 1040

    const val ERROR_NETWORK_CONNECTION_IO = 1041

    const val ERROR_NETWORK_NO_INPUT_STREAM = 1042

    /**
     * retainRetryTime 为空
     */
    const val ERROR_RETAIN_RETRY_TIME_IS_NULL = 1043

    /**
     * totalBytes 为 0
     */
    const val ERROR_TOTAL_BYTES_ZERO = 1044

    /**
     * 下载执行时出现未知异常
     */
    const val ERROR_DOWNLOAD_RUNNABLE_UNKNOWN = 1045

    /**
     * 下载执行到 finally 时出现未捕获异常
     */
    const val ERROR_DOWNLOAD_FINALLY_UNKNOWN = 1046

    /**
     * 下载被禁止
     */
    const val ERROR_DOWNLOAD_FORBIDDEN = 1047

    /**
     * 超时
     */
    const val ERROR_TIME_OUT = 1048

    /**
     * 没有网络
     */
    const val ERROR_NETWORK_NOT_AVAILABLE = 1049

    /**
     * From here to the end, each constant takes the next consecutive value, from 1050 up to 1071.
     */
    const val ERROR_NO_SDCARD_PERMISSION = 1050

    const val ERROR_RESPONSE_DATA_NOT_EQUALS = 1051

    const val ERROR_GET_AVAILABLE_SPACE  = 1052

    const val ERROR_TARGET_DIR_MKDIR_FAILED = 1053

    const val ERROR_RANDOM_ACCESS_SEEK_IO = 1054

    const val ERROR_UNKNOWN_HOST = 1055

    const val ERROR_NO_ROUTE_TO_HOST = 1056

    const val ERROR_UNKNOWN_SERVICE = 1057

    const val ERROR_PORT_UNREACHABLE = 1058

    const val ERROR_SOCKET = 1059

    const val ERROR_HTTP_RETRY = 1060

    const val ERROR_PROTOCOL = 1061

    const val ERROR_MALFORMED_URL = 1062

    const val ERROR_FILE_NOT_FOUND = 1063

    const val ERROR_INTERRUPTED_IO = 1064

    const val ERROR_UNSUPPORTED_ENCODING = 1065

    const val ERROR_EOF = 1066

    const val ERROR_STREAM_RESET = 1067

    const val ERROR_ASYNC_READER_CLOSED = 1068

    const val ERROR_ASYNC_READER_TERMINATED = 1069

    const val ERROR_CHECK_FILE_LENGTH_FAILED = 1070

    /**
     * This is the highest value declared, and nothing here checks for duplicates, so a new code
     * must use a number that is not already taken.
     */
    const val ERROR_DOWNLOAD_COMPLETE_HANDLER_EXCEPTION = 1071

}
