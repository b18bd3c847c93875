/*
 * Draws a frame texture onto a full-screen quad with OpenGL ES 3.x. It serves both as a
 * frame-drawing program and as a GLSurfaceView renderer that shows a bitmap. createProgram
 * compiles the shaders, from the constructor when an EGL context is current or from
 * onSurfaceCreated. drawFrame calls setupDrawState once to bind attributes, uniforms, the index
 * buffer and optional atomic counters; on later frames it only rewrites vertices, matrix or
 * texture binding when the frame's size or rotation differs from the stored one. With the
 * empty-frame flag on GL 3.1, the shader counts zero pixels and drawn pixels, and drawFrame reads
 * both back after each draw.
 */
package com.bytedance.ttgame.record.video.gl;

import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.GLES30;
import android.opengl.GLES31;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.os.Build;
import android.util.Log;

import com.bytedance.gamerecord.ulien.utils.GameRecordEvents;
import com.bytedance.gamerecord.ulien.utils.MonitorEvent;
import com.bytedance.ttgame.record.video.SettingsManager;
import com.bytedance.ttgame.record.video.grafika.GlesUtils;
import com.bytedance.ttgame.record.video.utils.UlienLog;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 使用纹理渲染的 Program
 */
public class TextureRenderingProgram implements GLSurfaceView.Renderer, FrameRenderingProgram {
    private static final String TAG = "TextureRenderingProgram";

    public static final int FLAG_BIT_1 = 1;
    /**
     * Bits of the constructor's flags argument. FLAG_GAMMA selects a gamma-curve fragment shader,
     * the flip flags negate the x or y scale of the transform matrix, and FLAG_EFT asks for the
     * atomic-counter empty-frame test, which is used only when the GL version is at least 3.1.
     */
    public static final int FLAG_GAMMA = 1 << 1;
    public static final int FLAG_FLIP_X = 1 << 2;
    public static final int FLAG_FLIP_Y = 1 << 3;
    public static final int FLAG_EFT = 1 << 5;

    // 用 4 个顶点 (x, y, z) 绘制一个全屏矩形，纹理坐标与顶点坐标的对应关系：
    // | (0, 0) (1, 0) | | (-1, 1)  (1, 1) |
    // |               | -> |                 |
    // | (0, 1) (1, 1) | | (-1, -1) (1, -1)|
    private static final float[] VERTEX_COORDS = new float[] {
            -1.0f, 1.0f, 0.0f,
            -1.0f, -1.0f, 0.0f,
            1.0f, -1.0f, 0.0f,
            1.0f, 1.0f, 0.0f
    };
    // map to vertex coords
    private static final float[] TEXTURE_COORDS = new float[] {
            0.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
            1.0f, 0.0f
    };
    /**
     * Two triangles, (0,1,2) = top-left, bottom-left, bottom-right and (0,2,3) = top-left,
     * bottom-right, top-right; both wind counter-clockwise and together cover the quad.
     */
    private static final short[] DRAW_ORDER = new short[] { 0, 1, 2, 0, 2, 3 };

    // 顶点着色器，纹理坐标在 fragment shader 阶段是插值过来的贴图坐标。
    private static final String vertexShaderCode =
            "#version 300 es\n" +
            "in vec4 a_position;\n" +
            "in vec2 a_texCoords;\n" +
            "uniform mat4 matrix;\n" +
            "out vec2 v_texCoords;\n" +
            "void main() {\n" +
            "   gl_Position = matrix * a_position;\n" +
            "   v_texCoords = a_texCoords;\n" +
            "}";
    // 片段着色器, 使用 texture() 采样后输出到 FragColor。
    private static final String fragmentShaderCode =
            "#version 300 es \n" +
            "precision mediump float;\n" +
            "uniform sampler2D u_Texture;\n" +
            "in vec2 v_texCoords;\n" +
            "out vec4 FragColor;\n" +
            "void main() { \n" +
            "   FragColor = texture(u_Texture, v_texCoords);\n" +
            "}";

