/*
 * Declares a handler that processes an editor command string delivered in an Intent to an Android
 * Service, with an IVideoEditorClient for replies, and that accepts an IReplayLibLoader together
 * with a Context.
 */
package com.bytedance.ttgame.module.screenrecord.process

import android.app.Service
import android.content.Context
import android.content.Intent

import com.bytedance.ttgame.module.screenrecord.IReplayLibLoader
import com.bytedance.ttgame.module.screenrecord.IVideoEditorClient

interface IEditorCmdHandler {

    fun onHandleIntent(cmd: String, intent: Intent, clientProxy: IVideoEditorClient, service: Service)

    fun setLibLoader(context: Context, libLoader: IReplayLibLoader)

}
