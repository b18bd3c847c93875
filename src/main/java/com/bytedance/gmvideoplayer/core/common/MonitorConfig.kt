package com.bytedance.gmvideoplayer.core.common

/**
 * 监控环境请配置
 *
 * 1、common params provider
 * 2、config & report params provider
 */
interface MonitorConfig {

    fun getDeviceId(): String?
    fun getHostAid(): String?
    fun getChannel(): String?
    fun getAppVersion(): String?
    fun getUpdateVersionCode(): Int
    fun isDomestic(): Boolean

    /**
     * May return null, but SdkMonitorReporter.init skips setup when either list is null or empty.
     */
    fun getConfigUrls(): List<String>?
    fun getReportUrls(): List<String>?
}
