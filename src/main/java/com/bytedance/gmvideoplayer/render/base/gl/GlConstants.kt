package com.bytedance.gmvideoplayer.render.base.gl

/** A full-screen quad drawn as a 4-vertex triangle strip, and its texture coordinates. */
object GlConstants {
    val VERTEX_DATA = floatArrayOf(
        -1f, -1f,
        1f, -1f,
        -1f, 1f,
        1f, 1f,
    )

    val TEX_COORD_DATA = floatArrayOf(
        0f, 0f,
        1f, 0f,
        0f, 1f,
        1f, 1f,
    )
}
