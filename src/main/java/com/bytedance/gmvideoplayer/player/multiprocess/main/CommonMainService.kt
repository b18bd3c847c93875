package com.bytedance.gmvideoplayer.player.multiprocess.main

import com.bytedance.gmvideoplayer.core.common.GlobalConfig
import com.bytedance.gmvideoplayer.player.multiprocess.ICommonService

/**
 * Binder service that exposes host parameters from GlobalConfig to other processes.
 */
class CommonMainService : ICommonService.Stub() {

    override fun isDebug(): Boolean {
        return GlobalConfig.instance.isDebug
    }

    override fun getDeviceId(): String? {
        return GlobalConfig.instance.commonParamsProvider?.deviceId
    }

    override fun getHostAid(): String? {
        return GlobalConfig.instance.commonParamsProvider?.hostAid
    }

    override fun getChannel(): String? {
        return GlobalConfig.instance.commonParamsProvider?.channel
    }

    override fun getHostVersionName(): String? {
        return GlobalConfig.instance.commonParamsProvider?.appVersion
    }

    /**
     * With no commonParamsProvider, this returns 0 and isCNRegion returns true; the URL lists come
     * back null.
     */
    override fun getHostVerionCode(): Int {
        return GlobalConfig.instance.commonParamsProvider?.updateVersionCode ?: 0
    }

    override fun isCNRegion(): Boolean {
        return GlobalConfig.instance.commonParamsProvider?.isDomestic ?: true
    }

    override fun getMonitorConfigUrls(): MutableList<String>? {
        return GlobalConfig.instance.commonParamsProvider?.configUrls
    }

    override fun getMonitorReportUrls(): MutableList<String>? {
        return GlobalConfig.instance.commonParamsProvider?.reportUrls
    }

}
