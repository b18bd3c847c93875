/*
 * Base for layers that draw one textured quad with a GLSL program. Shader sources come from the
 * constructor or from setters; init compiles them and looks up attribute and uniform locations.
 * draw then runs useProgram (draining tasks queued with runOnDraw), setUniforms, bindTexture and
 * drawFrame in that order. Subclasses change behaviour through bindTexture, onSizeChanged and
 * onDestroy, and the size and texel-offset flags must be set before init because location lookup
 * reads them once.
 */
package com.bytedance.game.geditor.render.base;

import android.content.res.Resources;
import android.opengl.GLES20;

import com.bytedance.game.geditor.egl.GlHelper;
import com.bytedance.game.geditor.egl.GlMatrixUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedList;

public abstract class ShaderLayer extends BaseLayer {

    /**
     * Filled by runOnDraw and drained in useProgram right after glUseProgram, so queued tasks run
     * with this program current.
     */
    private final LinkedList<Runnable> pendingTasks = new LinkedList<>();
    protected Resources resources;

    protected int vertexShader;
    protected int fragmentShader;
    protected int program;

    private int texelWidthLoc;
    private int texelHeightLoc;
    private int widthLoc;
    private int heightLoc;

    private float texelWidth;
    private float texelHeight;
    private boolean useTexelOffset = false;
    private boolean useSizeUniforms = false;

    private String vertexShaderSource;
    private String fragmentShaderSource;

    /**
     * The matrix and colour arrays are held by reference: setters keep the array passed in and
     * getters return it, so writes into a returned array, as VideoLayer makes through
     * getTextureMatrix, reach the next draw.
     */
    private float[] vertexMatrix = GlMatrixUtils.getIdentityMatrix();
    private float[] vertexCoords = GlMatrixUtils.getVertexCoords();
    private float[] textureMatrix = GlMatrixUtils.getIdentityMatrix();
    private float[] textureColor = {0, 0, 0, 1};

    /**
     * Direct, native-order buffers, which glVertexAttribPointer needs for client-side vertex data.
     */
    protected FloatBuffer vertexBuffer;
    protected FloatBuffer textureBuffer;

    protected int positionLoc;
    protected int texCoordLoc;
    protected int textureColorLoc;
    protected int vertexMatrixLoc;
    protected int textureMatrixLoc;
    protected int textureLoc;


    /**
     * Null sources are allowed here; OesLayer passes nulls and sets both sources through the
     * setters before init.
     */
    protected ShaderLayer(String vertexShader, String fragmentShader) {
        this.vertexShaderSource = vertexShader;
        this.fragmentShaderSource = fragmentShader;
        initBuffers();
    }

    protected void initBuffers() {
        // 4 个顶点 × 2 个分量 × 4 字节
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(32);
        // Native byte order lets GL read the floats as written, and resetting position to 0 makes
        // drawing start at the first vertex.
        byteBuffer.order(ByteOrder.nativeOrder());
        vertexBuffer = byteBuffer.asFloatBuffer();
        vertexBuffer.put(vertexCoords);
        vertexBuffer.position(0);

        byteBuffer = ByteBuffer.allocateDirect(32);
        byteBuffer.order(ByteOrder.nativeOrder());
        textureBuffer = byteBuffer.asFloatBuffer();
        textureBuffer.put(GlMatrixUtils.getTexCoordsNormal());
        textureBuffer.position(0);
    }

    /**
     * Writes into the existing 8-float buffer, so an array longer than 8 floats throws
     * BufferOverflowException; the array is also kept for getVertexCoords.
     */
    public void setVertexCoords(float[] vertexCoords) {
        this.vertexCoords = vertexCoords;
        vertexBuffer.clear();
        vertexBuffer.put(vertexCoords);
        vertexBuffer.position(0);
    }

    /**
     * The same 8-float limit applies; these coordinates are written to the buffer only and are not
     * kept as an array.
     */
    public void setTextureCoords(float[] textureCoords) {
        textureBuffer.clear();
        textureBuffer.put(textureCoords);
        textureBuffer.position(0);
    }

    public float[] getVertexCoords() {
        return vertexCoords;
    }

    /**
     * Replaces the buffer outright, and later setVertexCoords calls write into the new buffer.
     */
    public void setVertexBuffer(FloatBuffer buffer) {
        vertexBuffer = buffer;
    }

    public void setTextureBuffer(FloatBuffer textureBuffer) {
        this.textureBuffer = textureBuffer;
    }

    public void setVertexMatrix(float[] matrix) {
        this.vertexMatrix = matrix;
    }

    public void setTextureMatrix(float[] matrix) {
        this.textureMatrix = matrix;
    }

    public void setFragmentShader(String fragmentShader) {
        this.fragmentShaderSource = fragmentShader;
    }

    public void setVertexShader(String vertexShader) {
        this.vertexShaderSource = vertexShader;
    }

    public void setTextureColor(float[] color) {
        this.textureColor = color;
    }

    public float[] getTextureColor() {
        return textureColor;
    }

    public float[] getVertexMatrix() {
        return vertexMatrix;
    }

    public float[] getTextureMatrix() {
        return textureMatrix;
    }

    /**
     * Read by loadProgram during init, so changing it after init does not look up uWidth and
     * uHeight.
     */
    public void setUseSizeUniforms(boolean useSizeUniforms) {
        this.useSizeUniforms = useSizeUniforms;
    }

