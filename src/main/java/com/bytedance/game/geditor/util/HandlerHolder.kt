/*
 * Keeps a private nullable Handler and a lock method synchronized on the object.
 */
package com.bytedance.game.geditor.util

import android.os.Handler

object HandlerHolder {
    private var handler: Handler? = null

    @Synchronized
    fun lock() {

    }
}
