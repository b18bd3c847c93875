@file:JvmName("FlavorUtilKt")

package com.bytedance.ttgame.framework.module.util

/** Whether this build is the mainland-China flavour; this app (com.bravifen.dragonlite) ships only the global one. */
fun isCnFlavor(): Boolean = false
