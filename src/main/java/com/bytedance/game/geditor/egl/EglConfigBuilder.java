/*
 * Builder for the attribute list given to eglChooseConfig: chainable setters fill the fields,
 * toAttribs flattens them into key-value pairs ending in EGL_NONE, and the flag tells
 * EglHelper.chooseConfig whether to store the chosen config. EglHelper.start and startWithPbuffer
 * overwrite stencilSize before choosing, so a caller's own stencil setting does not survive those
 * paths.
 */
package com.bytedance.game.geditor.egl;

import android.opengl.EGL14;

import java.util.Arrays;

public class EglConfigBuilder {
    /**
     * Key written into the spare pair at indices 12 and 13 when version is below 3.
     */
    private static final int FALLBACK_KEY = 0x3142;
    private int redSize = 8;
    private int greenSize = 8;
    private int blueSize = 8;
    private int alphaSize = 8;
    private int depthSize = 4;
    private int stencilSize = 4;
    /**
     * When true, EglHelper.chooseConfig stores the match in its config field as well as returning
     * it.
     */
    private boolean flag = false;
    /**
     * Only compared with 3 in toAttribs; the value itself never enters the array.
     */
    private int version = 2;


    public EglConfigBuilder() {
    }

    public EglConfigBuilder setRedSize(int redSize) {
        this.redSize = redSize;
        return this;
    }

    public EglConfigBuilder setGreenSize(int greenSize) {
        this.greenSize = greenSize;
        return this;
    }

    public EglConfigBuilder setBlueSize(int blueSize) {
        this.blueSize = blueSize;
        return this;
    }

    public EglConfigBuilder setAlphaSize(int alphaSize) {
        this.alphaSize = alphaSize;
        return this;
    }

    public EglConfigBuilder setDepthSize(int depthSize) {
        this.depthSize = depthSize;
        return this;
    }

    public EglConfigBuilder setStencilSize(int stencilSize) {
        this.stencilSize = stencilSize;
        return this;
    }

    public EglConfigBuilder setVersion(int version) {
        this.version = version;
        return this;
    }

    public EglConfigBuilder setFlag(boolean flag) {
        this.flag = flag;
        return this;
    }

    public boolean isFlag() {
        return flag;
    }

    /**
     * EGL_SURFACE_TYPE: taken from stencilSize
     * EGL_RED_SIZE, EGL_GREEN_SIZE, EGL_BLUE_SIZE, EGL_ALPHA_SIZE: bits per color component
     * EGL_RENDERABLE_TYPE: taken from depthSize
     * The slot after it stays EGL_NONE, or gets 0x3142 = 1 when version is below 3.
     */
    public int[] toAttribs() {
        // Fixed layout: six key-value pairs at indices 0 to 11, a spare pair at 12 and 13 that
        // starts as EGL_NONE, 0, and a final EGL_NONE at 14; with version 3 or more the EGL_NONE
        // at 12 ends the list, so the trailing entries are ignored.
        int[] attribs =
                {
                        EGL14.EGL_SURFACE_TYPE, stencilSize,
                        EGL14.EGL_RED_SIZE, redSize,
                        EGL14.EGL_GREEN_SIZE, greenSize,
                        EGL14.EGL_BLUE_SIZE, blueSize,
                        EGL14.EGL_ALPHA_SIZE, alphaSize,
                        EGL14.EGL_RENDERABLE_TYPE, depthSize,
                        EGL14.EGL_NONE, 0,
                        EGL14.EGL_NONE
                };
        // Indices 12 and 13 are hard-coded, so adding or removing a pair above would make this
        // write land on the wrong slots.
        if (version < 3) {
            attribs[12] = FALLBACK_KEY;
            attribs[13] = 1;
        }
        return attribs;
    }


    @Override
    public String toString() {
        // Renders the exact array toAttribs builds, including the version-dependent tail, so it
        // varies with version.
        return Arrays.toString(toAttribs());
    }
}
