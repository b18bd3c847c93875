package com.bytedance.ttgame.module.screenrecord

import java.util.Locale

/**
 * Formats milliseconds as H:MM:SS.mmm; for example, 3723456 gives "1:02:03.456".
 */
fun Long.offsetStr():String{
    val sec = this / 1000
    return String.format(
            Locale.US,
            "%d:%02d:%02d.%03d",
            sec/3600,sec%3600/60,sec%60,this%1000
    )
}
