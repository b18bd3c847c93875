package com.bytedance.ttgame.module.screenrecord.download

/**
 * 下载错误
 */
object TTDownloadErrorCode {
    /**
     * 未知错误
     */
    const val ERROR_UNKNOWN = 1000

    /**
     * 保存地址和文件名不可以和已有的视频地址相同
     */
    const val ERROR_COPY_FILE_SAME_SAVEPATH = 1001

    /**
     * 未处理的Http返回code
     */
    const val ERROR_UNHANDLED_HTTP_CODE = 1002

    /**
     * 下载前处理
     */
    const val ERROR_DOWNLOAD_BEFORE_START = 1003

    /**
     * 下载内容异常 下载返回数据非预期
     */
    const val ERROR_HTTP_DATA = 1004

    /**
     * 临时文件不存在
     */
    const val ERROR_TEMP_FILE_NOT_EXIST = 1005

    /**
     * 空间不足
     */
    const val ERROR_INSUFFICIENT_SPACE = 1006

    /**
     * 设备未找到
     */
    const val ERROR_DEVICE_NOT_FOUND = 1007

    /**
     * Values run one apart from 1000 to 1071, with 1024 unassigned. Keep every number unique,
     * because DownloadVideoException carries only the Int code. An exception built without a code
     * gets ERROR_UNKNOWN (1000).
     */
    const val ERROR_HANDLE_COMPLETE = 1008

    /**
     * 文件已经存在且完成, 再次下载是无效的
     */
    const val ERROR_FILE_ALREADY_EXISTS = 1009

    /**
     * DownloadManager throws only ERROR_NO_CONNECTION, ERROR_TEMP_FILE_CREATE_FAILED,
     * ERROR_TARGET_FILE_DELETE_FAILED and ERROR_TEMP_TO_TARGET_FAILED. A failed mkdirs and a
     * failed createNewFile both map to 1036, so the code alone does not tell them apart.
     */
    const val ERROR_FILE_EXIST_SAME_SAVEPATH = 1010

    /**
     * ERROR_HTTPS_DATA (1011) and ERROR_HTTP_DATA (1004) are separate values, so a check for one
     * does not match the other.
     */
    const val ERROR_HTTPS_DATA = 1011


    /**
     * 下载已取消
     */
    const val ERROR_CANCELED = 1012


    /**
     * 仅允许WIFI下载
     */
    const val ERROR_ONLY_WIFI = 1013

    /**
     * As const val, each number is substituted into every place that reads it. A changed value
     * reaches other modules only after they are built again.
     */
    const val ERROR_REMOVE_DOWNLOAD_RUNNABLE = 1014

    /**
     * SQLITE_LOCK
     */
    const val ERROR_DB_LOCK = 1015


    /**
     * READ_ONLY Attempt to write a readonly database
     */
    const val ERROR_DB_READONLY = 1016


    /**
     * DISK_IO Some kind of disk I/O error occurred
     */
    const val ERROR_DB_DISKIO = 1017

    /**
     * 重试次数用尽
     */
    const val ERROR_RETRY_COUNT_ALL_USED = 1018

    /**
     * 网络不可用,即使重试了也没用
     */
    const val ERROR_CANNOT_ACCESS_NETWORK = 1019

    /**
     * 线程被中断
     */
    const val ERROR_THREAD_INTERRUPT = 1020

    /**
     * 参数错误
     */
    const val ERROR_ARGUMENT = 1021

    /**
     *  无法得到Connection或者InputStream
     */
    const val ERROR_NO_CONNECTION = 1022

    /**
     * IO异常
     */
    const val ERROR_IO = 1023

    /**
     * 已有其他任务
     */
    const val ERROR_ANOTHER_TASK_EXIST = 1025

    /**
     * totalbytes > 0,but curBytes==0.
     */
    const val ERROR_CUR_BYTES_ZERO = 1026

    /**
     * curBytes != totalBytes
     */
    const val ERROR_CUR_NOT_EQUALS_TOTAL = 1027

    /**
     * 保存地址Path为空
     */
    const val ERROR_SAVE_PATH_EMPTY = 1028

    /**
     * 目标文件名为空
     */
    const val ERROR_FILE_NAME_EMPTY = 1029

    /**
     * 保存地址文件下创建失败
     */
    const val ERROR_SAVE_PATH_CREATE_FAILED = 1030

    /**
     * 保存地址目录不是文件夹
     */
    const val ERROR_SAVE_PATH_NOT_DIRECTORY = 1031

    /**
     * 分片数量错误
     */
    const val ERROR_CHUNK_COUNT_ERROR = 1032

    /**
     * chunk.curBytes != chunkLen
     */
    const val ERROR_CHUNK_NOT_EQUALS_CACHE = 1033

