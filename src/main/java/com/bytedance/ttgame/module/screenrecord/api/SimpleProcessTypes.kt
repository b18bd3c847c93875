package com.bytedance.ttgame.module.screenrecord.api

import com.bytedance.game.geditor.api.GScaleType
import com.bytedance.ttgame.base.GSDKError
import java.io.Serializable

/** Kinds of animation a sticker or text can carry. */
enum class SimpleEffectType { FADE_IN, FADE_OUT, SCALE, ROTATION, TRANSLATION }

/** Kinds of input file assetInfoForType can describe. */
enum class SimpleAssetType { VIDEO, AUDIO, IMAGE }

/** Output folders clearOutputDir can empty. */
enum class SimpleOutputDirType { VIDEO_RESULT }

/** What assetInfoForType found out about a file; duration in seconds, 0 when unknown. */
data class SimpleAssetInfo(
    val type: SimpleAssetType,
    val filePath: String,
    val duration: Float = 0f,
    val width: Int = 0,
    val height: Int = 0
) : Serializable

/** One input video of a light process: a trimmed part (seconds) of filePath at a volume (0..1). */
open class SimpleVideoInfo(
    filePath: String? = "",
    var trimStartTime: Float = 0f,
    var trimDuration: Float = -1f,
    var volume: Float = 1f,
    var scaleType: GScaleType = GScaleType.TYPE_CENTER_INSIDE,
    var effectList: List<ISimpleAnimation> = emptyList()
) : Serializable {
    var filePath: String = filePath ?: ""
}

/**
 * A music track laid under the videos from startVideoIndex to endVideoIndex (both included); it
 * loops when isLoop is set.
 */
open class SimpleBGMInfo(
    var filePath: String? = "",
    var startVideoIndex: Int = 0,
    var endVideoIndex: Int = 0,
    var isLoop: Boolean = false,
    var volume: Float = 1f,
    var trimStartTime: Float = 0f,
    var trimDuration: Float = -1f
) : Serializable

/**
 * The output of a light process. A non-positive width or height takes the size of the input
 * video at outputSizeIndex; bitrate 0 keeps the editor's default.
 */
open class SimpleOutputInfo(
    var width: Int = 0,
    var height: Int = 0,
    var outputSizeIndex: Int = 0,
    var bitrate: Int = 0,
    var fps: Int = 30
) : Serializable

/** A picture sticker (times in seconds; a non-positive duration lasts to the end). */
open class SampleStickerInfo(
    var filePath: String = "",
    var width: Int = 0,
    var height: Int = 0,
    override var angle: Float = 0f,
    override var offsetX: Int = 0,
    override var offsetY: Int = 0,
    override var startTime: Float = 0f,
    override var duration: Float = 0f,
    override var effectList: List<ISimpleAnimation> = emptyList()
) : ISimpleStickerInfo

/** A text sticker (times in seconds; a non-positive duration lasts to the end). */
open class SimpleTextInfo(
    var text: String = "",
    var fontSize: Float = 24f,
    var color: Int = -1,
    var fontPath: String? = null,
    override var angle: Float = 0f,
    override var offsetX: Int = 0,
    override var offsetY: Int = 0,
    override var startTime: Float = 0f,
    override var duration: Float = 0f,
    override var effectList: List<ISimpleAnimation> = emptyList()
) : ISimpleStickerInfo

/** Everything a light process joins: videos in order, music, stickers/texts and the output. */
class LightProcessInfo : Serializable {
    var videoInfoList: MutableList<SimpleVideoInfo> = ArrayList()
    var bgmInfoList: MutableList<SimpleBGMInfo> = ArrayList()
    var stickerInfoList: MutableList<ISimpleStickerInfo> = ArrayList()
    var outputInfo: SimpleOutputInfo = SimpleOutputInfo()
}

class SampleCutResult(val gsdkError: GSDKError, val resultPath: String)

class SampleClipResult(val gsdkError: GSDKError, val clipList: MutableList<String>)

class SimpleProcessResult(val gsdkError: GSDKError, val resultPath: String)

class SampleStickerResult(val gsdkError: GSDKError, val resultPath: String)

interface SampleCutResultCallback {
    fun onProgress(progress: Float)
    fun onResult(result: SampleCutResult)
}

interface SampleClipResultCallback {
    fun onProgress(progress: Float)
    fun onResult(result: SampleClipResult)
}

interface SampleAddStickerCallback {
    fun onProgress(progress: Float)
    fun onResult(result: SampleStickerResult)
}

interface SimpleProcessCallback {
    fun onProgress(progress: Float)
    fun onResult(result: SimpleProcessResult)
}
