/*
 * Negative error codes for network failures, separating parameter, client, server and
 * login-information errors.
 */
package com.bytedance.ttgame.module.screenrecord.lib.common;

public class ReplayErrorCode {
    public static final int CODE_NET_PARAM_ERROR = -122001;
    public static final int CODE_NET_CLIENT_ERROR = -122002;
    public static final int CODE_NET_SERVER_ERROR = -122003;
    public static final int CODE_NET_LOGIN_INFO_ERROR = -122004;
}
