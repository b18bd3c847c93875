/*
 * Turns the public light-process inputs into media editor clips, audio clips and stickers, and
 * runs one encode per task. lightProcess builds a fresh GMediaEditor and feeds it the transform
 * results. It also fills a missing output size from a source video, registers the editor in
 * editors under the task id and starts processing. The success and error callbacks drop that
 * entry, and cancelMediaEditor removes and cancels it. Video and music times reach the editor in
 * seconds, while getVideoInfo reports milliseconds.
 */
package com.bytedance.ttgame.module.screenrecord.process.simple

import android.content.Context
import android.graphics.BitmapFactory
import com.bytedance.game.geditor.api.GMediaEditor
import com.bytedance.game.geditor.api.GVideoEncodeSetting
import com.bytedance.game.geditor.api.source.GAudioClip
import com.bytedance.game.geditor.api.source.visual.GBaseSticker
import com.bytedance.game.geditor.api.source.visual.GImageSticker
import com.bytedance.game.geditor.api.source.visual.GTextSticker
import com.bytedance.game.geditor.api.source.visual.GVideoClip
import com.bytedance.game.gffmpeg.FFmpegCmd
import com.bytedance.ttgame.module.screenrecord.VEVideoInfo
import com.bytedance.ttgame.module.screenrecord.api.ISimpleStickerInfo
import com.bytedance.ttgame.module.screenrecord.api.SampleStickerInfo
import com.bytedance.ttgame.module.screenrecord.api.SimpleAssetInfo
import com.bytedance.ttgame.module.screenrecord.api.SimpleAssetType
import com.bytedance.ttgame.module.screenrecord.api.SimpleBGMInfo
import com.bytedance.ttgame.module.screenrecord.api.SimpleOutputInfo
import com.bytedance.ttgame.module.screenrecord.api.SimpleTextInfo
import com.bytedance.ttgame.module.screenrecord.api.SimpleVideoInfo
import com.bytedance.ttgame.module.screenrecord.process.IVECompileListener
import java.util.concurrent.ConcurrentHashMap

/**
 * Runs light processing (videos joined in order, music, stickers and texts) on the media editor
 * (GMediaEditor) in the worker process, one editor per task id.
 */
object MediaEditorWorker {
    /**
     * 4 * 1024 * 1024 = 4194304, used by transformOutputInfo when the output gives no positive
     * bitrate.
     */
    private const val DEFAULT_BITRATE = 4 * 1024 * 1024
    /**
     * Running editors keyed by task id; a second lightProcess with the same id replaces the
     * earlier entry.
     */
    private val editors = ConcurrentHashMap<String, GMediaEditor>()

    /** Duration (ms), width and height (as displayed) of a media file, or null when unreadable. */
    fun getVideoInfo(path: String): VEVideoInfo? {
        if (path.isEmpty()) return null
        val info = FFmpegCmd.parseMediaInfo(path, 1) ?: return null
        // Rotation is taken modulo 360, e.g. 450 becomes 90, so a 1920x1080 stream with it reports
        // width 1080 and height 1920.
        val rotation = info.rotate % 360
        val swap = rotation == 90 || rotation == 270
        // durationUs / 1000 gives milliseconds, e.g. 12345678 us becomes 12345 ms.
        return VEVideoInfo(
            (info.durationUs / 1000).toInt(),
            if (swap) info.height else info.width,
            if (swap) info.width else info.height
        )
    }

    /** What kind of asset filePath is, with its duration (s) and size. */
    fun assetInfoForType(type: SimpleAssetType, filePath: String): SimpleAssetInfo {
        if (type == SimpleAssetType.IMAGE) {
            // inJustDecodeBounds reads only the header; on a decode failure outWidth and outHeight
            // are -1, which maxOf turns into 0. Images always get duration 0.
            val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(filePath, options)
            return SimpleAssetInfo(type, filePath, 0f, maxOf(options.outWidth, 0), maxOf(options.outHeight, 0))
        }
        val info = getVideoInfo(filePath)
        // Milliseconds become seconds, e.g. 10500 ms gives 10.5; an unreadable file gives 0
        // seconds and 0x0.
        return SimpleAssetInfo(type, filePath, (info?.duration ?: 0) / 1000f, info?.width ?: 0, info?.height ?: 0)
    }

    /** The videos as editor clips, in order; a non-positive trimDuration runs to the file's end. */
    fun transformVideo(videos: List<SimpleVideoInfo>): List<GVideoClip> = videos.map {
        val total = (getVideoInfo(it.filePath)?.duration ?: 0) / 1000.0
        val trimIn = it.trimStartTime.toDouble().coerceAtLeast(0.0)
        // Example: a 10.5 s file trimmed from 3 with no positive trimDuration gives a 7.5 s clip;
        // a trim start past the end gives 0 instead of a negative length.
        val duration = if (it.trimDuration > 0) it.trimDuration.toDouble() else (total - trimIn).coerceAtLeast(0.0)
        GVideoClip(it.filePath, trimIn, duration, it.volume, it.scaleType)
    }

