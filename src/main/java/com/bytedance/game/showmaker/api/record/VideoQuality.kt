package com.bytedance.game.showmaker.api.record

/**
 * Recording size tiers. width/height start at the nominal size and are replaced from the display
 * once ([inited]); customBitrate is set from settings before each recording.
 */
enum class VideoQuality(var width: Int, var height: Int, var customBitrate: Int = 0) {
    R_360P(640, 360),
    R_540P(960, 540),
    R_720P(1280, 720);

    companion object {
        var inited = false
    }
}
