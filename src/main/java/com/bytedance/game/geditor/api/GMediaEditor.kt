package com.bytedance.game.geditor.api

import android.content.Context
import com.bytedance.game.geditor.EditorModel
import com.bytedance.game.geditor.MediaEditorEngine
import java.util.LinkedList

/**
 * Runs an export once: after process or processPicture, further calls on the same instance do
 * nothing.
 */
class GMediaEditor(context: Context) : GMediaAPI(context) {
  private var mMediaEngine: MediaEditorEngine? = null
  private var mCallback: VideoProcessorCallback? = null

  /**
   * Does nothing before process or processPicture has created the engine.
   */
  fun cancel() {
    mMediaEngine?.cancel();
  }

  fun setCallback(callback: VideoProcessorCallback) {
    mCallback = callback
  }

  /**
   * Process the video with the config info.
   *
   * @param outputFile The output video path.
   * @param settings The encode setting for the mp4 output.
   */
  fun process(
    outputFile: String, settings: GVideoEncodeSetting
  ) {
    // The same guard is used by processPicture. mIsStarted is never reset, so an instance exports
    // only once.
    if (mIsStarted) {
      return
    }
    mIsStarted = true
    // Build Editor Model
    val model = EditorModel(mAppContext)
    // The lists are copied here, so clips added after this call are not seen by the engine.
    model.videoClips = LinkedList(mVideoClipMap.values.toList());
    model.audioClips = LinkedList(mAudioClipMap.values.toList())
    model.imageClips = LinkedList(mStickerMap.values.toList())
    model.outputPath = outputFile
    model.encodeSetting = settings
    // A callback set after this point never reaches the engine.
    model.errorCallback = mCallback
    // start the progress.
    mMediaEngine = MediaEditorEngine(model)
    mMediaEngine?.process()
  }
  fun processPicture(
    outputFile: String, settings: GVideoEncodeSetting
  ) {
    if (mIsStarted) {
      return
    }
    mIsStarted = true
    // Build Editor Model
    val model = EditorModel(mAppContext)
    model.videoClips = LinkedList(mVideoClipMap.values.toList());
    model.audioClips = LinkedList(mAudioClipMap.values.toList())
    model.imageClips = LinkedList(mStickerMap.values.toList())
    model.outputPath = outputFile
    model.encodeSetting = settings
    model.errorCallback = mCallback
    // start the progress.
    mMediaEngine = MediaEditorEngine(model)
    mMediaEngine?.processPicture()
  }

  interface VideoProcessorCallback {
    /**
     * The progress of video process.
     *
     * @param p
     */
    fun onProgress(p: Float)

    /**
     * Video process is finished.
     */
    fun onSuccess()

    /**
     * Video process is failed.
     *
     * @param code The error code.
     * @param msg The error message,
     */
    fun onError(code: Int, msg: String)
  }
}
