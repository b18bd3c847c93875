/*
 * Wraps the preview engine behind the shared clip registry. Clips added through GMediaAPI are
 * copied into a PreviewEditorModel by prepare, which then creates the MediaPreviewEngine and hands
 * it the surface, settings and callbacks. Listeners may be set before or after prepare: they are
 * stored here and pushed into the engine once it exists. start, pause, seek, setSurface and
 * release forward to the engine and do nothing until prepare has run. PlayStatus describes the
 * allowed playback transitions.
 */
package com.bytedance.game.geditor.api

import android.content.Context
import android.view.Surface
import com.bytedance.game.geditor.PreviewEditorModel
import com.bytedance.game.geditor.MediaPreviewEngine
import java.util.LinkedList

/**
 * 用来进行快速预览。这里对各种资源没有一致性校验，所以要保证外部，传入正确。
 */
class GMediaPreview(context: Context) : GMediaAPI(context) {
  private var mMediaPreviewEngine: MediaPreviewEngine? = null
  private var mProgressCallback: OnProgressCallback? = null
  private var mPlayStatusListener: PlayStatusListener? = null

  fun setProgressCallback(callback: OnProgressCallback) {
    mProgressCallback = callback
    // Before prepare the engine is null, so the callback is only stored here and is applied when
    // prepare builds the engine.
    mMediaPreviewEngine?.progressCallback?.callback = callback
  }

  fun setPlayStatusListener(listener: PlayStatusListener) {
    mPlayStatusListener = listener;
    mMediaPreviewEngine?.statusListener?.listener = listener
  }

  /**
   * Prepare the preview with the config info.
   *
   * @param surface Output surface.
   * @param settings The encode setting for the preview.
   */
  fun prepare(
    surface: Surface,
    settings: GVideoEncodeSetting, prepareCallback:OnPrepareCallback
  ) {
    // prepare runs at most once per instance; later calls return without touching the engine.
    if (mIsStarted) {
      return
    }
    mIsStarted = true
    // Build Editor Model
    val model = PreviewEditorModel(mAppContext)
    // LinkedHashMap values keep insertion order, so clips reach the engine in ascending id order.
    // Clips added after this call are not seen by the engine.
    model.videoClips = LinkedList(mVideoClipMap.values.toList());
    model.audioClips = LinkedList(mAudioClipMap.values.toList())
    model.imageClips = LinkedList(mStickerMap.values.toList())
    model.surface = surface
    model.encodeSetting = settings
    // start the progress.
    mMediaPreviewEngine = MediaPreviewEngine(model)
    // prepare callback
    mMediaPreviewEngine?.prepareCallback?.callback = prepareCallback
    // play status listener
    mMediaPreviewEngine?.statusListener?.listener = mPlayStatusListener
    // progress callback
    mMediaPreviewEngine?.progressCallback?.callback = mProgressCallback
    // Prepare the stuff.
    mMediaPreviewEngine?.prepare()
  }

  fun start() {
    mMediaPreviewEngine?.requestPlay()
  }

  fun pause() {
    mMediaPreviewEngine?.requestPause()
  }

  fun release() {
    mMediaPreviewEngine?.release()
  }

  /**
   * Seek to the given time in seconds.
   */
  fun seek(timeS: Double, seekCallback: OnSeekCallback?) {
    mMediaPreviewEngine?.seekTo(timeS, seekCallback)
  }

  fun setSurface(surface: Surface) {
    mMediaPreviewEngine?.setSurface(surface)
  }

  interface OnPrepareCallback {
    fun onSuccess(totalDurationS: Double)

    fun onError(
      code: Int,
      msg: String,
      subCode: Int,
      subMsg: String,
    )
  }

  interface PlayStatusListener {
    fun onEvent(
      status: PlayStatus,
      code: Int = 0,
      msg: String = ""
    )
  }

  enum class PlayStatus {
    IDLE, // 初始状态
    READY_TO_PLAY,
    PLAYING,
    FAILED,
    COMPLETED;

    /**
     * Only IDLE to READY_TO_PLAY, READY_TO_PLAY to PLAYING, and PLAYING to READY_TO_PLAY or FAILED
     * are allowed. For example, PLAYING.canRoute(COMPLETED) is false, and FAILED or COMPLETED
     * accept no next state.
     */
    fun canRoute(next: PlayStatus): Boolean {
      when (this) {
        IDLE -> {
          return next == READY_TO_PLAY
        }
        READY_TO_PLAY -> {
          return next == PLAYING
        }
        PLAYING -> {
          return next == READY_TO_PLAY || next == FAILED
        }
        else -> {
          return false
        }
      }
    }
  }

  interface OnSeekCallback {
    fun onResult(code: Int, msg: String)
  }

  interface OnProgressCallback {
    fun onProgress(durationS: Double)
  }
}
