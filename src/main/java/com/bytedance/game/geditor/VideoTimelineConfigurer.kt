/*
 * Prepares the editor model for encoding. It lays the video clips end to end on an output timeline
 * in microseconds, lengthened by pause effects and shortened or lengthened by speed effects. It
 * then places audio clips and stickers against that timeline and fills in default encode settings.
 * Video clips must be configured first, because audio clips and stickers that are tied to clip
 * indices read the startShowPts and endShowPts values computed for the clips. Each step reports a
 * problem through eventHandler.sendError and returns false, and the first false stops the steps
 * after it.
 */
package com.bytedance.game.geditor

import com.bytedance.game.geditor.api.GBitrateMode
import com.bytedance.game.geditor.api.GVideoEncodeSetting
import com.bytedance.game.geditor.api.ProcessorErrorCode
import com.bytedance.game.geditor.api.effect.EffectType
import com.bytedance.game.geditor.api.effect.GBaseEffect
import com.bytedance.game.geditor.api.effect.GTimeCurveSpeedEffect
import com.bytedance.game.geditor.api.effect.GTimePauseEffect
import com.bytedance.game.geditor.api.effect.GTimeSpeedEffect
import com.bytedance.game.geditor.api.source.GAudioClip
import com.bytedance.game.geditor.api.source.visual.GImageSticker
import com.bytedance.game.geditor.api.source.visual.GTextSticker
import com.bytedance.game.geditor.extractor.GMediaExtractor
import com.bytedance.game.geditor.model.Interval
import com.bytedance.game.geditor.model.MediaInfoCache
import com.bytedance.game.geditor.model.MediaType
import com.bytedance.game.geditor.model.SineWave
import com.bytedance.game.geditor.model.Waveform
import com.bytedance.game.geditor.model.inner.InnerAudioClip
import com.bytedance.game.geditor.model.inner.InnerSticker
import com.bytedance.game.geditor.model.inner.InnerVideoClip
import com.bytedance.game.geditor.util.EditorLog
import java.io.File
import java.util.ArrayList
import java.util.LinkedList
import kotlin.math.min
import kotlin.math.roundToLong

