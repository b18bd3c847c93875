/*
 * A shared callback that resets ToastManager's current item and pending timeout runnable to null.
 */
package gsdk.impl.rn.DEFAULT

internal object ClearAction : () -> Unit {
    override fun invoke() {
        clearState()
    }

    fun clearState() {
        ToastManager.currentItem = null
        ToastManager.pendingRunnable = null
    }
}
