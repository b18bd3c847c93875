/*
 * Defines the int result codes of screen recording and highlight processing and maps each to a
 * human-readable message through toMsg. Codes are negative and grouped by range: -120xxx for
 * recording and task control, -121xxx for highlight, upload and download steps, and -122xxx for
 * network requests, with -129999 as a catch-all and 0 for success.
 */
package com.bytedance.ttgame.module.screenrecord;

import com.bytedance.ttgame.base.ErrorCode;

public class ScreenRecordErrorCode extends ErrorCode {
    public static final int NO_ERROR = 0;
    public static final int CODE_SYSTEM_ERROR = -120001;
    /**
     * A user exit invalidates the current recording; unlike a pause it cannot be resumed, and the
     * next recording can start.
     */
    public static final int CODE_USER_EXIT_ERROR = -120000;

    /**
     * 暂停当前高光任务，后续可恢复
     */
    public static final int CODE_USER_PAUSE = -120002;

    /**
     * 删除当前高光任务，后续无法对此高光任务做任何操作
     */
    public static final int CODE_USER_DELETE = -120003;
    /**
     * The -120004 to -120007 codes report bad input or task state, such as an unknown roundId or a
     * repeated start, rather than a failure inside recording.
     */
    public static final int CODE_ROUND_ID_ERROR = -120004;
    public static final int CODE_REPEAT_STARTED_TASK = -120005;
    public static final int CODE_RECORD_FILE_NOT_EXIST = -120006;
    public static final int CODE_CUSTOM_CUT_INFO_ERROR = -120007;
    /**
     * In the -121xxx range, the messages for server, upload and download errors say a retry may
     * succeed, while no highlight points the caller to its cpJson or a new recording.
     */
    public static final int CODE_NO_HIGH_LIGHT_ERROR = -121001;
    public static final int CODE_SERVER_PROCESS_ERROR = -121002;
    public static final int CODE_UPLOAD_VIDEO_ERROR = -121003;
    public static final int CODE_DOWNLOAD_FILE_ERROR = -121004;
    /**
     * In the -122xxx range, parameter and login errors need the caller to change input or log in
     * again, whereas client and server network errors invite a retry.
     */
    public static final int CODE_NET_PARAM_ERROR = -122001;
    public static final int CODE_NET_CLIENT_ERROR = -122002;
    public static final int CODE_NET_SERVER_ERROR = -122003;
    public static final int CODE_NET_LOGIN_INFO_ERROR = -122004;
    public static final int CODE_OTHER_ERROR = -129999;

    /**
     * Each named code has its own case, so case order does not matter; for example toMsg(-121003)
     * returns the upload-failure message, while an unlisted value such as -120008 returns "unknown
     * error!".
     */
    public static String toMsg(int code) {
        String msg;
        switch (code) {
            case NO_ERROR:
                msg = "success";
                break;
            case CODE_SYSTEM_ERROR:
                msg = "录制过程中发生系统错误，当次录制直接无效，可进行下一场录制";
                break;
            case CODE_USER_EXIT_ERROR:
                msg = "录制过程中用户离开了当前页面，当次录制直接无效，可进行下一次录制";
                break;
            case CODE_USER_PAUSE:
                msg = "用户点击了暂停，可以继续恢复高光执行";
                break;
            case CODE_USER_DELETE:
                msg = "用户点击了删除，后续无法对此高光任务做任何操作";
                break;
            case CODE_ROUND_ID_ERROR:
                msg = "传入的 roundId 不存在，请检查入参";
                break;
            // The message tells the caller to wait for the running task or, if it is paused or
            // failed, to call resumeProcess.
            case CODE_REPEAT_STARTED_TASK:
                msg = "重复启动高光任务，请等待当前高光任务的执行返回结果，若当前已经为暂停或者出错状态，可调用 resumeProcess 恢复任务";
                break;
            case CODE_RECORD_FILE_NOT_EXIST:
                msg = "录制的视频不存在，请重新进行录制";
                break;
            case CODE_NO_HIGH_LIGHT_ERROR:
                msg = "无高光时刻，请检查cpJson或进行下一场录制";
                break;
            case CODE_SERVER_PROCESS_ERROR:
                msg = "远端编辑出错，可重试";
                break;
            case CODE_UPLOAD_VIDEO_ERROR:
                msg = "上传失败，可重试";
                break;
            case CODE_DOWNLOAD_FILE_ERROR:
                msg = "下载失败，可重试";
                break;
            case CODE_CUSTOM_CUT_INFO_ERROR:
                msg = "极简模式下外部传入额切割信息有误";
                break;
            case CODE_NET_PARAM_ERROR:
                msg = "接口请求参数错误，请检查参数后重试";
                break;
            case CODE_NET_CLIENT_ERROR:
                msg = "客户端网络错误，请检查网络后重试";
                break;
            case CODE_NET_SERVER_ERROR:
                msg = "服务端错误，可重试";
                break;
            case CODE_NET_LOGIN_INFO_ERROR:
                msg = "登录信息异常，请重新登录";
                break;
            case CODE_OTHER_ERROR:
                msg = "其他错误";
                break;
            default:
                msg = "unknown error!";
                break;
        }
        return msg;
    }
}
