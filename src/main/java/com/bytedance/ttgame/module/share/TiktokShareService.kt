/*
 * Provides the entry point that creates a TiktokShareModule and registers it with the RN engine
 * service when that service is present. ModuleApiMonitor enter and exit reports, carrying the same
 * identifying strings, bracket the registration.
 */
package com.bytedance.ttgame.module.share

import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.module.apimonitor.ModuleApiMonitor
import com.bytedance.ttgame.module.rn.api.IRNEngineService

class TiktokShareService: ITiktokShareService {

    @JvmField
    val moduleApiMonitor = ModuleApiMonitor()

    override fun initTiktokShareModule() {
        moduleApiMonitor.onApiEnter(
            "share:impl:tiktok", "com.bytedance.ttgame.module.share.ITiktokShareService",
            "com.bytedance.ttgame.module.share.TiktokShareService", "initTiktokShareModule", emptyArray(), "void"
        )
        // Each call registers a new module instance; if IRNEngineService is absent, nothing is
        // registered but the exit is still reported.
        ModuleManager.getService(IRNEngineService::class.java)?.registerRNAPI(TiktokShareModule())
        moduleApiMonitor.onApiExit(
            "share:impl:tiktok", "com.bytedance.ttgame.module.share.ITiktokShareService",
            "com.bytedance.ttgame.module.share.TiktokShareService", "initTiktokShareModule", emptyArray(), "void"
        )
    }
}
