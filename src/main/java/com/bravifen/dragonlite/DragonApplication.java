package com.bravifen.dragonlite;

import android.app.Application;
import android.util.Log;

import com.bytedance.ttgame.library.boot_manager.BootTask;
import com.bytedance.ttgame.library.boot_manager.SubModuleContext;
import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.main.internal.lifecycle.ILifecycleService;

import java.util.List;

/**
 * Sets the SDK going: hands the context to ModuleManager, sets the lifecycle service following the
 * activities, and runs the boot task of each module in the build, the start-up ones (triggerOn 1)
 * in the main process and, in a sub-process "package:name", those whose subProcessOns names it.
 */
public class DragonApplication extends Application {
    private static final String TAG = "DragonApplication";
    static final String[] BOOT_TASKS = {
            "com.bytedance.ttgame.module.screenrecord.Task",
            "com.bytedance.ttgame.module.gamevideoplayer.Task",
            "com.bytedance.ttgame.module.rn.Task",
    };

    @Override public void onCreate() {
        super.onCreate();
        ModuleManager.INSTANCE.setAppContext(this);
        ModuleManager.INSTANCE.getService(ILifecycleService.class).getMainActivity();
        String process = getProcessName();
        int colon = process == null ? -1 : process.indexOf(':');
        String subProcess = colon < 0 ? null : process.substring(colon + 1);
        SubModuleContext context = new SubModuleContext(this);
        for (String name : BOOT_TASKS) {
            BootTask task;
            try {
                task = (BootTask) Class.forName(name).getConstructor(SubModuleContext.class).newInstance(context);
            } catch (ReflectiveOperationException e) {
                Log.i(TAG, "boot task not in the build: " + name);
                continue;
            }
            List<String> subProcesses = task.subProcessOns();
            if (subProcess == null ? task.triggerOn() == 1 : subProcesses.contains(subProcess)) {
                task.init();
            }
        }
    }
}
