/*
 * Copies a GVideoClip's path, trim, duration, volume, scale type and effect list through the base
 * constructor. It adds mutable fields that start at zero, empty or a default: a show window in
 * pts, a file name, a frame rate, pause and speed effect lists, four microsecond counters, an
 * optional curve-speed effect and a waveform list.
 */
package com.bytedance.game.geditor.model.inner

import com.bytedance.game.geditor.api.effect.GTimeCurveSpeedEffect
import com.bytedance.game.geditor.api.effect.GTimePauseEffect
import com.bytedance.game.geditor.api.effect.GTimeSpeedEffect
import com.bytedance.game.geditor.api.source.visual.GVideoClip
import com.bytedance.game.geditor.model.Waveform

class InnerVideoClip constructor(clip: GVideoClip) : GVideoClip(
    clip.filePath,
    clip.trimIn,
    clip.duration,
    clip.volume,
    clip.scaleType,
    clip.effectList
) {
    var startShowPts: Long = 0
    /**
     * Unlike InnerSticker, the show window end defaults to 0 rather than Long.MAX_VALUE.
     */
    var endShowPts: Long = 0
    var fileName: String = ""
    var fps: Int = 30
    var timePauseList: List<GTimePauseEffect> = arrayListOf()
    var timeSpeedList: List<GTimeSpeedEffect> = arrayListOf()

    /**
     * These four counters start at zero and are changed only by outside code.
     */
    var currentPauseTimeUs: Long = 0
    var currentTimeSpeedUs: Long = 0
    var beforePauseTimeUs: Long = 0
    var beforeTimeSpeedUs: Long = 0
    var curveSpeedEffect: GTimeCurveSpeedEffect? = null
    var effects: List<Waveform> = arrayListOf()

    /**
     * Leaves out curveSpeedEffect and effects, and appends the GVideoClip toString as base.
     */
    override fun toString(): String {
        return "InnerVideoClip(" +
                "startShowPTS=$startShowPts, " +
                "endShowPTS=$endShowPts, " +
                "fileName='$fileName', " +
                "fps=$fps, " +
                "timePauseList=$timePauseList, " +
                "timeSpeedList=$timeSpeedList, " +
                "currentPauseTimeUs=$currentPauseTimeUs, " +
                "currentTimeSpeedUs=$currentTimeSpeedUs, " +
                "beforePauseTimeUs=$beforePauseTimeUs, " +
                "beforeTimeSpeedUs=$beforeTimeSpeedUs, " +
                "base=${super.toString()})"
    }
}
