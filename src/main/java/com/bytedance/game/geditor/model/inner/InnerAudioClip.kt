/*
 * Copies a GAudioClip: five values pass to the base constructor, the four video index and percent
 * fields become overrides taken from the clip, and startPts starts at zero.
 */
package com.bytedance.game.geditor.model.inner

import com.bytedance.game.geditor.api.source.GAudioClip

class InnerAudioClip constructor(clip: GAudioClip) : GAudioClip(
    clip.filePath,
    clip.playTime,
    clip.duration,
    clip.volume,
    clip.isLoop
) {
    var startPts: Double = 0.0
    override var startVideoIndex: Int = clip.startVideoIndex
    override var endVideoIndex: Int = clip.endVideoIndex
    override var startVideoPercent: Float = clip.startVideoPercent
    override var endVideoPercent: Float = clip.endVideoPercent
}
