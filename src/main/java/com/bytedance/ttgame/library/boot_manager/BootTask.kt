package com.bytedance.ttgame.library.boot_manager

/**
 * A module's start-up work. [triggerOn] tells when it runs (1 at start-up), [subProcessOns]
 * the sub-processes it also runs in.
 */
abstract class BootTask(val moduleContext: SubModuleContext?) {

    abstract fun init()

    open fun triggerOn(): Int = 1

    open fun subProcessOns(): List<String> = emptyList()
}
