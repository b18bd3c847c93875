/*
 * Binder service that gives other processes the host values held by GlobalConfig: the debug flag,
 * device and host identifiers, region and monitor URLs. Each getter reads the provider when it is
 * called. When no provider is set, the string and list getters return null.
 */
package com.bytedance.gmvideoplayer.player.multiprocess.main

import com.bytedance.gmvideoplayer.core.common.GlobalConfig
import com.bytedance.gmvideoplayer.player.multiprocess.ICommonService

class CommonMainService : ICommonService.Stub() {

    override fun isDebug(): Boolean {
        return GlobalConfig.isDebug()
    }

    override fun getDeviceId(): String? {
        return GlobalConfig.getCommonParamsProvider()?.getDeviceId()
    }

    override fun getHostAid(): String? {
        return GlobalConfig.getCommonParamsProvider()?.getHostAid()
    }

    override fun getChannel(): String? {
        return GlobalConfig.getCommonParamsProvider()?.getChannel()
    }

    override fun getHostVersionName(): String? {
        return GlobalConfig.getCommonParamsProvider()?.getAppVersion()
    }

    override fun getHostVerionCode(): Int {
        // Falls back to 0 when no provider is set.
        return GlobalConfig.getCommonParamsProvider()?.getUpdateVersionCode() ?: 0
    }

    override fun isCNRegion(): Boolean {
        // With no provider set, the region defaults to true rather than false.
        return GlobalConfig.getCommonParamsProvider()?.isDomestic() ?: true
    }

    override fun getMonitorConfigUrls(): MutableList<String>? {
        // Copied into a mutable list because the stub's override signature requires MutableList.
        return GlobalConfig.getCommonParamsProvider()?.getConfigUrls()?.toMutableList()
    }

    override fun getMonitorReportUrls(): MutableList<String>? {
        return GlobalConfig.getCommonParamsProvider()?.getReportUrls()?.toMutableList()
    }

}
