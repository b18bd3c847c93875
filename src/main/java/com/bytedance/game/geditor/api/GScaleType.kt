/*
 * Lists four scale types; fromInt turns an integer code from 0 to 3 into one of them.
 */
package com.bytedance.game.geditor.api

enum class GScaleType {
  TYPE_CENTER_CROP,
  TYPE_CENTER_INSIDE,
  TYPE_CENTER,
  TYPE_FIT_XY;

  /**
   * The result ignores the receiver; a code outside 0–3, such as 7, gives TYPE_CENTER_CROP.
   */
  fun fromInt(index: Int): GScaleType {
    return when (index) {
      0 -> TYPE_CENTER_CROP
      1 -> TYPE_CENTER_INSIDE
      2 -> TYPE_CENTER
      3 -> TYPE_FIT_XY
      else -> TYPE_CENTER_CROP
    }
  }
}