    /**
     * Clamps negative channels to zero, applies 1.055 * c^0.416666667 - 0.055 to rgb at once, then
     * clamps at zero again; alpha passes through. It has no linear segment near zero, so c = 0.001
     * gives about 1.055*0.0562-0.055 ≈ 0.0043.
     */
    private static final String fragmentShaderSrgb =
            "#version 300 es \n" +
            "precision mediump float;\n" +
            "uniform sampler2D u_Texture;\n" +
            "in vec2 v_texCoords;\n" +
            "out vec4 FragColor;\n" +
            "void main() {\n" +
            "   FragColor = texture(u_Texture, v_texCoords);\n" +
            "   FragColor.rgb = max(FragColor.rgb, vec3(0, 0, 0));\n" +
            "   FragColor.rgb = max(1.055 * pow(FragColor.rgb, vec3(0.416666667,0.416666667,0.416666667)) - vec3(0.055, 0.055, 0.055), vec3(0, 0, 0));\n" +
            "}\n";

    /**
     * Maps each channel separately: at or below 0 it becomes 0, up to 0.0031308 it is multiplied
     * by 12.92, below 1 it uses 1.055 * pow(v, 0.4166667) - 0.055, and from 1 upward pow(v,
     * 0.45454545), so values above 1 are not clamped. Example: 0.5 maps to 1.055*0.7492-0.055 ≈
     * 0.735. The function is declared before main because GLSL needs a prototype when the body
     * comes later.
     */
    private static final String fragmentShaderGamma =
            "#version 300 es \n" +
            "precision mediump float;\n" +
            "uniform sampler2D u_Texture;\n" +
            "in vec2 v_texCoords;\n" +
            "out vec4 FragColor;\n" +
            "void linearToGammaSpaceExact(inout float value);\n" +
            "void main() { \n" +
            "   FragColor = texture(u_Texture, v_texCoords);\n" +
            "   linearToGammaSpaceExact(FragColor.r);\n" +
            "   linearToGammaSpaceExact(FragColor.g);\n" +
            "   linearToGammaSpaceExact(FragColor.b);\n" +
            "}\n" +
            "void linearToGammaSpaceExact(inout float value) {\n" +
            "   if (value <= 0.0) {\n" +
            "       value = 0.0;\n" +
            "   } else if (value <= 0.0031308F) {\n" +
            "       value = 12.92 * value;\n" +
            "   } else if (value < 1.0) {\n" +
            "       value = 1.055 * pow(value, 0.4166667) - 0.055;\n" +
            "   } else {\n" +
            "       value = pow(value, 0.45454545);\n" +
            "   }\n" +
            "}\n";

    /**
     * GLSL ES 3.10 copy of the plain shader with two atomic counters at binding 0, byte offsets 0
     * and 4. Every fragment increments exec_counter; only fragments whose output equals vec4(0),
     * alpha included, also increment zero_counter. The 8-byte buffer made in setupDrawState backs
     * both.
     */
    private static final String fragmentShaderEftV310 =
            "#version 310 es \n" +
            "precision mediump float;\n" +
            "uniform sampler2D u_Texture;\n" +
            "layout (binding = 0, offset=0) uniform atomic_uint zero_counter;\n" +
            "layout (binding = 0, offset=4) uniform atomic_uint exec_counter;\n" +
            "in vec2 v_texCoords;\n" +
            "out vec4 FragColor;\n" +
            "void main() { \n" +
            "   FragColor = texture(u_Texture, v_texCoords);\n" +
            "   if(all(equal(FragColor, vec4(0)))) {\n" +
            "       atomicCounterIncrement(zero_counter);\n" +
            "   }\n" +
            "   atomicCounterIncrement(exec_counter);\n" +
            "}";

    /**
     * The zero test runs on the curved output, so rgb channels small enough for the max(..., 0)
     * clamp to zero them (below roughly 0.0008) count as zero, provided alpha is also 0.
     */
    private static final String fragmentShaderSrgbEftV310 =
            "#version 310 es \n" +
            "precision mediump float;\n" +
            "uniform sampler2D u_Texture;\n" +
            "layout (binding = 0, offset=0) uniform atomic_uint zero_counter;\n" +
            "layout (binding = 0, offset=4) uniform atomic_uint exec_counter;\n" +
            "in vec2 v_texCoords;\n" +
            "out vec4 FragColor;\n" +
            "void main() {\n" +
            "   FragColor = texture(u_Texture, v_texCoords);\n" +
            "   FragColor.rgb = max(FragColor.rgb, vec3(0, 0, 0));\n" +
            "   FragColor.rgb = max(1.055 * pow(FragColor.rgb, vec3(0.416666667,0.416666667,0.416666667)) - vec3(0.055, 0.055, 0.055), vec3(0, 0, 0));\n" +
            "   if(all(equal(FragColor, vec4(0)))) {\n" +
            "       atomicCounterIncrement(zero_counter);\n" +
            "   }\n" +
            "   atomicCounterIncrement(exec_counter);\n" +
            "}\n";

