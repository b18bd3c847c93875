package com.bytedance.ttgame.module.gamevideoplayer

import android.app.Application
import android.util.Log
import com.bytedance.gmvideoplayer.core.common.GlobalConfig
import com.bytedance.ttgame.framework.gbridge.GBridgeManager
import com.bytedance.ttgame.framework.gbridge.IApplicationProvider
import com.bytedance.ttgame.library.boot_manager.BootTask
import com.bytedance.ttgame.library.boot_manager.SubModuleContext
import com.bytedance.ttgame.module.gamevideoplayer.bridge.GameVideoPlayerModule
import gsdk.impl.gamevideoplayer.DEFAULT.MonitorUrlProvider

/**
 * Boot task for the video player module.
 */
class Task(subModuleContext: SubModuleContext) : BootTask(subModuleContext) {
    override fun init() {
        Log.i("GameVideoPlayer", "Task init")
        // Installs the monitor provider into global player config, replacing any earlier one.
        GlobalConfig.setCommonParamsProvider(MonitorUrlProvider())
        // Lets the Unity side reach the module's gameVideoPlayer… calls through the bridge.
        val application = moduleContext!!.appContext.applicationContext as Application
        GBridgeManager.registerModule(BRIDGE_MODULE, GameVideoPlayerModule(BRIDGE_TUNNEL, object : IApplicationProvider {
            override fun getApplication() = application
        }))

    }

    override fun triggerOn(): Int {
        return 1 // 初始化时间
    }

    companion object {
        /** The name the Unity side calls the module by, and the tunnel its calls come through. */
        const val BRIDGE_MODULE = "GameVideoPlayerModule"
        const val BRIDGE_TUNNEL = "unity"
    }
}
