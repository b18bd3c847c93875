/*
 * Holds the output size, bitrate, frame rate and key-frame interval used for encoding or preview,
 * plus the bitrate mode, the background fill and the cover image format.
 */
package com.bytedance.game.geditor.api

import android.graphics.Bitmap
import com.bytedance.game.geditor.api.source.visual.GBackgroundFillInfo
import java.io.Serializable

class GVideoEncodeSetting(var width: Int, var height: Int, var bitrate: Int, var fps: Int = 30, var iFrameInterval: Int = 5) : Serializable {
  var bitrateMode: GBitrateMode = GBitrateMode.CBR

  var backgroundFillInfo: GBackgroundFillInfo = GBackgroundFillInfo()

  var outputSizeIndex: Int = -1

  var coverCompressFormat: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG
}
