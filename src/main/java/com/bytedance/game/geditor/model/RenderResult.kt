package com.bytedance.game.geditor.model

/**
 * What a render engine hands back from composeLayers.
 */
class RenderResult