    /**
     * Counting variant of the per-channel gamma shader; the mapping sends values at or below zero
     * to zero, then the same two counters are updated as in the plain counting shader.
     */
    private static final String fragmentShaderGammaEftV310 =
            "#version 310 es \n" +
            "precision mediump float;\n" +
            "uniform sampler2D u_Texture;\n" +
            "layout (binding = 0, offset=0) uniform atomic_uint zero_counter;\n" +
            "layout (binding = 0, offset=4) uniform atomic_uint exec_counter;\n" +
            "in vec2 v_texCoords;\n" +
            "out vec4 FragColor;\n" +
            "void linearToGammaSpaceExact(inout float value);\n" +
            "void main() { \n" +
            "   FragColor = texture(u_Texture, v_texCoords);\n" +
            "   linearToGammaSpaceExact(FragColor.r);\n" +
            "   linearToGammaSpaceExact(FragColor.g);\n" +
            "   linearToGammaSpaceExact(FragColor.b);\n" +
            "   if(all(equal(FragColor, vec4(0)))) {\n" +
            "       atomicCounterIncrement(zero_counter);\n" +
            "   }\n" +
            "   atomicCounterIncrement(exec_counter);\n" +
            "}\n" +
            "void linearToGammaSpaceExact(inout float value) {\n" +
            "   if (value <= 0.0) {\n" +
            "       value = 0.0;\n" +
            "   } else if (value <= 0.0031308F) {\n" +
            "       value = 12.92 * value;\n" +
            "   } else if (value < 1.0) {\n" +
            "       value = 1.055 * pow(value, 0.4166667) - 0.055;\n" +
            "   } else {\n" +
            "       value = pow(value, 0.45454545);\n" +
            "   }\n" +
            "}\n";

    /**
     * When false, updateVertexBuffer and updateRotation return at once, so size or rotation
     * changes in incoming frames leave the state from setup in effect.
     */
    private static boolean enableSizeUpdate = true;
    private static boolean enableRotationUpdate = true;

    private int flags;
    /**
     * Reference size whose aspect ratio computeVertexBuffer treats as full screen; setInitSize
     * replaces it, and onDrawFrame sets it to the bitmap's size on every frame.
     */
    private int initWidth;
    private int initHeight;
    /**
     * Read only by the constructor, which passes it to applyRotation.
     */
    private int initRotation;

    /**
     * 顶点坐标
     */
    private FloatBuffer vertexBuffer;
    /**
     * 纹理坐标
     */
    private FloatBuffer texCoordBuffer;
    /**
     * 顶点绘制顺序
     * short drawOrder[] = { 0, 1, 2, 0, 2, 3 };
     */
    private ShortBuffer indexBuffer;

    /**
     * GL buffer names generated in setupDrawState; they belong to the context current at that
     * time. atomicCounterBufferId stays 0 unless counting is on.
     */
    private int indexBufferId;
    private int atomicCounterBufferId;

    /**
     * Zero means no program: createProgram builds only while it is 0, and drawFrame and
     * checkProgram treat 0 as not ready.
     */
    private int programId = 0;
    /**
     * Bitmap texture for the GLSurfaceView path, set by uploadBitmapTexture; onDrawFrame draws
     * only while it is nonzero.
     */
    private int textureId;

    /**
     * Size and rotation now reflected in GL state; each incoming frame is compared with these to
     * decide whether vertices or the matrix must be rebuilt.
     */
    private int frameWidth;
    private int frameHeight;
    private int rotation;

    /**
     * 4*4 变换矩阵（翻转与旋转）
     */
    private float[] transformMatrix = new float[16];

    private Bitmap bitmap;

    /**
     * True only when FLAG_EFT is set, the GL version is at least 3.1 and the counting program
     * compiled; every atomic-counter call is gated on it.
     */
    private boolean useEft = false;
    private String vertexSource;
    private String fragmentSource;

    /**
     * Makes setupDrawState run once per context; onSurfaceCreated clears it together with
     * programId.
     */
    private boolean drawSetupDone = false;

