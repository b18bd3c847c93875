/*
 * Forwards a host activity's pause and resume to callbacks set through setListener. Each callback
 * runs after the framework's own handling, and nothing is called until a listener is set.
 */
package com.bytedance.gmvideoplayer.core.common

import android.app.Fragment

class LifecycleFragment : Fragment() {

    private var onPause: (() -> Unit)? = null
    private var onResume: (() -> Unit)? = null

    fun setListener(onPause: () -> Unit, onResume: () -> Unit) {
        this.onPause = onPause
        this.onResume = onResume
    }

    override fun onPause() {
        super.onPause()
        onPause?.invoke()
    }

    override fun onResume() {
        super.onResume()
        onResume?.invoke()
    }
}
