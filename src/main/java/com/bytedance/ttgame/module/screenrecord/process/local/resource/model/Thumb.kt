/*
 * Immutable thumbnail record that pairs a width and a height with a file path; equality compares
 * all three values.
 */
package com.bytedance.ttgame.module.screenrecord.process.local.resource.model

data class Thumb(val width: Int, val height: Int, val path: String)