    // 用于重置两个原子计数器
    private IntBuffer counterBuffer = ByteBuffer.allocateDirect(8).order(ByteOrder.nativeOrder()).asIntBuffer();

    /**
     * emptyFrameHitCount and firstHitTimeMs track the current run of consecutive empty frames and
     * reset on a non-empty one. emptyFrameHit stays true once set, and the reported values hold
     * the latest run that crossed a threshold.
     */
    private long emptyFrameHitCount = 0;
    private long firstHitTimeMs = 0;
    private boolean emptyFrameHit = false;
    private long reportedHitCount = 0;
    private long reportedHitDurationMs = 0;

    /**
     * Buffers and the transform matrix need no GL context and are built here. The program is
     * compiled only if an EGL context is current on this thread; otherwise programId stays 0 until
     * onSurfaceCreated.
     */
    TextureRenderingProgram(int flags, int width, int height, int rotation) {
        this.flags = flags;
        this.initWidth = width;
        this.initHeight = height;
        this.initRotation = rotation;

        this.vertexBuffer = toFloatBuffer(VERTEX_COORDS);
        this.texCoordBuffer = toFloatBuffer(TEXTURE_COORDS);

        // 顶点绘制顺序
        this.indexBuffer = ByteBuffer.allocateDirect(DRAW_ORDER.length * 2)
                .order(ByteOrder.nativeOrder())
                .asShortBuffer();
        ((Buffer) this.indexBuffer
                .put(DRAW_ORDER))
                .position(0);

        // Storing the applied rotation keeps updateRotation from redoing it for frames with the
        // same rotation.
        applyRotation(this.initRotation);
        this.rotation = this.initRotation;

        if (EGL14.eglGetCurrentContext() != EGL14.EGL_NO_CONTEXT) {
            this.createProgram();
        } else {
            UlienLog.d(TAG, "skips compile program, no egl context.");
        }
    }

    /**
     * 新建 TextureRenderingProgram 实例。
     *
     * @param flags flags
     * @param width init size width
     * @param height init size height
     * @param rotation rotation.
     */
    public static TextureRenderingProgram create(int flags, int width, int height, int rotation) {
        return new TextureRenderingProgram(flags, width, height, rotation);
    }

    /**
     * @param gammaSpace enable gamma space for frame buffer
     * @param eftEnable 是否启用空帧检测（原子计数器）
     * @return 片段着色器
     */
    private String getFragmentShader(boolean gammaSpace, boolean eftEnable) {
        // Picks one of six sources. Gamma space chooses between the vectorized curve (V2 setting
        // on) and the per-channel piecewise curve; eftEnable chooses the 3.10 counting variant of
        // either. Example: gammaSpace true, eftEnable false, V2 off gives fragmentShaderGamma.
        String fragmentShader;
        if (gammaSpace) {
            boolean linearSpaceFragShaderV2 = SettingsManager.enableLinearSpaceFragmentShaderV2;
            if (eftEnable) {
                fragmentShader = linearSpaceFragShaderV2 ? fragmentShaderSrgbEftV310 : fragmentShaderGammaEftV310;
            } else {
                fragmentShader = linearSpaceFragShaderV2 ? fragmentShaderSrgb : fragmentShaderGamma;
            }
        } else {
            fragmentShader = eftEnable ? fragmentShaderEftV310 : fragmentShaderCode;
        }
        return fragmentShader;
    }

    private void applyRotation(int degrees) {
        // The matrix is rebuilt from identity on every call, so rotations never accumulate. Flips
        // negate entries 0 and 5 (x and y scale in column-major order), then rotateM multiplies a
        // z-axis rotation on the right, so a vertex is rotated first and flipped second. Example:
        // flipX with 90 degrees sends (-1, 1) to (-1, -1) and then to (1, -1).
        boolean flipX = (this.flags & TextureRenderingProgram.FLAG_FLIP_X)
                == TextureRenderingProgram.FLAG_FLIP_X;
        boolean flipY = (this.flags & TextureRenderingProgram.FLAG_FLIP_Y)
                == TextureRenderingProgram.FLAG_FLIP_Y;

        Matrix.setIdentityM(this.transformMatrix, 0);
        if (flipX) {
            this.transformMatrix[0] *= -1;
        }
        if (flipY) {
            this.transformMatrix[5] *= -1;
        }
        UlienLog.d(TAG, "rotate matrix: degrees = " + degrees);
        Matrix.rotateM(this.transformMatrix,
                0,
                degrees,
                0.0f,
                0.0f,
                1.0f);
    }

