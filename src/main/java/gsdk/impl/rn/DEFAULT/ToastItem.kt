/*
 * The contract ToastManager uses to show an item, hide it at once, or dismiss it after duration
 * milliseconds.
 */
package gsdk.impl.rn.DEFAULT

internal interface ToastItem {
    fun showItem()
    fun dismissWith(onDismiss: () -> Unit)
    fun hideItem()

    val duration: Long
}
