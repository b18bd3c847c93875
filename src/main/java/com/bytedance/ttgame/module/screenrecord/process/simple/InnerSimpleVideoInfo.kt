/*
 * Copies the six listed fields of a SimpleVideoInfo into a subclass, which adds the mutable floats
 * playTimeS and durationS; both start at 0.
 */
package com.bytedance.ttgame.module.screenrecord.process.simple

import com.bytedance.ttgame.module.screenrecord.api.SimpleVideoInfo

internal class InnerSimpleVideoInfo(simpleVideoInfo: SimpleVideoInfo) : SimpleVideoInfo(
    filePath = simpleVideoInfo.filePath,
    trimStartTime = simpleVideoInfo.trimStartTime,
    trimDuration = simpleVideoInfo.trimDuration,
    volume = simpleVideoInfo.volume,
    scaleType = simpleVideoInfo.scaleType,
    effectList = simpleVideoInfo.effectList
) {
    var playTimeS: Float = 0f
    var durationS: Float = 0f
}