    /**
     * Copies the array into a direct, native-order buffer (4 bytes per float) rewound to 0.
     * glVertexAttribPointer with a client buffer needs this form because GL reads the memory at
     * draw time, not at the call.
     */
    private static FloatBuffer toFloatBuffer(float[] floatValues) {
        FloatBuffer floatBuffer = ByteBuffer.allocateDirect(floatValues.length * 4)// float
                                                                                   // 4 bytes
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        ((Buffer) floatBuffer.put(floatValues)).position(0);
        return floatBuffer;
    }

    private void createProgram() {
        // Does nothing once a program exists.
        if (programId == 0) {
            float version = GlesUtils.getGlVersion();
            UlienLog.d(TAG, "OpenGL ES Version: " + version);
            // The counting shaders need GLSL ES 3.10 atomic counters, so the flag is honoured only
            // on GL 3.1 or later.
            useEft = version >= 3.1f && (flags & FLAG_EFT) == FLAG_EFT;

            MonitorEvent eventBuilder = GameRecordEvents.sdkEvent("createProgram");
            boolean gammaSpace = (flags & FLAG_GAMMA) == FLAG_GAMMA;
            fragmentSource = getFragmentShader(gammaSpace, useEft);
            if (useEft) {
                // Linking requires both stages to declare the same GLSL version, so the vertex
                // shader is switched to 3.10 alongside the counting fragment shader.
                vertexSource = vertexShaderCode.replace("#version 300 es", "#version 310 es");
            } else {
                vertexSource = vertexShaderCode;
            }
            programId = GlesUtils.createProgram(vertexSource, fragmentSource);
            // On failure it retries once with the non-counting fragment shader and the 3.00 vertex
            // shader, turning counting off; the event below reports the result of that retry.
            if (programId <= 0) {
                // Program 创建失败，降级
                useEft = false;
                fragmentSource = getFragmentShader(gammaSpace, false);
                vertexSource = vertexShaderCode;
                programId = GlesUtils.createProgram(vertexSource, fragmentSource);
            }
            UlienLog.i(TAG, "thread: " + Thread.currentThread().getName() + ", create program: " + programId);
            if (programId != 0) {
                GLES30.glBindAttribLocation(programId, 0, "a_position");
                GLES30.glBindAttribLocation(programId, 1, "a_texCoords");
            }

            // result is 0 when a program exists and -1 otherwise; eft_flag is what was requested,
            // use_eft what is in effect.
            eventBuilder.put("result", programId != 0 ? 0 : -1).put("gl_version", version)
                    .put("gamma_flag", (this.flags & FLAG_GAMMA) == FLAG_GAMMA)
                    .put("eft_flag", (flags & FLAG_EFT) == FLAG_EFT)
                    .put("use_eft", useEft)
                    .report();
        }
    }

    @Override
    public void setInitSize(int width, int height) {
        // Only stores the size; it affects the next size change handled by computeVertexBuffer.
        this.initWidth = width;
        this.initHeight = height;
    }

    @Override
    public void setInitRotation(int rotation) {
        this.initRotation = rotation;
    }

