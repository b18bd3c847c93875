/*
 * Supplies the arrays and matrices for drawing an image on a full-screen quad in OpenGL ES: a
 * clip-space square, texture coordinates that match it upright or mirrored, an identity matrix,
 * and the fitting of a raw source size into a content size. Fitting comes two ways:
 * computeFitMatrix returns an orthographic projection whose bounds absorb the size difference,
 * while applyScaleToVertices rewrites the quad's x and y in place. Each getter builds a new array,
 * so callers may modify what they get without affecting other callers.
 */
package com.bytedance.game.geditor.egl;

import android.opengl.Matrix;

import com.bytedance.game.geditor.api.GScaleType;

public class GlMatrixUtils {

    /**
     * Corners in the same order as getVertexCoords, so vertex (-1,-1) samples (0,0) and vertex
     * (1,1) samples (1,1).
     */
    public static float[] getTexCoordsNormal() {
        return new float[]{
                0.0f, 0.0f,
                0.0f, 1.0f,
                1.0f, 0.0f,
                1.0f, 1.0f,
        };
    }

    /**
     * Same corner order with t inverted, so the image comes out mirrored top to bottom.
     */
    public static float[] getTexCoordsFlipped() {
        return new float[]{
                0.0f, 1.0f,
                0.0f, 0.0f,
                1.0f, 1.0f,
                1.0f, 0.0f,
        };
    }

    /**
     * x,y pairs ordered bottom-left, top-left, bottom-right, top-right, so two triangles of a
     * strip cover the square from -1 to 1.
     */
    public static float[] getVertexCoords() {
        return new float[]{
                -1.0f, -1.0f,
                -1.0f, 1.0f,
                1.0f, -1.0f,
                1.0f, 1.0f,
        };
    }

    /**
     * identity matrix.
     */
    public static float[] getIdentityMatrix() {
        return new float[]{
                1, 0, 0, 0,
                0, 1, 0, 0,
                0, 0, 1, 0,
                0, 0, 0, 1
        };
    }

    /**
     * Returns an orthographic projection with near 1 and far 3; x or y bounds narrower than ±1
     * enlarge the ±1 quad on screen, and wider ones shrink it. FIT_XY keeps ±1, and CENTER uses
     * content over raw on each axis, so raw width 540 in content width 1080 gives ±2 and the quad
     * shrinks to ±0.5.
     */
    public static float[] computeFitMatrix(GScaleType scaleType,
                                           int rawWidth,
                                           int rawHeight,
                                           int contentWidth,
                                           int contentHeight) {
        float[] projection = new float[16];

        if (scaleType == GScaleType.TYPE_FIT_XY) {
            Matrix.orthoM(
                    projection, 0,
                    -1.0f, 1.0f, -1.0f, 1.0f,
                    1.0f, 3.0f
            );
        } else if (scaleType == GScaleType.TYPE_CENTER) {
            Matrix.orthoM(
                    projection, 0,
                    -1.0f * contentWidth / rawWidth, 1.0f * contentWidth / rawWidth,
                    -1.0f * contentHeight / rawHeight, 1.0f * contentHeight / rawHeight,
                    1.0f, 3.0f
            );
        } else {
            // Raw 1920x1080 (1.78) in content 1080x1080 (1.0) takes the first branch: CROP sets
            // the x bounds to ±0.5625, pushing the quad's sides out to ±1.78, and INSIDE sets the
            // y bounds to ±1.78, shrinking its height to ±0.5625.
            final float aspectRatio = (float) contentWidth / contentHeight;
            final float inputAspectRatio = (float) rawWidth / rawHeight;
            if (inputAspectRatio > aspectRatio) {
                switch (scaleType) {
                    case TYPE_CENTER_CROP:
                        Matrix.orthoM(
                                projection, 0,
                                -aspectRatio / inputAspectRatio,
                                aspectRatio / inputAspectRatio,
                                -1.0f, 1.0f,
                                1.0f, 3.0f
                        );
                        break;
                    case TYPE_CENTER_INSIDE:
                        Matrix.orthoM(
                                projection, 0,
                                -1.0f, 1.0f,
                                -inputAspectRatio / aspectRatio,
                                inputAspectRatio / aspectRatio,
                                1.0f, 3.0f
                        );
                        break;
                    default:
                        break;
                }
            } else {
                switch (scaleType) {
                    case TYPE_CENTER_CROP:
                        Matrix.orthoM(
                                projection, 0,
                                -1.0f, 1.0f,
                                -inputAspectRatio / aspectRatio,
                                inputAspectRatio / aspectRatio,
                                1.0f, 3.0f
                        );
                        break;
                    case TYPE_CENTER_INSIDE:
                        Matrix.orthoM(
                                projection, 0,
                                -aspectRatio / inputAspectRatio, aspectRatio / inputAspectRatio,
                                -1.0f, 1.0f,
                                1.0f, 3.0f
                        );
                        break;
                    default:
                        break;
                }
            }
        }
        return projection;
    }