class VideoTimelineConfigurer constructor(
    private val eventHandler: MediaEditorEngine.EventHandler,
    private val editorModel: EditorModel,
    private val mediaInfoCache: MediaInfoCache
) {

    /**
     * Output length in microseconds: the sum of the trimmed clip durations, plus all pause time,
     * plus every speed delta. Only configureVideoClips sets it.
     */
    var totalDuration: Long = 0

    /**
     * These are read from editorModel once, when the object is built. Later steps append audio
     * derived from the videos to audioClipList and replace text stickers in stickerList through
     * these references.
     */
    private val encodeSetting: GVideoEncodeSetting = editorModel.encodeSetting
    private val videoClipList: LinkedList<InnerVideoClip> = editorModel.videoClips
    private val audioClipList: LinkedList<InnerAudioClip> = editorModel.audioClips
    private val stickerList: LinkedList<InnerSticker> = editorModel.imageClips

    /**
     * The order is required: configureVideoClips computes the clip pts values and appends each
     * clip's own audio before configureAudioClips walks audioClipList. Stickers also read the clip
     * pts values.
     */
    fun validateAll(): Boolean = when {
        !configureVideoClips() -> false
        !configureAudioClips() -> false
        !configureStickers() -> false
        !normalizeEncodeSetting() -> false
        else -> true
    }

    /**
     * Skips the clip steps, so the clip pts values must already be set by an earlier
     * configureVideoClips run.
     */
    fun validateStickersAndSetting(): Boolean = when {
        !configureStickers() -> false
        !normalizeEncodeSetting() -> false
        else -> true
    }

    /**
     * When width or height is unset and outputSizeIndex points at a clip, the size is taken from
     * that clip's file, with the two sides swapped for 90 or 270 degree rotation. For example, a
     * 1920x1080 file rotated 90 degrees gives width 1080 and height 1920. The size then goes
     * through EditorLog.alignDown with 4, and the bitrate, fps and key-frame interval get
     * defaults.
     */
    private fun normalizeEncodeSetting(): Boolean {
        if ((encodeSetting.width <= 0 || encodeSetting.height <= 0)
            && encodeSetting.outputSizeIndex in 0 until videoClipList.size
        ) {
            val videoInfo = mediaInfoCache.obtainInfo(
                MediaType.VIDEO,
                videoClipList[encodeSetting.outputSizeIndex].filePath
            )
            if (null != videoInfo) {
                encodeSetting.width = videoInfo.info.width
                encodeSetting.height = videoInfo.info.height
                // Kotlin's % keeps the sign of the dividend, so 450 becomes 90 but -90 stays -90
                // and does not trigger the swap.
                videoInfo.info.rotate = videoInfo.info.rotate % 360
                if (videoInfo.info.rotate == 90
                    || videoInfo.info.rotate == 270
                )
                    // Both values are read from info, not from encodeSetting. The also block sets
                    // height to the source width, and then width takes the source height.
                    encodeSetting.width = videoInfo.info.height.also {
                        encodeSetting.height = videoInfo.info.width
                    }
            }
        }
        // This point is reached with a bad size when outputSizeIndex is out of range, the media
        // info is missing, or the caller set a negative size.
        if (encodeSetting.width > 0 && encodeSetting.height > 0) {
            encodeSetting.width = EditorLog.alignDown(encodeSetting.width, 4)
            encodeSetting.height = EditorLog.alignDown(encodeSetting.height, 4)
            if (encodeSetting.bitrate <= 0) {
                // Seven times the pixel count; for example, 1280x720 gives 6,451,200. The bitrate
                // mode is forced to VBR only when this default is used.
                encodeSetting.bitrate = encodeSetting.height * encodeSetting.width * 7
                encodeSetting.bitrateMode = GBitrateMode.VBR
            }
            // Any fps outside 1..60 falls back to 30.
            if (encodeSetting.fps <= 0 || encodeSetting.fps > 60) encodeSetting.fps = 30
            if (encodeSetting.iFrameInterval <= 0) encodeSetting.iFrameInterval = 5
            return true
        } else {
            val errorMsg =
                "mEncodeSetting.width = ${encodeSetting.width}, height = ${encodeSetting.height}!"
            eventHandler.sendError(ProcessorErrorCode.ERROR_OTHER, errorMsg)
            return false
        }
    }

    /**
     * Walks the clips in list order and keeps three running totals in microseconds: trimmed
     * durations, pause time and speed deltas. Each clip starts where the previous clip's totals
     * end. For example, a 10 s clip A with a 2 s pause places clip B at 12,000,000.
     */
    private fun configureVideoClips(): Boolean {
        var durationNoSpeedUs = 0L
        var pauseTimeUs = 0L
        var speedTimeUs = 0L
        videoClipList.forEach { innerVideoClip ->
            try {
                val info = mediaInfoCache.obtainInfo(MediaType.VIDEO, innerVideoClip.filePath)
                if (null == info) {
                    val errorMsg =
                        "videoPath: ${innerVideoClip.filePath} is invalid! ${describeFile(innerVideoClip.filePath)}"
                    eventHandler.sendError(ProcessorErrorCode.ERROR_INVALID_FILE_PATH, errorMsg)
                    return false
                }
                // These are snapshots of the earlier clips' totals, taken before this clip's own
                // effects are added below.
                innerVideoClip.beforePauseTimeUs = pauseTimeUs
                innerVideoClip.beforeTimeSpeedUs = speedTimeUs
                val durationUs = info.info.durationUs
                // Converts seconds to microseconds with rounding. Any value outside [0,
                // durationUs] resets to 0, and the result is written back in seconds.
                var trimIn =
                    (innerVideoClip.trimIn * 1000.0 * 1000.0).roundToLong()
                if (trimIn < 0 || trimIn > durationUs) trimIn = 0
                innerVideoClip.trimIn =
                    trimIn * 1.0 / 1e6
                // Truncated rather than rounded. A value that is not positive or is longer than
                // the file means the whole file, and the result is then cut to what remains after
                // trimIn. For example, a 10 s file with trimIn 4 s and duration 8 s gives 6 s.
                var duration =
                    (innerVideoClip.duration * 1000.0 * 1000.0).toLong()
                if (duration <= 0 || duration > durationUs) duration =
                    durationUs
                val timelineDuration = durationUs - trimIn
                if (timelineDuration < duration) duration = timelineDuration
                innerVideoClip.duration = duration * 1.0 / 1e6
                // The speed delta is negative when the clip plays faster than normal, so the clip
                // becomes shorter on the timeline.
                innerVideoClip.currentTimeSpeedUs =
                    applyTimeSpeed(innerVideoClip) +
                            applyTimeCurveSpeed(innerVideoClip)
                applyTimePauses(innerVideoClip)
                // The start is the sum of the earlier clips' unscaled durations, pauses and speed
                // deltas.
                innerVideoClip.startShowPts =
                    durationNoSpeedUs + innerVideoClip.beforePauseTimeUs +
                            innerVideoClip.beforeTimeSpeedUs
                // The output length is the trimmed duration plus this clip's pause time plus its
                // speed delta.
                innerVideoClip.endShowPts =
                    innerVideoClip.startShowPts +
                            (innerVideoClip.duration * 1000.0 * 1000.0).toLong() +
                            innerVideoClip.currentPauseTimeUs +
                            innerVideoClip.currentTimeSpeedUs
                // This must run after startShowPts is set, because the curve segments' time ranges
                // are offset by it.
                buildSpeedCurves(innerVideoClip)
                // Clips without speed effects contribute their own audio track
                if (!hasTimeSpeed(innerVideoClip)
                    && innerVideoClip.volume > 0F
                    && GMediaExtractor.getDurationUs(innerVideoClip.filePath) > 0L
                ) {
                    // The clip's audio covers its whole output span in seconds. startPts is set to
                    // trimIn so the sound starts at the trimmed point in the file.
                    val audio = InnerAudioClip(
                        GAudioClip(
                            innerVideoClip.filePath, innerVideoClip.startShowPts / 1e6,
                            (innerVideoClip.endShowPts - innerVideoClip.startShowPts) / 1e6,
                            innerVideoClip.volume, false
                        )
                    )
                    audio.startPts = innerVideoClip.trimIn
                    // Splitting leaves silence while the picture is paused and shifts the later
                    // audio by the pause lengths.
                    audioClipList.addAll(splitAudioAtPauses(audio, innerVideoClip.timePauseList))
                }
                innerVideoClip.fileName = File(innerVideoClip.filePath).name
                // The running totals are added only after this clip's pts values have used the
                // earlier totals.
                durationNoSpeedUs += duration
                pauseTimeUs += innerVideoClip.currentPauseTimeUs
                speedTimeUs += innerVideoClip.currentTimeSpeedUs
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
                EditorLog.error("parse mVideoClipList error: ", throwable)
                val errorMsg =
                    "configClipList mVideoClipList error: ${EditorLog.stackTraceToString(throwable)}"
                eventHandler.sendError(ProcessorErrorCode.ERROR_OTHER, errorMsg)
                return false
            }
        }
        // Equals the end pts of the last clip; it is 0 when there are no clips.
        totalDuration = durationNoSpeedUs + pauseTimeUs + speedTimeUs
        return true
    }

    /**
     * The list also holds the audio appended by configureVideoClips. A clip tied to video indices
     * spans from a percentage into its start video to a percentage into its end video. For
     * example, start video 0-10 s with percent 0.2 and end video 10-20 s with percent 0.5 give
     * playTime 2 and duration 20 - (2 + 5) = 13, so the audio ends at 15 s.
     */
    private fun configureAudioClips(): Boolean {
        audioClipList.forEach { innerAudioClip ->
            try {
                if (innerAudioClip.startVideoIndex >= 0 && innerAudioClip.endVideoIndex >= 0) {
                    // An index out of range throws IndexOutOfBoundsException, which is caught
                    // below and reported as ERROR_OTHER.
                    val startVideo = videoClipList[innerAudioClip.startVideoIndex]
                    val endVideo = videoClipList[innerAudioClip.endVideoIndex]
                    val startTime = startVideo.startShowPts * 1.0 / 1e6
                    val durationTime = (endVideo.endShowPts - startVideo.startShowPts) * 1.0 /
                            1e6
                    val startDeltaTime =
                        (startVideo.endShowPts - startVideo.startShowPts) * 1.0 / 1e6 *
                                innerAudioClip.startVideoPercent
                    val endDeltaTime =
                        (endVideo.endShowPts - endVideo.startShowPts) * 1.0 / 1e6 *
                                (1 - innerAudioClip.endVideoPercent)
                    innerAudioClip.playTime = startTime + startDeltaTime
                    innerAudioClip.duration =
                        durationTime - (startDeltaTime + endDeltaTime)
                }
                val info = mediaInfoCache.obtainInfo(MediaType.AUDIO, innerAudioClip.filePath)
                if (null == info) {
                    val errorMsg =
                        "audioFile $innerAudioClip is invalid! ${describeFile(innerAudioClip.filePath)}"
                    eventHandler.sendError(ProcessorErrorCode.ERROR_INVALID_FILE_PATH, errorMsg)
                    return false
                }
                // A negative play time is clamped to 0. A duration that is not positive falls back
                // to the full length of the audio file.
                if (innerAudioClip.playTime < 0) {
                    innerAudioClip.playTime = 0.0
                }
                if (innerAudioClip.duration <= 0.0) {
                    innerAudioClip.duration = info.info.durationUs * 1.0 / 1e6
                }
            } catch (e: Exception) {
                e.printStackTrace()
                EditorLog.error("parse mAudioClipList error:", e)
                val errorMsg =
                    "configClipList mAudioClipList error: ${EditorLog.stackTraceToString(e)}"
                eventHandler.sendError(ProcessorErrorCode.ERROR_OTHER, errorMsg)
                return false
            }
        }
        return true
    }

    /**
     * Computes each sticker's show window in microseconds. A sticker tied to clip indices uses a
     * fraction of the clip length, or absolute millisecond offsets when useTimeOffset is set. A
     * free sticker uses startTime and duration in seconds, and a duration that is not positive
     * means it shows until Long.MAX_VALUE. This step always returns true.
     */
    private fun configureStickers(): Boolean {
        // The originals are removed and the copies added only after the loop, because changing
        // stickerList inside forEach would throw ConcurrentModificationException.
        val textStickers = ArrayList<InnerSticker>()
        val multiTextStickers = ArrayList<InnerSticker>()
        stickerList.forEach { innerSticker ->
            if (innerSticker.startVideoIndex >= 0 && innerSticker.endVideoIndex >= 0) {
                val innerStartVideoClip = videoClipList[innerSticker.startVideoIndex]
                val innerEndVideoClip = videoClipList[innerSticker.endVideoIndex]
                var startTimeOffsetUs = ((innerStartVideoClip.endShowPts -
                        innerStartVideoClip.startShowPts) *
                        innerSticker.startVideoPercent).toLong()
                var endTimeOffsetUs = ((innerEndVideoClip.endShowPts -
                        innerEndVideoClip.startShowPts) *
                        innerSticker.endVideoPercent).toLong()
                if (innerSticker.useTimeOffset) {
                    startTimeOffsetUs = (innerSticker.startVideoOffsetMs * 1000.0).toLong()
                    endTimeOffsetUs = (innerSticker.endVideoOffsetMs * 1000.0).toLong()

                }
                // Negative offsets are measured back from the clip's end
                innerSticker.startShowPts = startTimeOffsetUs.let {
                    // For example, with a clip at 5,000,000..15,000,000 and an offset of
                    // -2,000,000, the sticker starts at 13,000,000.
                    if (it >= 0) innerStartVideoClip.startShowPts else innerStartVideoClip.endShowPts
                } + startTimeOffsetUs
                innerSticker.endShowPts = endTimeOffsetUs.let {
                    if (it >= 0) innerEndVideoClip.startShowPts else innerEndVideoClip.endShowPts
                } + endTimeOffsetUs
            } else {
                innerSticker.startShowPts = (innerSticker.startTime * 1000.0 * 1000.0).toLong()
                innerSticker.endShowPts = if (innerSticker.duration <= 0) Long.MAX_VALUE else
                    innerSticker.startShowPts + (innerSticker.duration * 1000.0 * 1000.0).toLong()
            }
            // Negative start times and durations are clamped to 0. A bounceRate that is not
            // positive defaults to 0.05.
            innerSticker.effectList.forEach { effect ->
                if (effect.startTime < 0) effect.startTime = 0.0
                if (effect.duration < 0) effect.duration = 0.0
                if (effect is GBaseEffect) {
                    if (effect.bounceRate <= 0.0) effect.bounceRate = 0.05
                }
            }
            if (innerSticker.sticker is GTextSticker) {
                val textSticker = innerSticker.sticker as GTextSticker
                // A multi-text sticker is replaced by one sticker per text, splitting its time span evenly
                if (textSticker.textList.size > 0) {
                    textStickers.add(innerSticker)
                    // Each text gets an equal share of the span. For example, 9,000,000 µs with 3
                    // texts gives text i the range start + 3,000,000·i up to start +
                    // 3,000,000·(i+1).
                    val duration =
                        (innerSticker.endShowPts - innerSticker.startShowPts) * 1.0f / textSticker.textList.size
                    for (i in 0 until textSticker.textList.size) {
                        // One copy per text: the split stickers must not share one sticker.
                        val multiTextSticker = GTextSticker.from(textSticker)
                        multiTextSticker.text = textSticker.textList[i]
                        // textOffsetList needs at least as many entries as textList. Otherwise
                        // this throws, and nothing in this method catches it.
                        multiTextSticker.offsetX = textSticker.textOffsetList[i].x
                        multiTextSticker.offsetY = textSticker.textOffsetList[i].y
                        val multiInnerSticker = InnerSticker(multiTextSticker)
                        multiInnerSticker.startShowPts =
                            (innerSticker.startShowPts + i * duration).toLong()
                        multiInnerSticker.endShowPts =
                            (innerSticker.startShowPts + (i + 1) * duration).toLong()
                        multiTextStickers.add(multiInnerSticker)
                    }
                }
            } else if (innerSticker.sticker is GImageSticker) {
                val gImageSticker = innerSticker.sticker as GImageSticker
                // An alpha outside [0, 1] resets to fully opaque.
                if (gImageSticker.alpha < 0 || gImageSticker.alpha > 1) {
                    gImageSticker.alpha = 1f
                }
            }
        }
        // Removes the originals that were split; stickers with an empty textList stay in the list
        // unchanged.
        stickerList.removeAll(textStickers)
        stickerList.addAll(multiTextStickers)
        return true
    }

    /**
     * True when any TIME_SPEED or TIME_CURVE_SPEED effect is present. Such clips get no audio of
     * their own.
     */
    private fun hasTimeSpeed(it: InnerVideoClip): Boolean {
        it.effectList.forEach {
            if (it.effectType == EffectType.TIME_SPEED ||
                it.effectType == EffectType.TIME_CURVE_SPEED
            ) {
                return true
            }
        }
        return false
    }

    /**
     * Keeps the TIME_SPEED effects that start before the clip ends, sorted by start, then clamps
     * them and rejects overlaps. It returns the sum of (duration / scale - duration) in
     * microseconds. For example, 4 s at scale 2 gives -2,000,000, and at scale 0.5 gives
     * +4,000,000.
     */
    private fun applyTimeSpeed(innerVideoClip: InnerVideoClip): Long {
        innerVideoClip.timeSpeedList = innerVideoClip.effectList.filter { effect ->
            effect.effectType == EffectType.TIME_SPEED
                    && effect.startTime < innerVideoClip.duration
        }.let { effects ->
            return@let effects.sortedWith(EffectStartComparator())
        }.map { effect ->
            effect as GTimeSpeedEffect
        }
        innerVideoClip.timeSpeedList.forEach {
            if (it.speedScale <= 0)
                it.speedScale = 1.0
            if (it.startTime < 0) it.startTime = 0.0
            // A span past the clip end is cut at the end. A negative duration means the effect
            // runs to the end of the clip.
            if (it.startTime + it.duration > innerVideoClip.duration ||
                it.startTime < innerVideoClip.duration && it.duration < 0
            )
                it.duration = innerVideoClip.duration - it.startTime

            // Pairwise check: ranges that only touch, where one ends exactly as the next starts,
            // pass. Equal starts fail only when both durations are positive.
            innerVideoClip.timeSpeedList.forEach { its ->
                if (its != it) {
                    val itEndTime = it.startTime + it.duration
                    if (it.startTime > its.startTime && it.startTime < its.startTime + its.duration ||
                        itEndTime < (its.startTime + its.duration) && itEndTime > its.startTime ||
                        it.startTime == its.startTime && it.duration > 0 && its.duration > 0
                    ) {
                        throw IllegalArgumentException("GTimeSpeedEffect can't overlap in time! ${innerVideoClip.timeSpeedList}")
                    }
                }
            }

        }
        var result: Long = 0
        innerVideoClip.timeSpeedList.forEach {
            result +=
                ((it.duration / it.speedScale - it.duration) * 1000.0 * 1000.0).toLong()
        }
        return result
    }

    /**
     * Uses only the first TIME_CURVE_SPEED effect. Anchor times start as fractions of the clip,
     * and anchors with speed 1.0 are added at 0 and 1 when missing. The list is then replaced by
     * anchors in output seconds, so afterwards it no longer holds fractions. The return value is
     * the output length minus the source length, in microseconds.
     */
    private fun applyTimeCurveSpeed(innerVideoClip: InnerVideoClip): Long {
        val curveSpeedEffects = ArrayList<GTimeCurveSpeedEffect>().run {
            innerVideoClip.effectList.forEach { effect ->
                if (effect.effectType == EffectType.TIME_CURVE_SPEED) {
                    this.add(effect as GTimeCurveSpeedEffect)
                }
            }
            this
        }
        if (curveSpeedEffects.isEmpty()) return 0
        val curveSpeedEffect = curveSpeedEffects[0]
        curveSpeedEffect.speedAnchorList.sortWith(AnchorTimeComparator())
        if (curveSpeedEffect.speedAnchorList.first().time != 0.0) {
            val startAnchor = GTimeCurveSpeedEffect.GTimeSpeedAnchor(0.0, 1.0)
            curveSpeedEffect.speedAnchorList.add(0, startAnchor)
        }
        if (curveSpeedEffect.speedAnchorList.last().time != 1.0) {
            val endAnchor = GTimeCurveSpeedEffect.GTimeSpeedAnchor(1.0, 1.0)
            curveSpeedEffect.speedAnchorList.add(endAnchor)
        }
        // Anchor times are relative to the clip; scale them to seconds
        curveSpeedEffect.speedAnchorList.forEachIndexed { index, anchor ->
            if (anchor.speed <= 0) throw IllegalArgumentException("GTimeSpeedAnchor.speed must be greater than 0 ! $anchor")
            // For example, an anchor at 0.5 on an 8 s clip becomes 4 s. Times must rise strictly,
            // so a duplicate time or any time above 1, which sorts before the appended 1.0 anchor,
            // throws.
            curveSpeedEffect.speedAnchorList[index].time *= innerVideoClip.duration
            if (index > 0 && curveSpeedEffect.speedAnchorList[index].time <= curveSpeedEffect.speedAnchorList[index - 1].time)
                throw IllegalArgumentException("GTimeSpeedAnchor.time must be in [0,1]! $anchor")
        }
        val basicAnchors: MutableList<GTimeCurveSpeedEffect.GTimeSpeedAnchor> =
            curveSpeedEffect.speedAnchorList
        val anchors: MutableList<GTimeCurveSpeedEffect.GTimeSpeedAnchor> =
            arrayListOf<GTimeCurveSpeedEffect.GTimeSpeedAnchor>().apply {
                this.add(basicAnchors.first())
            }

        // Map each anchor onto the output timeline, assuming linear speed change between anchors
        for (i in 1 until basicAnchors.size) {
            val anchor0: GTimeCurveSpeedEffect.GTimeSpeedAnchor = anchors[i - 1]
            val anchor1: GTimeCurveSpeedEffect.GTimeSpeedAnchor = basicAnchors[i - 1]
            val anchor2: GTimeCurveSpeedEffect.GTimeSpeedAnchor = basicAnchors[i]
            val anchor: GTimeCurveSpeedEffect.GTimeSpeedAnchor = GTimeCurveSpeedEffect
                .GTimeSpeedAnchor(0.0, anchor2.speed).apply {
                    time = anchor0.time + 2 * (anchor2.time - anchor1.time) / (anchor2.speed + anchor1.speed)
                }
            anchors.add(anchor)
        }
        curveSpeedEffect.speedAnchorList = anchors
        // Continuing the example, a 4 s clip that ends at 2 s of output gives -2,000,000.
        val duration: Double =
            (curveSpeedEffect.speedAnchorList.last().time - innerVideoClip.duration) * 1000.0 * 1000.0
        // Stored so that buildSpeedCurves can read it; clips without a curve effect keep whatever
        // value they already had.
        innerVideoClip.curveSpeedEffect = curveSpeedEffect
        return duration.toLong()
    }

    // Builds one integrated sine segment per pair of neighbouring speed anchors
    private fun buildSpeedCurves(innerVideoClip: InnerVideoClip) {
        innerVideoClip.curveSpeedEffect?.let { effect ->

            val effects = ArrayList<Waveform>()
            for (index in 1 until effect.speedAnchorList.size) {
                val anchor0 = effect.speedAnchorList[index - 1]
                val anchor1 = effect.speedAnchorList[index]
                // Output anchor times rise strictly, because each step adds 2d / (s1 + s2) with d
                // > 0 and positive speeds, so freq never divides by zero.
                val direction = when {
                    anchor1.speed > anchor0.speed -> -1
                    anchor1.speed < anchor0.speed -> 1
                    else -> 0
                }
                // The amplitude is half the speed gap and is never negative, and vertical is the
                // midpoint of the two speeds. The phase makes freq·t + phase equal direction·π/2
                // at anchor0 and that plus π at anchor1. The time range is absolute pts in
                // microseconds, while freq and phase use the clip-relative seconds.
                val amplitude = direction * (anchor0.speed - anchor1.speed) / 2.0
                val freq = Math.PI / (anchor1.time - anchor0.time)
                val phase = direction * Math.PI / 2 - anchor0.time * freq
                val vertical = amplitude + min(anchor1.speed, anchor0.speed)
                val timeRange = Interval(
                    innerVideoClip.startShowPts + anchor0.time * 1000.0 * 1000.0,
                    innerVideoClip.startShowPts + anchor1.time * 1000.0 * 1000.0
                )
                val origin =
                    SineWave(amplitude, freq, phase, 0.0, vertical, timeRange)
                val time0 = anchor0.time
                // Each integrated segment starts from the previous segment's value at its start
                // time; the first one starts at 0.
                val offset = if (1 == index) 0.0 else effects[effects.size - 1].evaluate(time0)
                effects.add(origin.integrate(time0, offset))
            }
            innerVideoClip.effects = effects
        }
    }

    /**
     * Keeps the pauses with positive duration, sorted by start. Clamping negative starts to 0
     * after sorting keeps the order, because those pauses were already the earliest. The durations
     * are added onto currentPauseTimeUs.
     */
    private fun applyTimePauses(innerVideoClip: InnerVideoClip) {
        innerVideoClip.timePauseList = innerVideoClip.effectList.filter { effect ->
            effect.effectType == EffectType.TIME_PAUSE && effect.duration > 0
        }.sortedWith(PauseStartComparator()).map { effect -> effect as GTimePauseEffect }
        innerVideoClip.timePauseList.forEach { if (it.startTime < 0) it.startTime = 0.0 }
        innerVideoClip.timePauseList.forEach {
            innerVideoClip.currentPauseTimeUs += (it.duration * 1000.0 * 1000.0).toLong()
        }
    }

    // Splits the audio into segments around each pause, delaying later segments by the pauses before them
    private fun splitAudioAtPauses(
        origin: InnerAudioClip,
        pauses: List<GTimePauseEffect>
    ): List<InnerAudioClip> {
        // Worked example: origin playTime 10, startPts 2, duration 8, and one pause at 3 s for 2
        // s. This gives audio 10-13 from source 2, then silence, then 15-18 from source 5.
        if (pauses.isEmpty()) return mutableListOf(origin)
        val result: ArrayList<InnerAudioClip> = arrayListOf()
        var lastPause: GTimePauseEffect? = null
        var totalPauseDuration = 0.0
        pauses.forEach {
            val clip: InnerAudioClip = InnerAudioClip(origin)
            // lastPause is a var captured by the lambda, so Kotlin cannot smart-cast it, hence the
            // !!. The first segment runs from the origin start up to the first pause.
            if (lastPause == null) {
                clip.duration = it.startTime
                clip.startPts = origin.startPts
            } else {
                totalPauseDuration += lastPause!!.duration
                // A middle segment is delayed by all pause durations up to and including the
                // previous pause, and runs until the next pause starts.
                clip.playTime = origin.playTime + lastPause!!.startTime + totalPauseDuration
                clip.startPts = origin.startPts + lastPause!!.startTime
                clip.duration = it.startTime - lastPause!!.startTime
            }
            // An empty segment would later fall back to the full file length.
            if (clip.duration > 0) result.add(clip)
            lastPause = it
        }
        val clip: InnerAudioClip = InnerAudioClip(origin)
        // pauses is not empty at this point, so lastPause is always set. The tail runs from after
        // the last pause to the origin's end.
        if (lastPause != null) {
            totalPauseDuration += lastPause!!.duration
            clip.playTime = origin.playTime + lastPause!!.startTime + totalPauseDuration
            clip.startPts = origin.startPts + lastPause!!.startTime
            clip.duration = origin.playTime + origin.duration - clip.playTime
        }
        result.add(clip)
        return result
    }

    /**
     * Builds a diagnostic string for error messages. Any exception from the file checks becomes
     * the message text instead of propagating.
     */
    private fun describeFile(filePath: String): String {
        return try {
            File(filePath).let { "checkFile exists = ${it.exists()}, length = ${it.length()}" }
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            "checkFile error: " + throwable.message
        }
    }
}
