/*
 * Serializable description of one audio track: a file path placed on the session timeline by
 * playTime and duration, with volume and looping. It also holds optional video index and percent
 * bounds, which stay at -1 and 0 to 1 unless set after construction.
 */
package com.bytedance.game.geditor.api.source

import java.io.Serializable

open class GAudioClip : Serializable {
    var filePath: String = ""
    var playTime = 0.0 //在session上的起始播放
    var duration = 0.0

    var volume = 1f
    var isLoop = false

    /**
     * Open so subclasses can override the video bounds.
     */
    open var startVideoIndex = -1
    open var endVideoIndex = -1

    open var startVideoPercent = 0f
    open var endVideoPercent = 1f

    constructor(filePath: String) {
        this.filePath = filePath
    }

    constructor(filePath: String, playTime: Double, duration: Double, volume: Float, isLoop: Boolean)
            : this(filePath) {
        this.playTime = playTime
        this.duration = duration
        this.volume = volume
        this.isLoop = isLoop
    }

    override fun toString(): String {
        return "GAudioClip(filePath='$filePath', playTime=$playTime, duration=$duration, volume=$volume, isLoop=$isLoop, startVideoIndex=$startVideoIndex, endVideoIndex=$endVideoIndex, startVideoPercent=$startVideoPercent, endVideoPercent=$endVideoPercent)"
    }


}
