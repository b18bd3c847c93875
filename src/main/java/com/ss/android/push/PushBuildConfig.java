/*
 * Fixed build-time settings for the push module: a release, non-debug i18n build with the daemon
 * and sswo defaults turned off.
 */
package com.ss.android.push;

public final class PushBuildConfig {
    public static final String APPLICATION_ID = "com.ss.android.push";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    /**
     * Default endpoints for fetching monitor settings and for posting collected monitor data.
     */
    public static final String DEFAULT_MONITOR_CONFIG_URL = "https://mon.isnssdk.com/monitor/appmonitor/v2/settings";
    public static final String DEFAULT_MONITOR_REPORT_URL = "https://mon.isnssdk.com/monitor/collect/";
    public static final boolean DEFAULT_PUSH_DAEMON_ENABLE = false;
    public static final boolean DEFAULT_SSWO_ENABLE = false;
    public static final String FLAVOR = "i18n";
    public static final boolean IS_I18N = true;
    /**
     * Setting keys that carry the i18n prefix, matching FLAVOR and IS_I18N.
     */
    public static final String SERVER_KEY_PUSH_DAEMON = "ttpush_i18n_allow_push_daemon_monitor";
    public static final String SETTING_KEY_SS_WO = "ttpush_i18n_allow_off_alive";
    public static final int VERSION_CODE = 30706;
    public static final String VERSION_NAME = "3.7.6.3-bugfix";
}
