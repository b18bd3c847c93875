package com.bytedance.game.showmaker.api.record

/** An event of a running recording: [event] is its type, [data] what goes with it. */
class RecorderEvent(type: Int, val data: Any?) {
    val event: Int = type
}
