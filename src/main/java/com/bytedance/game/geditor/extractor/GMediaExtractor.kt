/*
 * Reads encoded samples of one audio or video track from a media file through Android's
 * MediaExtractor, limited to a clip window that starts at startTimeUs. isEndOfStream must run
 * first: it opens the file, selects the first track whose MIME type starts with the requested
 * type, and fills in the format, display size, frame duration and clip end. seekTo then positions
 * the reader relative to the clip start. writeSample copies one sample per call into the caller's
 * buffer until the clip end or the track's last sample is passed. seekTo, writeSample and release
 * are synchronized on the instance, and release frees the extractor once.
 */
package com.bytedance.game.geditor.extractor

import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import com.bytedance.game.geditor.config.GMediaEditorConfig
import com.bytedance.game.geditor.model.MediaStream
import com.bytedance.game.geditor.model.MediaType
import com.bytedance.game.geditor.model.RawMediaData
import com.bytedance.game.geditor.util.EditorLog
import java.io.File

class GMediaExtractor(private val mediaPath: String, private val type: MediaType, override val startTimeUs: Long = 0L, override var endTimeUs: Long = -1L) : MediaStream {

    companion object {
        private const val TAG: String = "GMediaExtractor"
        /**
         * Opens the file's audio track and returns its container duration in microseconds. It
         * returns 0 when there is no audio track or when any step throws, such as a format without
         * KEY_DURATION, and it releases the extractor on both paths.
         */
        fun getDurationUs(filePath: String): Long {
            var durationUS = 0L
            var extractor: GMediaExtractor? = null
            try {
                extractor = GMediaExtractor(filePath, MediaType.AUDIO)
                if (extractor.isEndOfStream()) {
                    durationUS = extractor.rawFormat.getLong(MediaFormat.KEY_DURATION)
                }
                extractor.release()
            } catch (e: Throwable) {
                e.printStackTrace()
                extractor?.release()
            }
            return durationUS
        }
    }

    private var selectedTrackIndex: Int = -1
    private lateinit var extractor: MediaExtractor
    private var ready: Boolean = false
    private var released: Boolean = false
    override var trackIndex: Int = 0
        private set
    override var indexCount: Int = 0
        private set
    /**
     * Absolute end of the clip in the file's timeline, startTimeUs plus endTimeUs; writeSample
     * stops once currentSampleUs passes it.
     */
    private var clipEndUs: Long = 0L
    private var currentSampleUs: Long = 0L
    /**
     * Defaults to 33_333 µs (30 fps); a video track with a positive KEY_FRAME_RATE replaces it,
     * e.g. 25 fps gives 40_000.
     */
    override var frameDurationUs: Long = 1_000_000L / 30
        private set
    private var fileName: String = ""
    override val mimeType: String get() = fileName
    /**
     * endTimeUs acts as the clip length here; isEndOfStream fills it from the track duration when
     * it was left at -1.
     */
    override val durationUs: Long get() = endTimeUs
    override val format: MediaFormat get() = rawFormat
    lateinit var rawFormat: MediaFormat
        private set

