/*
 * Binds to PlayerService with BIND_AUTO_CREATE, passing it a CommonMainService binder. On each
 * connection it turns the returned binder into an IPlayerService proxy and runs the action given
 * to bind on it through callSafely. The proxy is kept in service until a disconnect or the remote
 * binder's death clears it.
 */
package com.bytedance.gmvideoplayer.player.multiprocess.main

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import com.bytedance.gmvideoplayer.player.multiprocess.IPlayerService
import com.bytedance.gmvideoplayer.player.multiprocess.sub.PlayerService
import com.bytedance.gmvideoplayer.player.multiprocess.utils.callSafely

class PlayerServiceConnector(private val context: Context) {

    private var service: IPlayerService? = null
    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            val s = IPlayerService.Stub.asInterface(binder)
            // This runs on every connection, including reconnections after the service restarts,
            // so the action's replay logic runs again.
            callback?.let { s.callSafely(it) }
            service = s
            // Clears service as soon as the remote process dies, without waiting for
            // onServiceDisconnected.
            binder?.linkToDeath(object : IBinder.DeathRecipient {
                override fun binderDied() {
                    service = null
                }
            }, 0)
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            service = null
        }
    }
    private var callback: ((IPlayerService) -> Unit)? = null

    fun bind(action: (IPlayerService) -> Unit) {
        // The action is stored before bindService so it is already set when onServiceConnected
        // arrives.
        this.callback = action
        val intent = Intent(context, PlayerService::class.java)
        // Intent has no binder extra, so the binder travels inside a Bundle.
        val binders = Bundle().apply { putBinder("common_service", CommonMainService()) }
        intent.putExtra("binders", binders)
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE)
    }

    fun unbind() {
        try {
            // unbindService throws if this connection isn't bound, so unbind can be called without
            // a bind or more than once.
            context.unbindService(connection)
        } catch (e: Exception) {
            // do nothing
        }
    }
}
