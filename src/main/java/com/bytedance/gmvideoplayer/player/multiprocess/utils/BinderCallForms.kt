package com.bytedance.gmvideoplayer.player.multiprocess.utils

import android.os.IInterface

/** [callSafely] with the binder as an argument. */
fun <T : IInterface> callSafely(target: T?, action: (T) -> Unit) = target.callSafely(action)

/** [callOrDefault] with the binder as an argument. */
fun <T : IInterface, R> callOrDefault(target: T?, defaultValue: R, action: (T) -> R): R =
    target.callOrDefault(defaultValue, action)
