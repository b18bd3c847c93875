/*
 * Animates one layer by turning its rotation, scale and translation effects into animators,
 * evaluating them each frame into a single vertex matrix, and drawing with premultiplied-alpha
 * blending inside a square viewport. onSizeChanged builds the AnimationTransform and the animator
 * lists. setSize then fits the vertices once and puts a translation to the layer's stored center
 * at the front of the translations. draw calls updateAnimations before the base draw, and all
 * animators share the one transform whose offset is reset every frame.
 */
package com.bytedance.game.geditor.render.filter;

import android.opengl.GLES20;

import com.bytedance.game.geditor.api.GScaleType;
import com.bytedance.game.geditor.api.effect.GRotationEffect;
import com.bytedance.game.geditor.api.effect.GScaleEffect;
import com.bytedance.game.geditor.api.effect.GTranslationEffect;
import com.bytedance.game.geditor.api.effect.IBaseEffect;
import com.bytedance.game.geditor.egl.GlMatrixUtils;
import com.bytedance.game.geditor.egl.TransformMatrices;
import com.bytedance.game.geditor.render.animation.AnimationTransform;
import com.bytedance.game.geditor.render.animation.EffectState;
import com.bytedance.game.geditor.render.animation.RotationAnimator;
import com.bytedance.game.geditor.render.animation.ScaleAnimator;
import com.bytedance.game.geditor.render.animation.TranslationAnimator;
import com.bytedance.game.geditor.render.base.BaseRenderer;
import com.bytedance.game.geditor.render.layer.LayerModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class AnimatedLayerFilter extends BaseRenderer {

    private long startTimeUs = 0;
    private float rotation = 0;
    private float centerX = 0;
    private float centerY = 0;
    private final int[] savedViewport = new int[4];
    private AnimationTransform transform;
    /**
     * Reused every frame; the pop loop in updateAnimations empties it completely before the matrix
     * is set.
     */
    private final Stack<EffectState> pendingCommands = new Stack<>();
    private final List<RotationAnimator> rotationAnimations = new ArrayList<>();
    private final List<ScaleAnimator> scaleAnimations = new ArrayList<>();
    private final List<TranslationAnimator> translationAnimations = new ArrayList<>();
    private final TransformMatrices matrix = new TransformMatrices();
    private List<IBaseEffect> effects;
    private List<IBaseEffect> unusedEffects = new ArrayList<>();

    public AnimatedLayerFilter(LayerModel layer, List<IBaseEffect> effects) {
        startTimeUs = layer.startShowPTS;
        rotation = layer.angle;
        centerX = layer.offsetX;
        centerY = layer.offsetY;
        this.effects = effects;
    }

    @Override
    protected void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);
        transform = new AnimationTransform(width, height);
        // A nonzero layer angle becomes a rotation effect starting at 0, added ahead of the
        // layer's own rotation effects; effects of any other type are skipped by the loop below.
        if (rotation != 0) {
            GRotationEffect rotationEffect = new GRotationEffect();
            rotationEffect.setAngle(rotation);
            rotationEffect.setStartTime(0);
            rotationAnimations.add(new RotationAnimator(startTimeUs, rotationEffect, transform));
        }
        for (IBaseEffect effect : effects) {
            if (effect instanceof GRotationEffect) {
                rotationAnimations.add(new RotationAnimator(startTimeUs, (GRotationEffect) effect, transform));
            } else if (effect instanceof GScaleEffect) {
                scaleAnimations.add(new ScaleAnimator(startTimeUs, (GScaleEffect) effect, transform));
            } else if (effect instanceof GTranslationEffect) {
                translationAnimations.add(new TranslationAnimator(startTimeUs, (GTranslationEffect) effect, transform));
            }
        }
    }

    @Override
    public void setSize(int width, int height) {
        // The layout is only computed once
        if (this.width <= 0 || this.height <= 0) {
            super.setSize(width, height);
            transform.setWidth(this.width);
            transform.setHeight(this.height);
            // The vertices are fitted as a square of the longer source side, centered in the
            // output; a 720x1280 source gives a 1280x1280 square.
            float size = Math.max(sourceHeight, sourceWidth);
            float[] vertex = getVertexCoords();
            GlMatrixUtils.applyScaleToVertices(vertex, this.width, this.height, (int) size, (int) size, GScaleType.TYPE_CENTER);
            setVertexCoords(vertex);
            transform.setOffsetX(0);
            transform.setOffsetY(0);
            GTranslationEffect initialTranslation = new GTranslationEffect();
            // This works out to centerX - width/2 + translateX/2; with width 1000, centerX 600 and
            // no translate the offset is 100, moving the layer from the middle to its stored
            // center. Y uses the same form with centerY and translateY.
            initialTranslation.setOffsetX((int) (-(transform.getWidth() / 2f - centerX) - (-transform.getTranslateX()) / 2f));
            initialTranslation.setOffsetY((int) -(transform.getHeight() / 2f - centerY - transform.getTranslateY() / 2f));
            initialTranslation.setStartTime(0);
            initialTranslation.setDuration(0);
            // Index 0 makes it the first translation pushed, so it is popped and applied after the
            // other translations but before any rotation or scale.
            translationAnimations.add(0, new TranslationAnimator(startTimeUs, initialTranslation, transform));
        }
    }

    @Override
    public void draw(long timeUs) {
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, savedViewport, 0);
        // A square viewport of the longer source side, shifted so the source area stays centered:
        // a 720x1280 source gives x = -280 and a 1280x1280 viewport, matching the square vertex
        // fit from setSize.
        if (sourceHeight > sourceWidth) {
            GLES20.glViewport((int) (-(sourceHeight - sourceWidth) / 2f), 0, sourceHeight, sourceHeight);
        } else {
            GLES20.glViewport(0, (int) (-(sourceWidth - sourceHeight) / 2f), sourceWidth, sourceWidth);
        }
        updateAnimations(timeUs);
        GLES20.glEnable(GLES20.GL_BLEND);
        // GL_ONE with GL_ONE_MINUS_SRC_ALPHA blends a premultiplied-alpha texture over what is
        // already in the target.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        super.draw(timeUs);
        GLES20.glDisable(GLES20.GL_BLEND);
        // Restoring the saved viewport keeps later layers from drawing into the square one.
        GLES20.glViewport(savedViewport[0], savedViewport[1], savedViewport[2], savedViewport[3]);

    }

    private void updateAnimations(long currentTimeUs) {
        // Each frame starts from identity and a zero offset, so results do not build up across
        // frames.
        transform.resetOffset();
        matrix.loadIdentity();
        for (ScaleAnimator animation : scaleAnimations) {
            pendingCommands.push(animation.evaluate(currentTimeUs));
        }
        for (RotationAnimator animation : rotationAnimations) {
            pendingCommands.push(animation.evaluate(currentTimeUs));
        }
        for (TranslationAnimator animation : translationAnimations) {
            pendingCommands.push(animation.evaluate(currentTimeUs));
        }
        // Applied in reverse order of pushing
        while (!pendingCommands.empty()) {
            EffectState state = pendingCommands.pop();
            // Null states and states whose mode is not RENDER are skipped; each remaining state is
            // applied to the matrix according to its type, and the product becomes the vertex
            // matrix.
            if (state != null && state.mode == EffectState.RenderMode.RENDER) {
                switch (state.type) {
                    case SCALE:
                        matrix.scale(state.translateX, state.translateY, state.opacity);
                        break;
                    case ROTATION:
                        matrix.rotate(state.rotation, state.scaleX, state.scaleY);
                        break;
                    case TRANSLATION:
                        matrix.translate(state.scaleX, state.scaleY, state.alpha);
                        break;
                }
            }
        }
        setVertexMatrix(matrix.getMvpMatrix());
    }

}
