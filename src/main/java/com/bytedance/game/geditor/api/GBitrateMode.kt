/*
 * Maps the two bitrate choices onto MediaCodec encoder constants. VBR maps to VBR, and anything
 * else maps to CBR.
 */
package com.bytedance.game.geditor.api

import android.media.MediaCodecInfo

enum class GBitrateMode {
  VBR,
  CBR;

  fun toSystemBitrateMode(): Int {
    return if (this == VBR) {
      MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR
    } else {
      MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR
    }
  }
}
