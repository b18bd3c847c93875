package com.bytedance.ttgame.module.screenrecord.api.common

/** A loader of native libraries the game hands in (its class named through setLibLoaderClassName). */
interface ILibraryLoader {
    /** Whether loading libName succeeded. */
    fun loadLibrary(libName: String): Boolean
}
