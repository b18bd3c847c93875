/*
 * Forwards native library loads to MakerGlobals.libraryLoader and reports false when no loader is
 * set.
 */
package com.bytedance.game.showmaker.lib.common.remote

import com.bytedance.game.gffmpeg.ILibraryLoader
import com.bytedance.game.showmaker.lib.common.helper.MakerGlobals

internal object GameLibraryLoader : ILibraryLoader {
    override fun loadLibrary(libName: String?): Boolean {
        return MakerGlobals.libraryLoader?.loadLibrary(libName) ?: false
    }
}