    /**
     * Same timing as setUseSizeUniforms, for texelWidthOffset and texelHeightOffset.
     */
    public void setUseTexelOffset(boolean useTexelOffset) {
        this.useTexelOffset = useTexelOffset;
    }

    public void setTexelSize(float texelWidth, float texelHeight) {
        this.texelWidth = texelWidth;
        this.texelHeight = texelHeight;
    }

    /**
     * Shaders must declare aVertexCo, aTextureCo, uVertexMatrix, uTextureMatrix, uTexture and
     * uTextureColor; a uniform the shader lacks gets location -1, and GL ignores uniform writes to
     * -1.
     */
    protected void loadProgram() {
        vertexShader = GlHelper.loadVertexShader(vertexShaderSource);
        fragmentShader = GlHelper.loadFragmentShader(fragmentShaderSource);
        program = GlHelper.createProgram(vertexShader, fragmentShader);

        positionLoc = GLES20.glGetAttribLocation(program, "aVertexCo");
        texCoordLoc = GLES20.glGetAttribLocation(program, "aTextureCo");
        vertexMatrixLoc = GLES20.glGetUniformLocation(program, "uVertexMatrix");
        textureMatrixLoc = GLES20.glGetUniformLocation(program, "uTextureMatrix");
        textureLoc = GLES20.glGetUniformLocation(program, "uTexture");
        textureColorLoc = GLES20.glGetUniformLocation(program, "uTextureColor");

        if (useSizeUniforms) {
            widthLoc = GLES20.glGetUniformLocation(program, "uWidth");
            heightLoc = GLES20.glGetUniformLocation(program, "uHeight");
        }
        if (useTexelOffset) {
            texelWidthLoc = GLES20.glGetUniformLocation(program, "texelWidthOffset");
            texelHeightLoc = GLES20.glGetUniformLocation(program, "texelHeightOffset");
        }
    }

    /**
     * Final, so every subclass compiles the same way; if either source is null, no program is
     * built and program stays 0.
     */
    @Override
    public final void init() {
        super.init();
        if (vertexShaderSource != null && fragmentShaderSource != null) {
            loadProgram();
        }
    }

    @Override
    public void setSourceSize(int width, int height) {
        super.setSourceSize(width, height);
        onSizeChanged(width, height);
    }

    /**
     * The program must be current before setUniforms, because the uniform calls write to whichever
     * program is in use.
     */
    @Override
    public void draw(long presentationTimeUs) {
        super.draw(presentationTimeUs);
        useProgram();
        setUniforms();
        bindTexture(textureId);
        drawFrame(presentationTimeUs);
    }

    @Override
    public void release() {
        super.release();
        GLES20.glDeleteProgram(program);
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        // Deletes whatever texture id was last passed to setTextureId and resets it to -1, before
        // the subclass's onDestroy hook runs.
        if (textureId != -1) {
            GlHelper.deleteTexture(textureId);
            textureId = -1;
        }
        onDestroy();
    }

    protected void runPendingTasks() {
        // Tasks run in the order they were queued; a task queued during the drain is added at the
        // end and runs in the same drain, because emptiness is checked on each pass.
        while (!pendingTasks.isEmpty()) {
            Runnable runnable = pendingTasks.removeFirst();
            runnable.run();
        }
    }

    protected void onSizeChanged(int sourceWidth, int sourceHeight) {}

    protected void useProgram(){
        GLES20.glUseProgram(program);
        runPendingTasks();
    }

    protected void drawFrame(long presentationTimeUs) {
        // Reads two floats per vertex from each buffer and draws four vertices as a triangle strip
        // to form the quad; the arrays are disabled afterwards, so they are off when the next
        // program draws.
        GLES20.glEnableVertexAttribArray(positionLoc);
        GLES20.glVertexAttribPointer(positionLoc, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(texCoordLoc);
        GLES20.glVertexAttribPointer(texCoordLoc, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionLoc);
        GLES20.glDisableVertexAttribArray(texCoordLoc);
    }
    /**
     * Clears colour and depth to transparent black.
     */
    protected void clearFrame() {
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
    }

    public void runOnDraw(Runnable runnable) {
        pendingTasks.addLast(runnable);
    }

    /**
     * Source width and height are sent as floats; the texel offsets are whatever setTexelSize last
     * stored, or zero if it was never called.
     */
    protected void setUniforms() {
        GLES20.glUniformMatrix4fv(vertexMatrixLoc, 1, false, vertexMatrix, 0);
        GLES20.glUniformMatrix4fv(textureMatrixLoc, 1, false, textureMatrix, 0);
        GLES20.glUniform4fv(textureColorLoc, 1, textureColor, 0);
        if (useSizeUniforms) {
            GLES20.glUniform1f(widthLoc, sourceWidth);
            GLES20.glUniform1f(heightLoc, sourceHeight);
        }
        if (useTexelOffset) {
            GLES20.glUniform1f(texelWidthLoc, texelWidth);
            GLES20.glUniform1f(texelHeightLoc, texelHeight);
        }
    }
    /**
     * Binds to unit 0 with a 2D target; OesLayer overrides this for external textures.
     */
    protected void bindTexture(int textureId) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(textureLoc, 0);
    }

    protected void onDestroy() {}
}
