package com.bytedance.game.geditor.api

/**
 * Declaration order fixes each constant's ordinal.
 */
enum class GBackgroundFillType {
  // 颜色填充
  COLOR,
  // 高斯模糊
  GAUSSIAN_BLUR,
  // 自定义图片填充
  IMAGE
}
