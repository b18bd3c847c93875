/*
 * Contract for proxies hosted by ShowMakerRemoteService, which creates them by class name and
 * destroys them along with itself.
 */
package com.bytedance.game.showmaker.service

import android.app.Service
import android.content.Intent
import android.os.IBinder

interface IRemoteServiceProxy {
    fun startCommand(service: Service?, intent: Intent, flags: Int, startId: Int)

    fun bind(service: Service?, intent: Intent?): IBinder?

    fun destroy()
}
