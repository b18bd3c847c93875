/*
 * Boot task for the RN module. In a process whose name contains "gumiho", init first installs
 * PictureEngineRegister as the picture selector's engine source. Then, in every process, it looks
 * up IRNService and initializes it with the app context and SDK config. triggerOn uses the same
 * process-name test to choose its return value.
 */
package com.bytedance.ttgame.module.rn

import android.util.Log

import com.bytedance.ttgame.library.boot_manager.BootTask
import com.bytedance.ttgame.library.boot_manager.SubModuleContext
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.module.rn.api.IRNService
import com.bytedance.ttgame.sdk.module.utils.ProcessUtils
import com.luck.picture.lib.basic.GumihoDispatchPictureSelectorActivity

import timber.log.Timber

class Task(context: SubModuleContext) : BootTask(context) {

    private val TAG = "RNBoostTask"

    override fun init() {
        Log.e("devtest","7")
        if (ProcessUtils.getProcessName(moduleContext?.appContext).contains("gumiho")) {
            GumihoDispatchPictureSelectorActivity.pictureSelectorEngineRegister = PictureEngineRegister()
        }
        val bridgeService =
            ModuleManager.getService(IRNService::class.java)
        // onInit runs only when the registered service is the concrete RNService; a null or any
        // other implementation goes to the error log instead. If moduleContext is null, a null
        // context and a null config are passed through.
        if (bridgeService != null && bridgeService is RNService) {
            Log.e("devtest","8")
            bridgeService.onInit(moduleContext?.appContext, moduleContext?.sdkConfig)
        } else {
            Timber.tag(TAG).e("get rn service error")
        }
    }

    override fun triggerOn(): Int {
        if (ProcessUtils.getProcessName(moduleContext?.appContext).contains("gumiho")) {
            return 1
        }

        return 4
    }

}
