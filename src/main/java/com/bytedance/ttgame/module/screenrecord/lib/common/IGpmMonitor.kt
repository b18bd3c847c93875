/*
 * Scene-tracing contract; ReplayManager forwards its three logScene calls here when one is set.
 */
package com.bytedance.ttgame.module.screenrecord.lib.common

interface IGpmMonitor {

    fun logSceneStart(sceneName: String?, module: String?, extra: Map<String, Any>?)

    fun logSceneInfo(sceneName: String?, module: String?, key: String?, value: Int)

    fun logSceneEnd(sceneName: String?, module: String?, upload: Boolean)
}
