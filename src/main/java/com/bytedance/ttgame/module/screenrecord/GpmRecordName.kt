/*
 * Names for the start and end of a recording.
 */
package com.bytedance.ttgame.module.screenrecord

object GpmRecordName {

    const val START = "start"
    const val END = "end"

}
