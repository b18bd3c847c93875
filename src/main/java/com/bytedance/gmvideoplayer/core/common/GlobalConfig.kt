/*
 * Holds process-wide settings: a debug flag and the MonitorConfig that SdkMonitorReporter reads in
 * init. instance returns the object itself, for Java-style access.
 */
package com.bytedance.gmvideoplayer.core.common

object GlobalConfig {

    val instance: GlobalConfig get() = this

    private var debug = false

    fun setDebug(debug: Boolean) {
        this.debug = debug
    }

    fun isDebug() = debug

    private var commonParamsProvider: MonitorConfig? = null

    fun setCommonParamsProvider(provider: MonitorConfig?) {
        commonParamsProvider = provider
    }

    fun getCommonParamsProvider(): MonitorConfig? {
        return commonParamsProvider
    }
}
