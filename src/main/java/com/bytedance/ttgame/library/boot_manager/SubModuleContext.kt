package com.bytedance.ttgame.library.boot_manager

import android.content.Context

/** What a module's boot task is handed: the application's context. */
class SubModuleContext(val appContext: Context)
