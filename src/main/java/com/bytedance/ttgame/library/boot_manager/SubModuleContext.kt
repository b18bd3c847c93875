package com.bytedance.ttgame.library.boot_manager

import android.content.Context
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.IMainInternalService
import com.bytedance.ttgame.main.internal.SdkConfig

/** What a module's boot task is handed: the application's context and the SDK's configuration. */
class SubModuleContext(val appContext: Context) {
    val sdkConfig: SdkConfig?
        get() = ModuleManager.getService(IMainInternalService::class.java)?.sdkConfig
}