    private FloatBuffer computeVertexBuffer(int width, int height) {
        // Returns null when the new aspect ratio is within 10% of the one drawn now, keeping the
        // vertices; within 10% of the init ratio it restores the full quad; otherwise it narrows
        // one axis. Example: init 16:9 (1.778), new frame 1080x1080 (1.0): both differences are
        // 0.4375 > 0.1, initRatio is larger, so x spans -0.5..0.5 with full height. A 2.0 frame
        // against 16:9 keeps full width and y spans -0.25..0.25.
        float frameRatio = frameWidth * 1.0f / frameHeight;
        float newRatio = width * 1.0f / height;
        // 宽高比变化不超过 10% 时无需更新顶点坐标
        if (Math.abs(frameRatio - newRatio) / frameRatio <= 0.1f) {
            return null;
        }

        float initRatio = initWidth * 1.0f / initHeight;
        // 与初始宽高比接近时恢复为全屏顶点坐标
        if (Math.abs(initRatio - newRatio) / initRatio <= 0.1f) {
            if (vertexBuffer == null) {
                vertexBuffer = toFloatBuffer(VERTEX_COORDS);
            } else {
                ((Buffer) vertexBuffer.put(VERTEX_COORDS)).position(0);
            }
            return vertexBuffer;
        }

        float[] vertexCoords;
        if (initRatio > newRatio) {
            float widthScale = newRatio;
            vertexCoords = new float[] {
                    -widthScale / 2.0f, 1.0f, 0.0f,
                    -widthScale / 2.0f, -1.0f, 0.0f,
                    widthScale / 2.0f, -1.0f, 0.0f,
                    widthScale / 2.0f, 1.0f, 0.0f
            };
        } else {
            float heightScale = 1.0f / newRatio;
            vertexCoords = new float[] {
                    -1.0f, heightScale / 2.0f, 0f,
                    -1.0f, -heightScale / 2.0f, 0f,
                    1.0f, -heightScale / 2.0f, 0f,
                    1.0f, heightScale / 2.0f, 0f
            };
        }
        if (vertexBuffer == null) {
            vertexBuffer = toFloatBuffer(vertexCoords);
        } else {
            ((Buffer) vertexBuffer.put(vertexCoords)).position(0);
        }
        return vertexBuffer;
    }

    /**
     * Order matters: glUseProgram must come before the uniform writes below, because glUniform*
     * targets the program in use.
     */
    private void setupDrawState(TextureFrame frame) {
        if (drawSetupDone) {
            return;
        }
        // Set before the GL calls, so a failing call is not retried on the next frame.
        drawSetupDone = true;

        GLES30.glClearColor(0f, 0f, 0f, 1f);
        GLES30.glUseProgram(programId);

        // prepare vertex position
        int positionHandle = GLES30.glGetAttribLocation(programId, "a_position");
        GLES30.glVertexAttribPointer(positionHandle,
                3,
                GLES30.GL_FLOAT,
                false,
                0,
                vertexBuffer);
        GLES30.glEnableVertexAttribArray(positionHandle);

        // prepare texture coord
        int texCoordHandle = GLES30.glGetAttribLocation(programId, "a_texCoords");
        GLES30.glVertexAttribPointer(texCoordHandle,
                2,
                GLES30.GL_FLOAT,
                false,
                0,
                texCoordBuffer);
        GLES30.glEnableVertexAttribArray(texCoordHandle);

        // set transform matrix
        int matrixHandle = GLES30.glGetUniformLocation(programId, "matrix");
        GLES30.glUniformMatrix4fv(matrixHandle, 1, false, transformMatrix, 0);

        // Uploads the six indices once into a GL element buffer; drawFrame draws with offset 0
        // into it, which only works while it is bound.
        int[] ids = new int[1];
        GLES30.glGenBuffers(ids.length, ids, 0);
        indexBufferId = ids[0];
        GLES30.glBindBuffer(GLES30.GL_ELEMENT_ARRAY_BUFFER, indexBufferId);
        GLES30.glBufferData(GLES30.GL_ELEMENT_ARRAY_BUFFER,
                DRAW_ORDER.length * 2, indexBuffer, GLES30.GL_STATIC_DRAW);
        GLES30.glBindBuffer(GLES31.GL_ELEMENT_ARRAY_BUFFER, 0);

        // 8 bytes hold the two counters at offsets 0 and 4, and binding point 0 matches the
        // shaders' binding = 0. glBindBufferBase also sets the indexed binding, which stays after
        // the generic binding is cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && useEft) {
            GLES31.glGenBuffers(ids.length, ids, 0);
            atomicCounterBufferId = ids[0];

            GLES31.glBindBuffer(GLES31.GL_ATOMIC_COUNTER_BUFFER, atomicCounterBufferId);
            GLES31.glBufferData(GLES31.GL_ATOMIC_COUNTER_BUFFER,
                    8, null, GLES30.GL_DYNAMIC_COPY);
            GLES31.glBindBufferBase(GLES31.GL_ATOMIC_COUNTER_BUFFER, 0, atomicCounterBufferId);
            GLES31.glBindBuffer(GLES31.GL_ATOMIC_COUNTER_BUFFER, 0);
        }

        // Stores the first frame's size as current, so updateVertexBuffer does nothing until a
        // later frame differs.
        this.frameWidth = frame.width;
        this.frameHeight = frame.height;

