/*
 * Contract shared by both wrappers: init a renderer, expose its texture and the player, draw
 * frames, and release both.
 */
package com.bytedance.gmvideoplayer.core.impl

import android.content.Context
import com.bytedance.gmvideoplayer.player.base.api.PlayerView
import org.json.JSONException

interface PlayerWrapper {

    val texture: Long

    val player: PlayerView

    @Throws(JSONException::class)
    fun init(context: Context, width: Int, height: Int,
             needCenterCrop: Boolean, callback: () -> Unit)

    fun drawFrame()

    fun release()
}
