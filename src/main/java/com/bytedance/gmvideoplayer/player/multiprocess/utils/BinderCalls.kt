package com.bytedance.gmvideoplayer.player.multiprocess.utils

import android.os.IInterface

fun <T : IInterface> T?.callSafely(action: (T) -> Unit) {
    callOrDefault(Unit, action)
}

// Runs the remote call; a null binder or a failing call yields the default value.
fun <T : IInterface, R> T?.callOrDefault(defaultValue: R, action: (T) -> R): R {
    if (this == null) {
        return defaultValue
    }
    // Only Exception is caught and reported; Errors still propagate to the caller.
    return try {
        action(this)
    } catch (e: Exception) {
        ExceptionReporter.reportException(e)
        defaultValue
    }
}