    /**
     * Changes the first 8 floats of vertices in place as x,y pairs, and leaves them alone for
     * FIT_XY. Float division means a zero height yields infinite or NaN factors rather than an
     * exception.
     */
    public static void applyScaleToVertices(final float[] vertices,
                                            final int rawWidth, final int rawHeight,
                                            final int contentWidth, final int contentHeight,
                                            final GScaleType scaleType) {
        if (scaleType == GScaleType.TYPE_FIT_XY) return;
        final float inputAspectRatio = rawWidth * 1.0f / rawHeight;
        final float ratio = contentWidth * 1.0f / contentHeight;
        if (scaleType == GScaleType.TYPE_CENTER) {
            // Raw over content per axis keeps the source at its pixel size: raw width 540 in
            // content width 1080 halves x to ±0.5.
            final float vertexMultiplierHorizontal = rawWidth * 1.0f / contentWidth;
            final float vertexMultiplierVertical = rawHeight * 1.0f / contentHeight;
            // even indices are x, odd indices are y
            vertices[0] *= vertexMultiplierHorizontal;
            vertices[2] *= vertexMultiplierHorizontal;
            vertices[4] *= vertexMultiplierHorizontal;
            vertices[6] *= vertexMultiplierHorizontal;
            vertices[1] *= vertexMultiplierVertical;
            vertices[3] *= vertexMultiplierVertical;
            vertices[5] *= vertexMultiplierVertical;
            vertices[7] *= vertexMultiplierVertical;
            return;
        }
        if (scaleType == GScaleType.TYPE_CENTER_CROP) {
            // Raw 1920x1080 in content 1080x1080 takes the else branch: x grows to ±1.78, and the
            // sides fall outside the clip range.
            if (inputAspectRatio < ratio) {
                vertices[1] *= ratio / inputAspectRatio;
                vertices[3] *= ratio / inputAspectRatio;
                vertices[5] *= ratio / inputAspectRatio;
                vertices[7] *= ratio / inputAspectRatio;
            } else {
                vertices[0] *= inputAspectRatio / ratio;
                vertices[2] *= inputAspectRatio / ratio;
                vertices[4] *= inputAspectRatio / ratio;
                vertices[6] *= inputAspectRatio / ratio;
            }
            return;
        }
        if (scaleType == GScaleType.TYPE_CENTER_INSIDE) {
            // The same sizes here shrink y to ±0.5625, leaving empty space above and below.
            if (inputAspectRatio < ratio) {
                vertices[0] *= inputAspectRatio / ratio;
                vertices[2] *= inputAspectRatio / ratio;
                vertices[4] *= inputAspectRatio / ratio;
                vertices[6] *= inputAspectRatio / ratio;
            } else {
                vertices[1] *= ratio / inputAspectRatio;
                vertices[3] *= ratio / inputAspectRatio;
                vertices[5] *= ratio / inputAspectRatio;
                vertices[7] *= ratio / inputAspectRatio;
            }
        }
    }

    /**
     * process vertical or horizontal flip.
     * @param modelMatrix gl model matrix.
     * @param imageFlipHorizontal flip horizontal.
     * @param imageFlipVertical flip vertical.
     * @return modelMatrix
     */
    public static float[] flipVertices(float[] modelMatrix,
                                       boolean imageFlipHorizontal,
                                       boolean imageFlipVertical) {
        // scaleM post-multiplies in place, so the mirror acts on vertices before the matrix's
        // earlier transforms; the same array is returned, unchanged when neither flag is set.
        if (imageFlipHorizontal || imageFlipVertical) {
            // flip horizontal -> x's scale factor is -1.
            Matrix.scaleM(
                    modelMatrix,
                    0,
                    imageFlipHorizontal ? -1.0f : 1.0f,
                    imageFlipVertical ? -1.0f : 1.0f,
                    1.0f
            );
        }
        return modelMatrix;
    }

}
