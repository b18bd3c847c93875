/*
 * Holds the codes that say whether screen recording is supported and, if not, why. It also holds
 * the event name used to monitor mixing, plus a helper that turns a reason code into English text.
 */
package com.bytedance.ttgame.module.screenrecord.showmaker

internal object RecordConstants {

  // support error code
  const val SUPPORTED_RECORD = 0

  // not support error code
  const val UNSUPPORTED_REASON_UNSUPPORTED_DEVICE = 1
  const val UNSUPPORTED_REASON_SETTINGS_DISABLE = 2
  const val UNSUPPORTED_REASON_SETTINGS_BLOCK_DEVICE = 3
  const val UNSUPPORTED_REASON_NO_ENOUGH_SPACE = 4
  const val UNSUPPORTED_REASON_ANDROID_VERSION = 5
  const val UNSUPPORTED_REASON_INIT_FAILED = 6
  const val UNSUPPORTED_REASON_SERVICE_NOT_INIT = 7

  const val EVENT_MIX_RECORD_SOURCE = "gsdk_replay_mix_record_source"

  /**
   * Only codes 1 to 7 have descriptions. 0 and every other value take the else branch, e.g. 0
   * gives "undefined error: 0".
   */
  fun error2Desc(code: Int): String {
    return when (code) {
      1 -> "unsupported device"
      2 -> "settings disable"
      3 -> "settings blocked device"
      4 -> "no enough storage space"
      5 -> "no supported system version"
      6 -> "init service failed"
      7 -> "service not init"
      else -> "undefined error: $code"
    }
  }
}
