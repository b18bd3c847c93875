package com.bytedance.game.geditor.api

import android.content.Context
import android.text.StaticLayout
import com.bytedance.game.geditor.api.source.GAudioClip
import com.bytedance.game.geditor.api.source.visual.GBaseSticker
import com.bytedance.game.geditor.api.source.visual.GTextSticker
import com.bytedance.game.geditor.api.source.visual.GVideoClip
import com.bytedance.game.geditor.config.GMediaEditorConfig
import com.bytedance.game.geditor.model.inner.InnerAudioClip
import com.bytedance.game.geditor.model.inner.InnerSticker
import com.bytedance.game.geditor.model.inner.InnerVideoClip
import com.bytedance.game.geditor.render.asset.sticker.TextStickerLayer
import com.bytedance.game.geditor.util.EditorCacheDir
import java.util.LinkedHashMap

/**
 * This Class provides the 'common' public api for the
 * final usage scenario.
 */
open class GMediaAPI(protected val mAppContext: Context) {
  /**
   * Set by the start calls in subclasses; once true, later start calls return without doing
   * anything.
   */
  protected var mIsStarted = false
  /**
   * Keyed by the id returned from the add methods. Insertion order is kept, and it is the order
   * the clips are handed to the engine.
   */
  protected var mVideoClipMap = LinkedHashMap<Int, InnerVideoClip>()
  protected var mAudioClipMap = LinkedHashMap<Int, InnerAudioClip>()
  protected var mStickerMap = LinkedHashMap<Int, InnerSticker>()

  init {
    // Runs for every instance. The global config keeps the application context, not the caller's
    // context.
    EditorCacheDir.initialize(mAppContext)
    // Set up the global app context.
    GMediaEditorConfig.appContext = mAppContext.applicationContext
  }

  /**
   * Add the video clip to the timeline.
   *
   * @param videoClip The model of video clip.
   * @return The former added video clip's id, the id is always in ascending order.
   */
  fun addVideoClip(videoClip: GVideoClip): Int {
    // The id equals the entry count, so the first clip gets 0 and the next gets 1. Nothing here
    // removes entries, so ids are never reused.
    var curId = mVideoClipMap.size
    mVideoClipMap[curId] = InnerVideoClip(videoClip)
    return curId
  }

  /**
   * Add the audio clip to the timeline.
   *
   * @param audioClip The model of audio clip.
   * @return The former added audio clip's id, the id is always in ascending order.
   */
  fun addAudioClip(audioClip: GAudioClip): Int {
    var curId = mAudioClipMap.size
    mAudioClipMap[curId] = InnerAudioClip(audioClip)
    return curId
  }


  /**
   * Add the Sticker base model to the timeline.
   *
   * @param sticker The model of sticker.
   * @return The former added sticker's id, the id is always in ascending order.
   */
  fun addSticker(sticker: GBaseSticker): Int {
    var curId = mStickerMap.size
    mStickerMap[curId] = InnerSticker(sticker)
    return curId
  }

  /**
   * Delegates to TextStickerAsset.buildLayout with the sticker's own text style.
   */
  fun getTextLayoutView(textSticker: GTextSticker): StaticLayout {
    return TextStickerLayer.buildLayout(textSticker, textSticker.textStyle)
  }
}
