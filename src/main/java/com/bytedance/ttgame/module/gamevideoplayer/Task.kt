package com.bytedance.ttgame.module.gamevideoplayer

import android.util.Log
import com.bytedance.gmvideoplayer.core.common.GlobalConfig
import com.bytedance.ttgame.library.boot_manager.BootTask
import com.bytedance.ttgame.library.boot_manager.SubModuleContext
import gsdk.impl.gamevideoplayer.DEFAULT.MonitorUrlProvider

/**
 * Boot task for the video player module.
 */
class Task(subModuleContext: SubModuleContext) : BootTask(subModuleContext) {
    override fun init() {
        Log.i("GameVideoPlayer", "Task init")
        // Installs the monitor provider into global player config, replacing any earlier one.
        GlobalConfig.setCommonParamsProvider(MonitorUrlProvider())

    }

    override fun triggerOn(): Int {
        return 1 // 初始化时间
    }
}
