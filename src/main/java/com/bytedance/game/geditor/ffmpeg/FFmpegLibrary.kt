package com.bytedance.game.geditor.ffmpeg

import com.bytedance.game.gffmpeg.GameFFmpegManager

/**
 * Installs the configured library loader before FFmpegCmd is first used (its static init loads
 * the native libraries), then loads them.
 */
internal object FFmpegLibrary {
    fun isLibraryReady(): Boolean {
        AudioEditorEngine.initLibrary()
        return GameFFmpegManager.loadLibrary()
    }
}
