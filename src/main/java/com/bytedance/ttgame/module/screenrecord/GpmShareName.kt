/*
 * The one name used for the share step.
 */
package com.bytedance.ttgame.module.screenrecord

object GpmShareName {

    const val SHARE = "share"

}
