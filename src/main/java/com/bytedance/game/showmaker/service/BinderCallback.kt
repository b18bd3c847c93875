/*
 * Receives the per-proxy binder from bindService, which may be null.
 */
package com.bytedance.game.showmaker.service

import android.os.IBinder

interface BinderCallback {
    fun onBinderReceived(binder: IBinder?)
}