    /**
     * The music tracks as editor audio clips laid from the start of video startVideoIndex to the
     * end of video endVideoIndex (indices clamped into 0 until videoCount).
     */
    fun transformBGM(videoCount: Int, bgms: List<SimpleBGMInfo>, videos: List<SimpleVideoInfo> = emptyList()): List<GAudioClip> {
        // Prefix sums in seconds: starts[i] is where video i begins on the joined timeline and
        // starts[videoCount] is the total. Durations 4, 6 and 5 give 0, 4, 10, 15.
        val starts = DoubleArray(videoCount + 1)
        for (i in 0 until videoCount) {
            // A video missing from the list (list shorter than videoCount) counts as 0 s.
            val v = videos.getOrNull(i)
            val d = if (v == null) 0.0 else if (v.trimDuration > 0) v.trimDuration.toDouble()
            else ((getVideoInfo(v.filePath)?.duration ?: 0) / 1000.0 - v.trimStartTime).coerceAtLeast(0.0)
            starts[i + 1] = starts[i] + d
        }
        return bgms.map {
            // With videoCount 3, indices -2 and 9 become 0 and 2; last is kept at least first, so
            // the span is never negative.
            val first = it.startVideoIndex.coerceIn(0, maxOf(videoCount - 1, 0))
            val last = it.endVideoIndex.coerceIn(first, maxOf(videoCount - 1, 0))
            // With no videos starts has one slot, so this guard avoids reading starts[1]. Example:
            // for starts 0, 4, 10, 15 and indices 1 to 2, the clip starts at 4 and spans 11.
            val span = if (videoCount == 0) 0.0 else starts[last + 1] - starts[first]
            GAudioClip(it.filePath ?: "", starts[first], span, it.volume, it.isLoop)
        }
    }

    /** Stickers and texts as editor stickers; a non-positive duration lasts to the end. */
    fun transformSticker(stickers: List<ISimpleStickerInfo>): List<GBaseSticker> = stickers.mapNotNull {
        // Only image stickers and texts map to editor stickers; any other ISimpleStickerInfo is
        // dropped from the result.
        val sticker: GBaseSticker = when (it) {
            is SampleStickerInfo -> GImageSticker(it.startTime.toDouble(), it.duration.toDouble(), it.filePath)
            is SimpleTextInfo -> GTextSticker(it.startTime.toDouble(), it.duration.toDouble(), it.text).apply {
                textSize = it.fontSize
                // %08X prints the Int as eight unsigned hex digits, e.g. -16777216 gives
                // #FF000000.
                textColor = String.format("#%08X", it.color)
                // Without a fontPath the text sticker keeps whatever font it already has.
                it.fontPath?.let { path -> fontPath = path }
            }
            else -> return@mapNotNull null
        }
        sticker.offsetX = it.offsetX
        sticker.offsetY = it.offsetY
        sticker.angle = it.angle
        sticker
    }

    fun transformOutputInfo(output: SimpleOutputInfo): GVideoEncodeSetting =
        GVideoEncodeSetting(output.width, output.height, if (output.bitrate > 0) output.bitrate else DEFAULT_BITRATE, output.fps).apply {
            outputSizeIndex = output.outputSizeIndex
        }

    /** Makes outPath from the inputs on the media editor and reports to listener. */
    fun lightProcess(
        videos: List<SimpleVideoInfo>,
        bgms: List<SimpleBGMInfo>,
        stickers: List<ISimpleStickerInfo>,
        output: SimpleOutputInfo,
        outPath: String,
        context: Context,
        taskId: String,
        listener: IVECompileListener
    ) {
        val editor = GMediaEditor(context)
        // Any exception while building inputs reports -1 and returns before the editor is
        // registered or started.
        try {
            transformVideo(videos).forEach { editor.addVideoClip(it) }
            transformBGM(videos.size, bgms, videos).forEach { editor.addAudioClip(it) }
            transformSticker(stickers).forEach { editor.addSticker(it) }
            // A missing width or height is filled from the video at outputSizeIndex, which changes
            // the caller's output object; a bad index or an unreadable file leaves it as it was.
            if (output.width <= 0 || output.height <= 0) {
                videos.getOrNull(output.outputSizeIndex)?.let { getVideoInfo(it.filePath) }?.let {
                    output.width = it.width
                    output.height = it.height
                }
            }
        } catch (e: Throwable) {
            listener.onCompileFinished(-1, "light process input error: ${e.message}")
            return
        }
        // Registered before processing starts so cancelMediaEditor can reach a task that is still
        // running.
        editors[taskId] = editor
        editor.setCallback(object : GMediaEditor.VideoProcessorCallback {
            override fun onProgress(p: Float) {
                listener.onProgress(p)
            }

            override fun onSuccess() {
                editors.remove(taskId)
                listener.onCompileFinished(0, outPath)
            }

            override fun onError(code: Int, msg: String) {
                editors.remove(taskId)
                // Code 0 is mapped to -1 so an error never reads as success to the listener.
                listener.onCompileFinished(if (code == 0) -1 else code, msg)
            }
        })
        // Reads output only now, after any size filling above.
        editor.process(outPath, transformOutputInfo(output))
    }

    /** Stops the task's editor run, then calls onCancelled. */
    fun cancelMediaEditor(taskId: String, onCancelled: () -> Unit) {
        // An unknown or finished id cancels nothing, yet onCancelled still runs.
        editors.remove(taskId)?.cancel()
        onCancelled()
    }
}