    @Synchronized
    override fun seekTo(timeUs: Long) {
        // timeUs is relative to the clip, e.g. timeUs 1_000_000 with startTimeUs 2_000_000 seeks
        // to 3_000_000; SEEK_TO_PREVIOUS_SYNC lands on the sync sample at or before that, so
        // currentSampleUs can be earlier than requested.
        val seekUs = startTimeUs + timeUs
        extractor.seekTo(seekUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
        currentSampleUs = extractor.sampleTime
        EditorLog.debug("GMediaExtractor call seek() with: timeUs = $timeUs, mTrimInUs = $startTimeUs, mCurrentSampleUs = $currentSampleUs, mClipEndUs = $clipEndUs")
        ready = true
    }

    override fun isEndOfStream(): Boolean {
        extractor = MediaExtractor()
        extractor.setDataSource(mediaPath)
        fileName = File(mediaPath).name
        for (eachIndex in 0 until extractor.trackCount) {
            val format = extractor.getTrackFormat(eachIndex)
            val mimeType = format.getString(MediaFormat.KEY_MIME) ?: ""
            // Tracks are matched by MIME prefix: the first track whose MIME type starts with this
            // word is selected, and the method returns on it without looking further.
            val playerType = if (type == MediaType.AUDIO) "audio" else "video"
            if (mimeType.startsWith(playerType)) {
                selectedTrackIndex = eachIndex
                rawFormat = format
                extractor.selectTrack(selectedTrackIndex)
                EditorLog.debug("GMediaExtractor MediaPath: $mediaPath, Selected Tracker: $format, mTrimInUs = $startTimeUs, mTrimDurationUs = $endTimeUs")
                if (playerType == "video") {
                    val result = MediaMetadataRetriever()
                    var rotation = 0
                    // The retriever is released in finally even if setDataSource throws; that
                    // exception still propagates out of isEndOfStream.
                    val r = try {
                        result.setDataSource(mediaPath)
                        result.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)
                    } finally {
                        result.release()
                    }
                    if (r != null) {
                        try {
                            rotation = Integer.valueOf(r)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    rotation %= 360
                    // Width and height are swapped for rotated video
                    if (rotation == 90 || rotation == 270) {
                        // trackIndex holds the displayed width and indexCount the displayed
                        // height, so for 90 or 270 they take the track's height and width.
                        trackIndex = format.getInteger(MediaFormat.KEY_HEIGHT)
                        indexCount = format.getInteger(MediaFormat.KEY_WIDTH)
                    } else {
                        trackIndex = format.getInteger(MediaFormat.KEY_WIDTH)
                        indexCount = format.getInteger(MediaFormat.KEY_HEIGHT)
                    }
                    if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                        val fps = format.getInteger(MediaFormat.KEY_FRAME_RATE)
                        if (fps > 0) {
                            frameDurationUs = (1_000_000.0 / fps).toLong()
                        }
                    }
                }

                // A caller-given endTimeUs is kept; only the -1 default is replaced, and only by a
                // positive track duration.
                if (endTimeUs == -1L && format.containsKey(MediaFormat.KEY_DURATION)) {
                    val trackDurationUs = format.getLong(MediaFormat.KEY_DURATION)
                    if (trackDurationUs > 0L) endTimeUs = trackDurationUs
                }
                // e.g. startTimeUs 2_000_000 and endTimeUs 5_000_000 give clipEndUs 7_000_000.
                clipEndUs = startTimeUs + endTimeUs
                ready = true
                return true
            }
        }
        return false
    }

    @Synchronized
    override fun writeSample(rawMediaData: RawMediaData): Boolean {
        if (GMediaEditorConfig.FRAME_DEBUG) {
            EditorLog.debug("GMediaExtractor readPacket() called with: type = $type, isReleased = $released")
        }
        // This tests the time of the last sample read, so after release, past clipEndUs or after
        // the track end the call returns false and clears ready, which also makes isPlaying false.
        if (released || currentSampleUs > clipEndUs) {
            ready = false
            return false
        }
        // The buffer must be non-null; the sample is written from offset 0.
        val buffer = rawMediaData.buffer!!
        val sampleSize = extractor.readSampleData(buffer, 0)
        // A size of 0 or less returns false but leaves ready unchanged.
        if (sampleSize > 0) {
            rawMediaData.bufferInfo.size = sampleSize
            rawMediaData.bufferInfo.flags = extractor.sampleFlags
            rawMediaData.bufferInfo.offset = 0
            rawMediaData.bufferInfo.presentationTimeUs = extractor.sampleTime
            currentSampleUs = rawMediaData.bufferInfo.presentationTimeUs
            // No more samples: mark the clip as finished
            if (!extractor.advance()) {
                // Pushes currentSampleUs past clipEndUs so the next call takes the early false
                // return.
                currentSampleUs = clipEndUs + 1
            }
            return true
        }
        return false
    }

    override fun isPlaying(): Boolean {
        return !released && ready
    }

    @Synchronized
    override fun release() {
        EditorLog.debug("GMediaExtractor release() called with: type = $type, isReleased = $released")
        // The released flag makes repeated calls no-ops; an error from the extractor, including
        // one never opened by isEndOfStream, is only printed.
        if (!released) {
            try {
                extractor.release()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            released = true
        }
    }
}
