/*
 * Shows one toast item at a time on the main thread. Each show hides the previous item and cancels
 * its timer. It then posts a timeout that asks the new item to dismiss itself, passing ClearAction
 * to reset the shared state.
 */
package gsdk.impl.rn.DEFAULT

import android.os.Handler
import android.os.Looper

internal object ToastManager {
    private val handler = Handler(Looper.getMainLooper())
    internal var currentItem: ToastItem? = null
    internal var pendingRunnable: Runnable? = null

    fun show(item: ToastItem) {
        cancelCurrent()
        currentItem = item
        item.showItem()
        val runnable = Runnable { onTimeout(item) }
        pendingRunnable = runnable
        handler.postDelayed(runnable, item.duration)
    }

    private fun onTimeout(item: ToastItem) {
        item.dismissWith(ClearAction)
    }

    private fun cancelCurrent() {
        pendingRunnable?.let { handler.removeCallbacks(it) }
        pendingRunnable = null
        currentItem?.hideItem()
    }
}
