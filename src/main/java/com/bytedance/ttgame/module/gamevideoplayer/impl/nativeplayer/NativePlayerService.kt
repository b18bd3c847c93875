/*
 * Creates a floating player for an activity at a given x and y position. The construction is
 * bracketed by API monitor enter and exit calls, which identify the module, interface,
 * implementation class, method, parameter types and return type.
 */
package com.bytedance.ttgame.module.gamevideoplayer.impl.nativeplayer

import android.app.Activity
import com.bytedance.ttgame.module.apimonitor.ModuleApiMonitor
import com.bytedance.ttgame.module.gamevideoplayer.api.nativeplayer.IFloatingPlayer
import com.bytedance.ttgame.module.gamevideoplayer.api.nativeplayer.INativePlayerService
import gsdk.impl.gamevideoplayer.nativeplayer.FloatingPlayer

class NativePlayerService : INativePlayerService {

    @JvmField
    val moduleApiMonitor = ModuleApiMonitor()

    override fun createFloatingPlayer(
        type: Int, activity: Activity, x: Int, y: Int
    ): IFloatingPlayer {
        moduleApiMonitor.onApiEnter("gamevideoplayer:impl:nativeplayer",
            "com.bytedance.ttgame.module.gamevideoplayer.api.nativeplayer.INativePlayerService",
            "com.bytedance.ttgame.module.gamevideoplayer.impl.nativeplayer.NativePlayerService",
            "createFloatingPlayer",
            arrayOf("int", "android.app.Activity", "int", "int"),
            "com.bytedance.ttgame.module.gamevideoplayer.api.nativeplayer.IFloatingPlayer")

        // Built between the enter and exit calls, so the monitored span covers only the player's
        // construction.
        val player = FloatingPlayer(activity, x, y)

        moduleApiMonitor.onApiExit("gamevideoplayer:impl:nativeplayer",
            "com.bytedance.ttgame.module.gamevideoplayer.api.nativeplayer.INativePlayerService",
            "com.bytedance.ttgame.module.gamevideoplayer.impl.nativeplayer.NativePlayerService",
            "createFloatingPlayer",
            arrayOf("int", "android.app.Activity", "int", "int"),
            "com.bytedance.ttgame.module.gamevideoplayer.api.nativeplayer.IFloatingPlayer")

        return player
    }
}
