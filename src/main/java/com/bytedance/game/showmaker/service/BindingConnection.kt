/*
 * Receives the connection to the remote service and publishes its binder as
 * ShowMakerRemoteService.mTransact for later bindService calls, then delivers the requests queued
 * while unconnected. A disconnect clears the shared transact, so the next bindService queues its
 * request and binds again.
 */
package com.bytedance.game.showmaker.service

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import android.util.Log

class BindingConnection : ServiceConnection {
    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        if (service != null) {
            Log.d(ShowMakerRemoteService.TAG, "showmaker remote service connected")
            ShowMakerRemoteService.mTransact = IShowMakerServiceTransact.Stub.asInterface(service)
            // Deliver the binders for requests queued while not connected.
            val pending = HashMap(ShowMakerRemoteService.mPendingIntents)
            for (entry in pending) {
                if (!ShowMakerRemoteService.deliverBinder(entry.key, entry.value)) {
                    break
                }
                ShowMakerRemoteService.mPendingIntents.remove(entry.key)
            }
        } else {
            Log.e(ShowMakerRemoteService.TAG, "showmaker remote service exception, transact binder is null")
        }
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        ShowMakerRemoteService.mTransact = null
        Log.d(ShowMakerRemoteService.TAG, "showmaker remote service disconnected")
    }

}
