/*
 * Mutable result of one animator evaluation: effect type, render or drop mode, and transform
 * values.
 */
package com.bytedance.game.geditor.render.animation;

import com.bytedance.game.geditor.api.effect.EffectType;

public class EffectState {

    public EffectType type;
    public RenderMode mode = RenderMode.DROP;
    public float scaleX = 1.0f;
    public float scaleY = 1.0f;
    public float alpha = 1.0f;
    public float rotation = 0.0f;

    public float translateX = 1.0f;
    public float translateY = 1.0f;
    public float opacity = 1.0f;

    /**
     * Restores the numeric fields to their defaults; type and mode are left unchanged.
     */
    public void reset() {
        scaleX = 1.0f;
        scaleY = 1.0f;
        alpha = 1.0f;
        rotation = 0.0f;

        translateX = 1.0f;
        translateY = 1.0f;
        opacity = 1.0f;
    }

    /**
     * Besides the angle, this zeroes both scale fields and sets alpha to -1.
     */
    public void setRotation(float rotation) {
        this.rotation = rotation;

        scaleX = 0.0f;
        scaleY = 0.0f;
        alpha = -1.0f;
    }

    public void setTranslation(float x, float y) {
        translateX = x;
        translateY = y;
    }

    /**
     * Also sets alpha to 0.
     */
    public void setScale(float x, float y) {
        scaleX = x;
        scaleY = y;

        alpha = 0.0f;
    }

    public enum RenderMode {
        RENDER,
        DROP,
    }
}
