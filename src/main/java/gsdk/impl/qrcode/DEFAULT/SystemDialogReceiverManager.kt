/*
 * Wraps a BroadcastReceiver that listens for ACTION_CLOSE_SYSTEM_DIALOGS and calls one stored
 * listener. register builds a new receiver around the listener set at that moment, so a later
 * setSystemButtonListener call does not reach a receiver that is already registered. unregister
 * pairs with register.
 */
package gsdk.impl.qrcode.DEFAULT

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build

class SystemDialogReceiverManager(private val context: Context) {
    private var systemButtonListener: (() -> Unit)? = null
    private var receiver: SystemDialogReceiver? = null

    class SystemDialogReceiver(private val listener: (() -> Unit)?) :
        BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == Intent.ACTION_CLOSE_SYSTEM_DIALOGS) {
                 // Only broadcasts that carry a "reason" extra call the listener; the rest are
                 // ignored.
                 val reason = intent.getStringExtra("reason")
                if (reason != null) {
                    listener?.invoke()
                }
            }
        }
    }

    fun setSystemButtonListener(listener: () -> Unit) {
        this.systemButtonListener = listener
    }

    fun register() {
        receiver = SystemDialogReceiver(systemButtonListener)
        // From API 26 the overload that takes flags is used and passes RECEIVER_EXPORTED.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.registerReceiver(receiver,
                IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS),
                Context.RECEIVER_EXPORTED
            )
        } else {
            context.registerReceiver(
                receiver,
                IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
            )
        }
    }

    fun unregister() {
        // Does nothing if register was never called.
        val receiver = this.receiver ?: return
        context.unregisterReceiver(receiver)
    }
}
