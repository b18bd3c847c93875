/*
 * Holds the code and message that the secure event upload call returns.
 */
package com.bytedance.ttgame.module.screenrecord.secureevent

data class SecureEventUploadResponse(
  val code: Int,
  val message: String
)
