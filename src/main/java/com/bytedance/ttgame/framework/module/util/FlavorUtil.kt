@file:JvmName("FlavorUtilKt")

package com.bytedance.ttgame.framework.module.util

/**
 * Whether this is the build for mainland China. The app carries one flavour only, the overseas
 * one (its BuildConfig names no flavour), so this is false.
 */
fun isCnFlavor(): Boolean = false
