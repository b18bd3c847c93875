/*
 * Combines a recorded video file and a recorded audio file into one file through FFmpegProxy.mux,
 * then reports the outcome once to the optional callback as a RecordVideoResult. A missing video
 * file ends with FILE_NOT_EXIST. A failed audio result falls back to the unmixed video and reports
 * it as success. Otherwise muxing runs on Util.worker and the result comes back on the main
 * thread.
 */
package com.bytedance.ttgame.module.screenrecord.showmaker

import android.content.Context
import com.bytedance.ttgame.module.screenrecord.GetRecordVideoError
import com.bytedance.ttgame.module.screenrecord.IProcessMonitor
import com.bytedance.ttgame.module.screenrecord.Util
import com.bytedance.ttgame.module.screenrecord.WrapperGSDKError
import com.bytedance.ttgame.module.screenrecord.api.GetRecordVideoCallback
import com.bytedance.ttgame.module.screenrecord.api.RecordAudioResult
import com.bytedance.ttgame.module.screenrecord.api.RecordVideoResult
import com.bytedance.ttgame.module.screenrecord.lib.common.ReplayManager
import com.bytedance.ttgame.module.screenrecord.offsetStr
import com.bytedance.ttgame.module.screenrecord.process.FFmpegProxy
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File

/**
 *   视频音频混流
 */
internal object MediaUtils {

  fun mixVideoAndAudio(
    context: Context,
    roundId: String,
    videoInfo: RecordVideoResult,
    audioInfo: RecordAudioResult,
    callback: GetRecordVideoCallback?,
  ) {
    // Status -1 is reported before any check runs. Each branch below later reports 0 or 1 under
    // the same event name.
    Util.debugMonitor(RecordConstants.EVENT_MIX_RECORD_SOURCE, -1)
    val videoFile = File(videoInfo.videoPath)
    if (!videoFile.exists()) {
      Util.debugMonitor(
        RecordConstants.EVENT_MIX_RECORD_SOURCE,
        1,
        errorCode = GetRecordVideoError.FILE_NOT_EXIST.toCode()
      )
      callback?.onResult(
        RecordVideoResult(
          roundId = roundId,
          videoPath = "",
          offsetMs = 0,
          gsdkError = GetRecordVideoError.FILE_NOT_EXIST.toGSDKError(),
        )
      )
      return
    }

    // An audio failure does not stop the flow: the original video path is returned with a success
    // error, so the caller still gets the video without mixed audio.
    if (!audioInfo.gsdkError.isSuccess()) {
      Util.debugMonitor(
        RecordConstants.EVENT_MIX_RECORD_SOURCE,
        0,
        extra = "videoPath:${videoInfo.videoPath}"
      )
      callback?.onResult(
        RecordVideoResult(
          roundId = roundId,
          videoPath = videoInfo.videoPath,
          offsetMs = 0,
          gsdkError = GetRecordVideoError.SUCCESS.toGSDKError(),
        )
      )
      return
    }

    val audioOffsetMill = audioInfo.offsetMs
    val videoOffsetMill = videoInfo.offsetMs
    // The output goes in the video's own folder and is named by the current millisecond, e.g.
    // record_video_<millis>.mkv.
    val timestamp = "${System.currentTimeMillis()}"
    val outputFilePath = File(
      videoFile.parentFile,
      "record_video_${timestamp}.mkv"
    ).absolutePath

    val fFmpegProxy = FFmpegProxy(context)

    // Each offset is converted with offsetStr before being passed to mux, along with both input
    // paths and the output path. The resulting File reaches the success lambda.
    fFmpegProxy.mux(
      ReplayManager.debug,
      audioOffsetMill.offsetStr(),
      videoOffsetMill.offsetStr(),
      videoInfo.videoPath,
      audioInfo.audioPath,
      outputFilePath,
      monitor = object : IProcessMonitor {
        // Forwards mux monitor events to Util.debugProcessMonitor, adding the fixed value 5, two
        // zeros and this roundId to the reported fields.
        override fun debugProcessMonitor(
          event: String,
          status: Int,
          resultCode: Number,
          bError: Int?,
          duration: Long?,
          progress: Int?,
          stage: Int?,
          size: Long?,
          offsetMs: Long,
          extra: String,
          firstFrameRefCount: Int?,
          firstFrameErrorCountOverall: Int?,
          firstFrameCountOverall: Int?,
        ) = Util.debugProcessMonitor(
          event, status, 5,
          resultCode, 0, 0, roundId, offsetMs, duration,
          progress, stage, size, extra, firstFrameRefCount, firstFrameErrorCountOverall, firstFrameCountOverall
        )
      }
    ).subscribeOn(Schedulers.from(Util.worker))
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe({
        // On success the mixed file's path is returned. offsetMs is 0 in every result built in
        // this method.
        Util.debugMonitor(RecordConstants.EVENT_MIX_RECORD_SOURCE, 0, extra = "videoPath:${it.absolutePath}")
        callback?.onResult(
          RecordVideoResult(
            roundId = roundId,
            videoPath = it.absolutePath,
            offsetMs = 0,
            gsdkError = GetRecordVideoError.SUCCESS.toGSDKError(),
          )
        )
      }, {
        // On failure the throwable is mapped through WrapperGSDKError, both for the monitor code
        // and for the GSDKError given to the callback, and the returned path is empty.
        Util.debugMonitor(
          RecordConstants.EVENT_MIX_RECORD_SOURCE,
          1,
          errorCode = WrapperGSDKError.getPostProcessReasonCode(it)
        )
        callback?.onResult(
          RecordVideoResult(
            roundId = roundId,
            videoPath = "",
            offsetMs = 0,
            gsdkError = WrapperGSDKError.getPostProcessGSDKError(it),
          )
        )
      })
  }
}
