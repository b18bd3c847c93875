/*
 * Copies an external OES texture into an ordinary 2D texture by drawing a full quad through an
 * offscreen framebuffer. The constructor creates the framebuffer, two vertex buffers and the
 * shader program. It therefore needs a GL context current on the calling thread, and drawTexture
 * and release must run on a context that can see those objects. drawTexture runs once per frame.
 * release frees only the objects built here: the two texture ids come from the caller, who stays
 * responsible for deleting them. With isLinearColorSpace set, the fragment shader reshapes each
 * color channel with a cubic polynomial before writing it.
 */
package com.bytedance.gmvideoplayer.render.base.gl

import android.opengl.GLES11Ext
import android.opengl.GLES30
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/**
 * Helper for rendering a texture
 * 将 OES 纹理渲染至指定 framebuffer 中
 */
class GlBlitter(
    private val viewWidth: Int,
    private val viewHeight: Int,
    private val oesTextureId: Int,
    private val texture2DId: Int,
    isLinearColorSpace: Boolean,
    private val disableAttribArrays: Boolean = true
) {

    /**
     * Linked shader program id, or 0 when compiling or linking failed, because both helpers return
     * 0 on failure.
     */
    private val program: Int
    /**
     * Offscreen framebuffer whose color attachment 0 is set to texture2DId on every draw.
     */
    private val framebuffer: Int
    private val vertexBuffer: Int
    private val texCoordBuffer: Int
    /**
     * Direct buffers in native byte order so GL can read the floats; put leaves the position at
     * the end, which init rewinds.
     */
    private val vertexData: FloatBuffer = ByteBuffer.allocateDirect(GlConstants.VERTEX_DATA.size * Config.BYTES_PER_FLOAT)
        .order(ByteOrder.nativeOrder()).asFloatBuffer().put(GlConstants.VERTEX_DATA)
    private val texCoordData: FloatBuffer = ByteBuffer.allocateDirect(GlConstants.TEX_COORD_DATA.size * Config.BYTES_PER_FLOAT)
        .order(ByteOrder.nativeOrder()).asFloatBuffer().put(GlConstants.TEX_COORD_DATA)
    private val positionLocation: Int
    private val texCoordLocation: Int
    private val textureLocation: Int

    /**
     * Every step here issues GL calls, so a context must already be current on this thread.
     */
    init {
        val fb = IntArray(1)
        GLES30.glGenFramebuffers(1, fb, 0)
        framebuffer = fb[0]

        val vbos = IntArray(2)
        GLES30.glGenBuffers(2, vbos, 0)
        vertexBuffer = vbos[0]
        // Rewinds after put, because glBufferData reads from the buffer's current position and
        // would otherwise find nothing left to copy.
        vertexData.position(0)
        texCoordBuffer = vbos[1]
        texCoordData.position(0)

        val vertexShader =
            """
            attribute vec4 a_Position;
            attribute vec2 a_TexCoord;
            varying vec2 v_TexCoord;
            void main() {
                gl_Position = a_Position;
                v_TexCoord = a_TexCoord;
            }
            """.trimIndent()

        var fragmentShader: String
        // Each channel c becomes c*(c*(c*0.305306011+0.682171111)+0.012522878); the coefficients
        // sum to 1, so 0 stays 0, 1.0 stays 1.0, and 0.5 gives about 0.215.
        if (isLinearColorSpace) {
            fragmentShader =
                """
                #extension GL_OES_EGL_image_external : require
                precision mediump float;
                varying vec2 v_TexCoord;
                uniform samplerExternalOES s_Texture;
                void main() {
                    gl_FragColor = texture2D(s_Texture, v_TexCoord);
                    gl_FragColor.rgb = gl_FragColor.rgb*(gl_FragColor.rgb*(gl_FragColor.rgb*vec3(0.305306011,0.305306011,0.305306011)+vec3(0.682171111,0.682171111,0.682171111))+vec3(0.012522878,0.012522878,0.012522878));
                }
                """.trimIndent()
        } else {
            fragmentShader =
                """
                #extension GL_OES_EGL_image_external : require
                precision mediump float;
                varying vec2 v_TexCoord;
                uniform samplerExternalOES s_Texture;
                void main() {
                    gl_FragColor = texture2D(s_Texture, v_TexCoord);
                }
                """.trimIndent()
        }

        program = linkProgram(
            compileShader(GLES30.GL_VERTEX_SHADER, vertexShader),
            compileShader(GLES30.GL_FRAGMENT_SHADER, fragmentShader)
        )
        // drawTexture calls glUseProgram again, so it does not depend on this binding lasting.
        GLES30.glUseProgram(program)
        positionLocation = GLES30.glGetAttribLocation(program, "a_Position")
        texCoordLocation = GLES30.glGetAttribLocation(program, "a_TexCoord")
        textureLocation = GLES30.glGetUniformLocation(program, "s_Texture")
    }

    private class Config {
        companion object {
            /**
             * Size of one Float in bytes; it gives the buffer sizes and the 8-byte stride of
             * two-float vertices.
             */
            const val BYTES_PER_FLOAT = 4
        }
    }

    /**
     * Draws at viewWidth by viewHeight into texture2DId, then restores the saved viewport but
     * binds framebuffer 0, not whatever framebuffer was bound before the call.
     */
    fun drawTexture() {
        val restoreViewport = IntArray(4)
        GLES30.glGetIntegerv(GLES30.GL_VIEWPORT, restoreViewport, 0)
        GLES30.glViewport(0, 0, viewWidth, viewHeight)
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, framebuffer)
        GLES30.glFramebufferTexture2D(
            GLES30.GL_FRAMEBUFFER,
            GLES30.GL_COLOR_ATTACHMENT0,
            GLES30.GL_TEXTURE_2D,
            texture2DId,
            0
        )

        // White with alpha 0, so any area the quad does not cover ends up transparent.
        GLES30.glClearColor(1f, 1f, 1f, 0f)
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT)
        GLES30.glUseProgram(program)

        // Position.
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, vertexBuffer)
        // The data is uploaded again on every draw, so each frame reads the full arrays from
        // position 0.
        GLES30.glBufferData(
            GLES30.GL_ARRAY_BUFFER, GlConstants.VERTEX_DATA.size * Config.BYTES_PER_FLOAT,
            vertexData, GLES30.GL_STATIC_DRAW
        )
        GLES30.glEnableVertexAttribArray(positionLocation)
        // Two floats per vertex, tightly packed: stride 2*4 = 8 bytes, starting at offset 0 of the
        // bound buffer.
        GLES30.glVertexAttribPointer(positionLocation, 2, GLES30.GL_FLOAT, false, 2 * Config.BYTES_PER_FLOAT, 0)

        // Texture Coords.
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, texCoordBuffer)
        GLES30.glBufferData(
            GLES30.GL_ARRAY_BUFFER, GlConstants.TEX_COORD_DATA.size * Config.BYTES_PER_FLOAT,
            texCoordData, GLES30.GL_STATIC_DRAW
        )
        GLES30.glEnableVertexAttribArray(texCoordLocation)
        GLES30.glVertexAttribPointer(texCoordLocation, 2, GLES30.GL_FLOAT, false, 2 * Config.BYTES_PER_FLOAT, 0)

        // Attach texture.
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0)
        GLES30.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTextureId)
        // Sampler value 0 matches the GL_TEXTURE0 unit made active just above.
        GLES30.glUniform1i(textureLocation, 0)

        // Draw.
        GLES30.glDrawArrays(GLES30.GL_TRIANGLE_STRIP, 0, 4)

        // Disable vertex attributes when requested.
        if (disableAttribArrays) {
            // When constructed with false, both arrays stay enabled after the draw for whatever GL
            // code runs next on this context.
            GLES30.glDisableVertexAttribArray(positionLocation)
            GLES30.glDisableVertexAttribArray(texCoordLocation)
        }

        // GL_ARRAY_BUFFER is left bound to texCoordBuffer.
        GLES30.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0)
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0)
        GLES30.glViewport(restoreViewport[0], restoreViewport[1], restoreViewport[2], restoreViewport[3])
    }

    /**
     * Deletes the framebuffer, the program and both vertex buffers; oesTextureId and texture2DId
     * are not touched.
     */
    fun release() {
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0)
        GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT0, GLES30.GL_TEXTURE_2D, 0, 0)
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0)
        val fb = intArrayOf(framebuffer)
        GLES30.glDeleteFramebuffers(1, fb, 0)

        GLES30.glDeleteProgram(program)
        val vbos = intArrayOf(vertexBuffer, texCoordBuffer)
        GLES30.glDeleteBuffers(2, vbos, 0)
    }

    /**
     * Returns 0 if the shader cannot be created or fails to compile; a failed shader is deleted
     * and its info log is never read.
     */
    private fun compileShader(type: Int, source: String): Int {
        val shader = GLES30.glCreateShader(type)
        if (shader == 0) {
            return 0
        }
        GLES30.glShaderSource(shader, source)
        GLES30.glCompileShader(shader)
        val params = IntArray(1)
        GLES30.glGetShaderiv(shader, GLES30.GL_COMPILE_STATUS, params, 0)
        if (params[0] == 0) {
            GLES30.glDeleteShader(shader)
            return 0
        }
        return shader
    }

    /**
     * Returns 0 on failure. The shaders are flagged for deletion after linking.
     */
    private fun linkProgram(vertexShader: Int, fragmentShader: Int): Int {
        val program = GLES30.glCreateProgram()
        if (program == 0) {
            GLES30.glDeleteShader(vertexShader)
            GLES30.glDeleteShader(fragmentShader)
            return 0
        }
        GLES30.glAttachShader(program, vertexShader)
        GLES30.glAttachShader(program, fragmentShader)
        GLES30.glLinkProgram(program)
        GLES30.glDeleteShader(vertexShader)
        GLES30.glDeleteShader(fragmentShader)
        val params = IntArray(1)
        GLES30.glGetProgramiv(program, GLES30.GL_LINK_STATUS, params, 0)
        if (params[0] == 0) {
            GLES30.glDeleteProgram(program)
            return 0
        }
        return program
    }
}