        // The texture and index buffer are bound once here unless the settings ask drawFrame to
        // rebind them every frame.
        if (!SettingsManager.encoderRebindTexture) {
            bindFrameTexture(frame);
        }

        if (!SettingsManager.encoderRebindVBO) {
            GLES30.glBindBuffer(GLES30.GL_ELEMENT_ARRAY_BUFFER, indexBufferId);
        }
    }

    private void updateVertexBuffer(TextureFrame frame) {
        if (!enableSizeUpdate) {
            return;
        }
        // check screen width, height changed.
        if (frame.width != frameWidth || frame.height != frameHeight) {
            int width = frame.width;
            int height = frame.height;

            FloatBuffer vertexBuffer = computeVertexBuffer(width, height);
            if (vertexBuffer != null) {
                int positionHandle = GLES30.glGetAttribLocation(programId, "a_position");
                GLES30.glVertexAttribPointer(positionHandle,
                        3,
                        GLES30.GL_FLOAT,
                        false,
                        0,
                        vertexBuffer);
                GLES30.glEnableVertexAttribArray(positionHandle);

                bindFrameTexture(frame);
            }

            frameWidth = width;
            frameHeight = height;
        }
    }

    private void updateRotation(TextureFrame frame) {
        if (!enableRotationUpdate) {
            return;
        }
        // check rotation changed.
        if (frame.rotation != rotation) {
            int r = frame.rotation;
            applyRotation(r);

            int matrixHandle = GLES30.glGetUniformLocation(programId, "matrix");
            GLES30.glUniformMatrix4fv(matrixHandle, 1, false, transformMatrix, 0);

            rotation = r;
        }
    }

    private void bindFrameTexture(TextureFrame frame) {
        // bind the texture to the first slot
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, frame.textureId);
        GLES30.glUniform1i(GLES30.glGetUniformLocation(programId, "u_Texture"), 0);
    }

    @Override
    public void drawFrame(Frame frame) {
        // Non-texture frames and a missing program are skipped silently, apart from a warning for
        // the latter.
        if (!(frame instanceof TextureFrame)) {
            return;
        }
        if (programId == 0) {
            UlienLog.w(TAG, "not create program object.");
            return;
        }

        TextureFrame textureFrame = (TextureFrame) frame;

        // Must run first so the program is in use and buffers exist before any rebinding or
        // uniform update.
        setupDrawState(textureFrame);

        if (SettingsManager.encoderRebindTexture) {
            bindFrameTexture(textureFrame);
        }

        updateVertexBuffer(textureFrame);

        updateRotation(textureFrame);

        // 清理帧缓冲
        if (!SettingsManager.skipEncoderGlClear) {
            GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT);
        }

        // 重置原子计数器
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && useEft) {
            GLES31.glBindBuffer(GLES31.GL_ATOMIC_COUNTER_BUFFER, atomicCounterBufferId);
            ((Buffer) counterBuffer.put(0).put(0)).position(0);
            GLES31.glBufferSubData(GLES31.GL_ATOMIC_COUNTER_BUFFER, 0, 8, counterBuffer);
        }

        if (SettingsManager.encoderRebindVBO) {
            GLES30.glBindBuffer(GLES30.GL_ELEMENT_ARRAY_BUFFER, indexBufferId);
        }

        // draw call
        GLES30.glDrawElements(GLES30.GL_TRIANGLES,
                DRAW_ORDER.length, GLES30.GL_UNSIGNED_SHORT, 0);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && useEft) {
            GLES31.glBindBuffer(GLES31.GL_ATOMIC_COUNTER_BUFFER, atomicCounterBufferId);
            // 以只读方式映射 8 个字节（两个计数器）
            ByteBuffer res = (ByteBuffer) GLES31.glMapBufferRange(GLES31.GL_ATOMIC_COUNTER_BUFFER,
                    0, 8, GLES31.GL_MAP_READ_BIT);

            // 分别读取 zero_count 和 exec_count
            IntBuffer intBuffer = res.order(ByteOrder.nativeOrder()).asIntBuffer();
            int zeroCount = intBuffer.get(0);
            int execCount = intBuffer.get(1);

            GLES31.glUnmapBuffer(GLES31.GL_ATOMIC_COUNTER_BUFFER);

            // The return value is not used; the state kept in fields is what reportEmptyFrameTest
            // sends.
            updateEmptyFrameHit(zeroCount, execCount);
        }
    }

    @Override
    public boolean checkProgram() {
        return programId != 0;
    }

    private boolean updateEmptyFrameHit(int zeroCount, int execCount) {
        // Consecutive empty frames add to a count and a start time in milliseconds from nanoTime.
        // A run is reported once the count reaches emptyFrameTestHitCount or it has lasted
        // emptyFrameTestHitDurationMs. Example with a count threshold of 3: empty, empty, empty
        // reports on the third with reportedHitCount 3; a non-empty frame in between resets the
        // run.
        boolean hit = isEmptyFrame(zeroCount, execCount);
        boolean reported = false;
        if (hit) {
            UlienLog.w(TAG,
                    "check empty frame, hit!!!");

            emptyFrameHitCount++;
            long current = System.nanoTime() / 1000000;
            // A value of 0 or less marks that no run is in progress.
            if (firstHitTimeMs <= 0) {
                firstHitTimeMs = current;
            }

            if (emptyFrameHitCount >= SettingsManager.emptyFrameTestHitCount
                    || current - firstHitTimeMs >= SettingsManager.emptyFrameTestHitDurationMs) {
                reported = true;
            }

            if (reported) {
                emptyFrameHit = true;
                reportedHitCount = emptyFrameHitCount;
                reportedHitDurationMs = current - firstHitTimeMs;
            }
        } else {
            emptyFrameHitCount = 0;
            firstHitTimeMs = 0;
        }
        return reported;
    }

    @Override
    public void reportEmptyFrameTest() {
        // Sends the latched state; result false with zero metrics means no run crossed a threshold
        // since creation.
        GameRecordEvents.customEvent("ulien_empty_frame_test")
                .addCategoryParam("use_eft", useEft)
                .addCategoryParam("result", emptyFrameHit)
                .addMetricParam("hit_count", reportedHitCount)
                .addMetricParam("hit_duration", reportedHitDurationMs)
                .report();
    }

    private boolean isEmptyFrame(int zeroCount, int execCount) {
        // Clamps the configured share to [0, 1] and checks whether zero pixels reach that share of
        // all fragments. Example: 0.9 with 1000 fragments needs 900 zeros. A share of 0 makes
        // every frame empty, and with execCount 0 any share passes because 0 >= 0.
        float testRatio = SettingsManager.emptyFrameTestZeroPixelScale;
        if (testRatio > 1f) {
            testRatio = 1f;
        } else if (testRatio < 0f) {
            testRatio = 0f;
        }
        return zeroCount >= execCount * testRatio;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // A new surface means a new context, so ids from any earlier context are dropped.
        this.programId = 0;
        this.drawSetupDone = false;
        // Builds the program and uploads the bitmap in the new context; setBitmap must come before
        // this, because uploadBitmapTexture returns early on null.
        this.createProgram();

        this.uploadBitmapTexture(bitmap);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES30.glViewport(0, 0, width, height);
        Log.d(TAG, "onSurfaceChanged, width=" + width + ", height=" + height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Draws the bitmap as a TextureFrame with rotation 0, which replaces any initial rotation
        // on the first draw. Setting the init size to the bitmap size keeps computeVertexBuffer on
        // the full quad.
        if (this.textureId != 0) {
            this.setInitSize(bitmap.getWidth(), bitmap.getHeight());

            Frame frame = TextureFrame.obtain(this.textureId,
                    bitmap.getWidth(),
                    bitmap.getHeight(),
                    0,
                    0L);

            this.drawFrame(frame);
        }
    }

    /**
     * 将 Bitmap 上传到 OpenGL 纹理
     */
    private void uploadBitmapTexture(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        // Creates a texture, uploads mip level 0 from the bitmap and unbinds it; drawFrame later
        // binds it through bindFrameTexture.
        int tex = GlesUtils.createTexture(IntBuffer.allocate(1));
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, tex);
        GLUtils.texImage2D(GLES30.GL_TEXTURE_2D, 0, bitmap, 0);

        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0);
        this.textureId = tex;
    }

    public void setBitmap(Bitmap bitmap) {
        // Only stores the bitmap; it is uploaded on the next onSurfaceCreated.
        this.bitmap = bitmap;
    }
}
