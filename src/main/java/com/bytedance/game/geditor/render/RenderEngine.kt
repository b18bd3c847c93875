/*
 * Contract for render engines: start, composeLayers turning video clips and stickers into a
 * RenderResult, and stop.
 */
package com.bytedance.game.geditor.render

import com.bytedance.game.geditor.model.RenderResult
import com.bytedance.game.geditor.model.inner.InnerSticker
import com.bytedance.game.geditor.model.inner.InnerVideoClip

interface RenderEngine {

    fun start()

    fun composeLayers(
        videoClips: List<InnerVideoClip>,
        stickers: List<InnerSticker>
    ): RenderResult

    fun stop()
}
