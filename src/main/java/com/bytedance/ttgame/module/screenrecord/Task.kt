/*
 * Boot task for the "sr" sub-process that starts the screen-record service with the application
 * context.
 */
package com.bytedance.ttgame.module.screenrecord

import com.bytedance.ttgame.library.boot_manager.BootTask
import com.bytedance.ttgame.library.boot_manager.SubModuleContext
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService

class Task(context: SubModuleContext) : BootTask(context) {

    override fun subProcessOns(): List<String> {
        return listOf("sr")
    }

    /**
     * The cast requires the registered service to be ScreenRecordService, and a null moduleContext
     * throws at the !!.
     */
    override fun init() {
        (ModuleManager.getService(IScreenRecordService::class.java) as ScreenRecordService).
        init(moduleContext!!.appContext)
    }
}
