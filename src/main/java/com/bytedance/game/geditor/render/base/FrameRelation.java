/*
 * Names four relations a frame can have to a requested time: current, last, next or too early.
 */
package com.bytedance.game.geditor.render.base;

public enum FrameRelation {
    CURRENT, LAST, NEXT, TOO_EARLY
}
