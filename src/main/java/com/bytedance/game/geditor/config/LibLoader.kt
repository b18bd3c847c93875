/*
 * Declares a single method that loads a native library by name and returns a Boolean.
 */
package com.bytedance.game.geditor.config

/**
 * description: 自定义内核so加载
 */
interface LibLoader {
    fun loadLibrary(libName: String): Boolean
}
