/*
 * Single-call contract; PictureEncodeContext implements it by saving the current frame as an
 * image.
 */
package com.bytedance.game.geditor.model

interface Encodable {
    fun encode()
}
