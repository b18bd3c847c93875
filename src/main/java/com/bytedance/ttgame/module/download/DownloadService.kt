/*
 * Hands out a new DownloadTask on every call and brackets its creation with enter and exit reports
 * to the ModuleApiMonitor, passing fixed strings for module, interface, implementation, method and
 * types. Nothing is cached, so two calls with the same config give two independent tasks.
 */
package com.bytedance.ttgame.module.download

import com.bytedance.ttgame.module.apimonitor.ModuleApiMonitor
import com.bytedance.ttgame.module.download.api.DownloadConfig
import com.bytedance.ttgame.module.download.api.IDownloadService
import com.bytedance.ttgame.module.download.api.IDownloadTask

/** The download module's service: one [DownloadTask] per download config. */
class DownloadService : IDownloadService {

    /**
     * JvmField exposes the monitor to Java as a plain public field.
     */
    @JvmField
    val moduleApiMonitor: ModuleApiMonitor = ModuleApiMonitor()

    override fun obtainDownloadTask(config: DownloadConfig): IDownloadTask {
        moduleApiMonitor.onApiEnter(
            "download:impl:DEFAULT", "com.bytedance.ttgame.module.download.api.IDownloadService", "com.bytedance.ttgame.module.download.DownloadService", "obtainDownloadTask",
            arrayOf("com.bytedance.ttgame.module.download.api.DownloadConfig"), "com.bytedance.ttgame.module.download.api.IDownloadTask")
        val task = DownloadTask(config)
        // If the task's constructor throws, this exit report is skipped.
        moduleApiMonitor.onApiExit(
            "download:impl:DEFAULT", "com.bytedance.ttgame.module.download.api.IDownloadService", "com.bytedance.ttgame.module.download.DownloadService", "obtainDownloadTask",
            arrayOf("com.bytedance.ttgame.module.download.api.DownloadConfig"), "com.bytedance.ttgame.module.download.api.IDownloadTask")
        return task
    }
}