    /**
     * md5整体校验不通过
     */
    const val ERROR_MD5_INVALID = 1034

    /**
     * 临时文件是目录
     */
    const val ERROR_TEMP_FILE_IS_DIRECTORY = 1035

    /**
     * 创建临时文件失败
     */
    const val ERROR_TEMP_FILE_CREATE_FAILED = 1036

    /**
     * 目标文件删除失败
     */
    const val ERROR_TARGET_FILE_DELETE_FAILED = 1037

    /**
     * 临时文件重命名为目标文件失败
     */
    const val ERROR_TEMP_TO_TARGET_FAILED = 1038

    /**
     *  创建输出流失败
     */
    const val ERROR_OUTPUT_STREAM_CREATE_IO = 1039

    /**
     * 设置输出流长度失败
     */
    const val ERROR_OUTPUT_STREAM_SET_LENGTH_IO = 1040

    /**
     *  建立http链接失败
     */
    const val ERROR_NETWORK_CONNECTION_IO = 1041

    /**
     * 无法得到InputStream
     */
    const val ERROR_NETWORK_NO_INPUT_STREAM = 1042

    /**
     * 剩余重试时间为空
     */
    const val ERROR_RETAIN_RETRY_TIME_IS_NULL = 1043

    /**
     * 文件总大小为0
     */
    const val ERROR_TOTAL_BYTES_ZERO = 1044

    /**
     * DownloadRunnable 包裹的异常
     */
    const val ERROR_DOWNLOAD_RUNNABLE_UNKNOWN = 1045

    /**
     * 下载结束时的未知异常
     */
    const val ERROR_DOWNLOAD_FINALLY_UNKNOWN = 1046

    /**
     * 服务器返回403禁止访问
     */
    const val ERROR_DOWNLOAD_FORBIDDEN = 1047

    /**
     * ConnectException: failed to connect to Connection timed out
     */
    const val ERROR_TIME_OUT = 1048

    /**
     * 网络不可用,即使重试也没用
     */
    const val ERROR_NETWORK_NOT_AVAILABLE = 1049

    /**
     *  SecurityException no permission
     */
    const val ERROR_NO_SDCARD_PERMISSION = 1050

    /**
     * 返回数据长度校验失败
     */
    const val ERROR_RESPONSE_DATA_NOT_EQUALS = 1051

    /**
     * 获取可用空间失败
     */
    const val ERROR_GET_AVAILABLE_SPACE = 1052

    /**
     * Target dir mkdirs failed.
     */
    const val ERROR_TARGET_DIR_MKDIR_FAILED = 1053

    /**
     * RandomAccessIO seek exception.
     */
    const val ERROR_RANDOM_ACCESS_SEEK_IO = 1054

    /**
     * UnknownHostException: Unable to resolve host
     */
    const val ERROR_UNKNOWN_HOST = 1055

    /**
     * NoRouteToHostException: No route to host
     */
    const val ERROR_NO_ROUTE_TO_HOST = 1056

    /**
     * UnknownServiceException: Invalid host: null
     */
    const val ERROR_UNKNOWN_SERVICE = 1057

    /**
     * PortUnreachableException: ICMP Port Unreachable
     */
    const val ERROR_PORT_UNREACHABLE = 1058

    /**
     * SocketException
     */
    const val ERROR_SOCKET = 1059

    /**
     * 需要重试
     */
    const val ERROR_HTTP_RETRY = 1060

    /**
     * ProtocolException
     */
    const val ERROR_PROTOCOL = 1061

    /**
     *  MalformedURLException
     */
    const val ERROR_MALFORMED_URL = 1062

    /**
     * FileNotFoundException
     */
    const val ERROR_FILE_NOT_FOUND = 1063

    /**
     * InterruptedIOException
     */
    const val ERROR_INTERRUPTED_IO = 1064

    /**
     * UnsupportedEncodingException
     */
    const val ERROR_UNSUPPORTED_ENCODING = 1065

    /**
     * 读取到流末尾
     */
    const val ERROR_EOF = 1066

    /**
     * 流被重置
     */
    const val ERROR_STREAM_RESET = 1067

    /**
     * closed 异常
     */
    const val ERROR_ASYNC_READER_CLOSED = 1068

    /**
     * 异步读取线程终止
     */
    const val ERROR_ASYNC_READER_TERMINATED = 1069

    /**
     * 校验长度异常
     */
    const val ERROR_CHECK_FILE_LENGTH_FAILED = 1070

    /**
     * 下载完成回调抛出的异常
     */
    const val ERROR_DOWNLOAD_COMPLETE_HANDLER_EXCEPTION = 1071

}
