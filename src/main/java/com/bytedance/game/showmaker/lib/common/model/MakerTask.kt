/*
 * Base state for a maker job: progress counters, output and temp paths, and a reporter.
 */
package com.bytedance.game.showmaker.lib.common.model

import com.bytedance.game.showmaker.api.core.model.MakerMode

abstract class MakerTask {
    open var progressCount: Int = 0

    open var progress = 0f

    open var totalCount = 0
    open var finishedCount = 0

    open var taskType = -1
    abstract val mode: MakerMode

    /**
     * Built during construction with this, so the reporter holds the task before any subclass
     * fields are initialized.
     */
    val reporter = ReplayProcessReporter(this)

    open var outputPath: String = ""
    open var tempDir: String = ""

}
