/*
 * Serializable sticker placement with a rotation angle, integer x and y offsets, a float start
 * time and duration, and ISimpleAnimation effects.
 */
package com.bytedance.ttgame.module.screenrecord.api

import java.io.Serializable

interface ISimpleStickerInfo : Serializable {
    var angle:      Float;
    var offsetX:    Int;
    var offsetY:    Int;
    var startTime:  Float;
    var duration:   Float;
    var effectList: List<ISimpleAnimation>;
}
