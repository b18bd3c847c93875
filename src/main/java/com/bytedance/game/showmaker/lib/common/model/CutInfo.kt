/*
 * A segment to cut, bounded by startTimeS and endTimeS and written to outPath; both times stay
 * mutable.
 */
package com.bytedance.game.showmaker.lib.common.model

import java.io.Serializable

data class CutInfo(var startTimeS: Float, var endTimeS: Float, val outPath: String) :
    Serializable {
}
