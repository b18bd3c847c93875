/*
 * Converts between the public screen record API types and the recorder library types. Quality and
 * audio engine settings go down to the recorder, while errors, results, events and unsupported
 * reasons come back up as GSDKError and the API result classes. Every result conversion passes its
 * MakerError through transGSDKError, so the tag argument works the same way for record, video and
 * audio results.
 */
package com.bytedance.ttgame.module.screenrecord.showmaker

import com.bytedance.game.showmaker.api.core.model.MakerError
import com.bytedance.game.showmaker.api.record.AudioOption
import com.bytedance.game.showmaker.api.record.RecordAudioFileResult
import com.bytedance.game.showmaker.api.record.RecordResult
import com.bytedance.game.showmaker.api.record.RecordVideoFileResult
import com.bytedance.game.showmaker.api.record.RecorderEvent
import com.bytedance.game.showmaker.api.record.VideoQuality
import com.bytedance.ttgame.base.GSDKError
import com.bytedance.ttgame.module.screenrecord.api.AudioEngineType
import com.bytedance.ttgame.module.screenrecord.api.Quality
import com.bytedance.ttgame.module.screenrecord.api.RecordAudioResult
import com.bytedance.ttgame.module.screenrecord.api.RecordEvent
import com.bytedance.ttgame.module.screenrecord.api.RecordVideoResult
import com.bytedance.ttgame.module.screenrecord.api.ScreenRecordResult

/**
 * Any value not listed falls back to 540p, the same as MEDIUM.
 */
internal fun Quality.transform(): VideoQuality {
  return when (this) {
    Quality.LOW -> VideoQuality.R_360P
    Quality.MEDIUM -> VideoQuality.R_540P
    Quality.HIGH -> VideoQuality.R_720P
    else -> VideoQuality.R_540P
  }
}

/**
 * DEFAULT and any unlisted value both mean no audio is recorded.
 */
internal fun AudioEngineType.transform(): AudioOption {
  return when (this) {
    AudioEngineType.DEFAULT -> AudioOption.NO_AUDIO
    AudioEngineType.UNITY -> AudioOption.AUDIO_UNITY
    AudioEngineType.WWISE -> AudioOption.AUDIO_WWISE
    AudioEngineType.CRIWARE -> AudioOption.AUDIO_CRIWARE
    AudioEngineType.REALTIME -> AudioOption.REALTIME
    else -> AudioOption.NO_AUDIO
  }
}

const val ERROR_TAG = "RecordService"

/**
 * Maps recorder error codes to GSDK codes. Where used, a non-null tag replaces the message. 12997
 * carries the extra error code and message instead. For example, code 12201 with tag "stop" gives
 * GSDKError(-120004, "stop", 12201, message).
 */
internal fun MakerError.transGSDKError(tag: String? = null): GSDKError {
  return when (code) {
    0 -> GSDKError(0, "success")
    12009 -> GSDKError(-120000, tag ?: message, code, message)
    12997 -> GSDKError(-129999, "$message, actual error: $extraErrorCode, $extraErrorMessage", extraErrorCode, extraErrorMessage)
    12201 -> GSDKError(-120004, tag ?: message, code, message)
    12202 -> GSDKError(-120006, tag ?: message, code, message)
    else -> {
      // Unlisted codes share -129999 with 12997 but put the original code and message into the
      // default text.
      GSDKError(-129999, tag ?: "actual error: $code, $message", code, message)
    }
  }
}

internal fun RecordResult.transform(tag: String? = null): ScreenRecordResult {
  return ScreenRecordResult(error.transGSDKError(tag))
}

internal fun RecordVideoFileResult.transformVideo(id: String?, tag: String? = null): RecordVideoResult {
  return RecordVideoResult(
    roundId = id.orEmpty(),
    videoPath = path,
    offsetMs = offsetMs,
    gsdkError = error.transGSDKError(tag),
  )
}

internal fun RecordAudioFileResult.transformAudio(id: String?, tag: String? = null): RecordAudioResult {
  // Only the first audio path and the first offset are used. Empty arrays give an empty path and
  // offset 0.
  return RecordAudioResult(
    roundId = id.orEmpty(),
    audioPath = if (path.isNotEmpty()) path[0] else "",
    offsetMs = if (offsetMs.isNotEmpty()) offsetMs[0].toLong() else 0,
    gsdkError = error.transGSDKError(tag),
  )
}

/**
 * Only events 1 and 2 have API counterparts. Every other event returns null.
 */
internal fun RecorderEvent.transform(): RecordEvent? {
  return when (this.event) {
    2 -> RecordEvent.SYNC_TIME
    1 -> RecordEvent.FIRST_FRAME
    else -> null
  }
}

/**
 * Codes 12000 to 12004 become reasons 1 to 5, and 0 stays 0. Any other code is returned unchanged,
 * e.g. 12005 stays 12005, which error2Desc reports as "undefined error: 12005".
 */
internal fun transformUnSupportedReason(errorCode: Int): Int {
  return when (errorCode) {
    0 -> RecordConstants.SUPPORTED_RECORD
    12000 -> RecordConstants.UNSUPPORTED_REASON_UNSUPPORTED_DEVICE
    12001 -> RecordConstants.UNSUPPORTED_REASON_SETTINGS_DISABLE
    12002 -> RecordConstants.UNSUPPORTED_REASON_SETTINGS_BLOCK_DEVICE
    12003 -> RecordConstants.UNSUPPORTED_REASON_NO_ENOUGH_SPACE
    12004 -> RecordConstants.UNSUPPORTED_REASON_ANDROID_VERSION
    else -> errorCode
  }
}
