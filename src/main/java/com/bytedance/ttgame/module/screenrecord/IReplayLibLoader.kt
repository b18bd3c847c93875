/*
 * Lets outside code load a named library, reporting the result as a Boolean.
 */
package com.bytedance.ttgame.module.screenrecord

/**
 * 用于需要由外部加载library的情况
 **/
interface IReplayLibLoader {
    fun loadLibrary(libName: String): Boolean

}
