/*
 * Holds model, view and projection matrices and combines them into one MVP matrix. The model
 * matrix starts as identity and is changed by translate, rotate and scale, which post-multiply, so
 * the last call acts on vertices first. By default the camera sits at z=1 looking at the origin
 * with y up, and the orthographic box spans ±1 with near 1 and far 3. This puts a quad at z=0 on
 * the near plane and maps ±1 to the whole viewport.
 */
package com.bytedance.game.geditor.egl;

import android.opengl.Matrix;

public class TransformMatrices {

    private float[] viewMatrix = new float[16];
    private float[] projectionMatrix = new float[16];
    private final float[] modelMatrix = new float[]{
            1, 0, 0, 0,
            0, 1, 0, 0,
            0, 0, 1, 0,
            0, 0, 0, 1
    };

    public TransformMatrices() {
        // camera position
        float eyeX = 0.0f;
        float eyeY = 0.0f;
        float eyeZ = 1f;

        // point to look -> z
        float centerX = 0f;
        float centerY = 0f;
        float centerZ = 0f;

        // camera top -> y
        float upX = 0f;
        float upY = 1f;
        float upZ = 0f;

        Matrix.setLookAtM(
                viewMatrix, 0,
                eyeX, eyeY, eyeZ,
                centerX, centerY, centerZ,
                upX, upY, upZ
        );

        Matrix.orthoM(
                projectionMatrix, 0,
                -1.0f, 1.0f, -1.0f, 1.0f,
                1.0f, 3.0f
        );
    }

    public void loadIdentity() {
        Matrix.setIdentityM(modelMatrix, 0);
    }

    public void translate(float translateX, float translateY, float translateZ) {
        Matrix.translateM(modelMatrix, 0, translateX, translateY, translateZ);
    }

    public void rotate(float angle, float x, float y) {
        // The axis has a z of -1, so rotate(angle, 0, 0) turns the model clockwise as seen from
        // the default camera.
        Matrix.rotateM(modelMatrix, 0, angle, x, y, -1f);
    }

    public void scale(float sx, float sy, float sz) {
        Matrix.scaleM(modelMatrix, 0, sx, sy, sz);
    }

    public void setLookAt(float eyeX, float eyeY, float eyeZ, float centerX, float centerY,
                          float centerZ, float upX, float upY, float upZ) {
        Matrix.setLookAtM(viewMatrix, 0, eyeX, eyeY, eyeZ, centerX, centerY,
                centerZ, upX, upY, upZ);
    }

    public void setFrustum(float left, float right, float bottom, float top, float near,
                           float far) {
        Matrix.frustumM(projectionMatrix, 0, left, right, bottom, top, near, far);
    }

    public void setViewMatrix(float[] viewMatrix) {
        // Keeps the caller's array rather than a copy, so later setLookAt calls write into it.
        this.viewMatrix = viewMatrix;
    }

    public void setOrtho(float left, float right, float bottom, float top, float near, float far) {
        Matrix.orthoM(projectionMatrix, 0, left, right, bottom, top, near, far);
    }

    public void setProjectionMatrix(float[] projectionMatrix) {
        // Stores the reference, so setFrustum and setOrtho then write into the caller's array.
        this.projectionMatrix = projectionMatrix;
    }

    public float[] getMvpMatrix() {
        float[] mvpMatrix = new float[16];
        float[] mvMatrix = new float[16];
        // Computes P × (V × M), so model transforms apply first; the new arrays made on each call
        // leave the stored matrices untouched.
        Matrix.multiplyMM(mvMatrix, 0, viewMatrix, 0, modelMatrix, 0);
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, mvMatrix, 0);
        return mvpMatrix;
    }

}
