/*
 * Wraps one MP4 output shared by several encoders. addTrack opens the file lazily and records each
 * track's type. ensureStarted starts the muxer once isReady says enough tracks exist, a rule that
 * subclasses narrow. writeSampleData forwards samples only between start and stop, and keeps each
 * track's first and last timestamps and byte totals. stop finishes and releases the file once.
 * Every state change runs under the object's lock, so encoders on different threads can share it.
 */
package com.bytedance.gamerecord.ulien.common;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.bytedance.gamerecord.ulien.utils.Logger;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * An MP4 file over {@link MediaMuxer}, shared by the encoders of one recording. The file is opened
 * with the first track and started once {@link #isReady()}; samples written before that are
 * dropped.
 */
public class MediaMuxerWrapper implements AvMuxer {
    private static final String TAG = "MediaMuxerWrapper";

    /** Creates the muxer for an output path. */
    public interface MuxerFactory {
        MediaMuxerWrapper create(String path) throws IOException;
    }

    /** What was written to one track. */
    public static class MediaTrackInfo {
        private final String type;
        /**
         * -1 means no sample has been written yet; writeSampleData sets it from the first sample.
         */
        private long firstPtsUs = -1;
        private long lastPtsUs = -1;
        private long writeDataSize;

        MediaTrackInfo(MediaFormat format) {
            String mime = format.getString(MediaFormat.KEY_MIME);
            // Example: "audio/mp4a-latm" gives "audio". A MIME with no slash gives "", since
            // indexOf returns -1 and max clamps it to 0.
            type = mime == null ? "" : mime.substring(0, Math.max(0, mime.indexOf('/')));
        }

        /** "video" or "audio", from the track's MIME type. */
        public String getType() {
            return type;
        }

        public long getFirstPtsUs() {
            return firstPtsUs;
        }

        public long getLastPtsUs() {
            return lastPtsUs;
        }

        public long getWriteDataSize() {
            return writeDataSize;
        }
    }

    private final String outputPath;
    private MediaMuxer muxer;
    private boolean started;
    private boolean released;
    protected MediaTrackInfo[] tracks = new MediaTrackInfo[0];

    public MediaMuxerWrapper(String outputPath) {
        this.outputPath = outputPath;
    }

    @Override
    public synchronized int addTrack(MediaFormat format) {
        // MediaMuxer takes no tracks after start, so late tracks are refused with -1 instead.
        if (started || released) {
            Logger.errorTagged(TAG, "addTrack after start or release: " + outputPath);
            return -1;
        }
        try {
            if (muxer == null) {
                muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        int index = muxer.addTrack(format);
        // The array grows to hold the returned index, so tracks[i] matches the muxer's track index
        // i.
        tracks = Arrays.copyOf(tracks, Math.max(tracks.length, index + 1));
        tracks[index] = new MediaTrackInfo(format);
        return index;
    }

    /** Whether every track the file needs is added; the file starts only then. */
    public boolean isReady() {
        // Base rule: one added track is enough. AVMuxerWrapper requires each expected track
        // instead.
        return tracks.length > 0;
    }

    @Override
    public synchronized boolean ensureStarted() {
        if (!started && !released && muxer != null && isReady()) {
            muxer.start();
            started = true;
        }
        return started;
    }

    @Override
    public synchronized boolean isStarted() {
        return started;
    }

    public synchronized boolean isReleased() {
        return released;
    }

    @Override
    public synchronized void writeSampleData(int trackIndex, ByteBuffer data, MediaCodec.BufferInfo info) {
        // Returns before touching tracks, so a dropped sample leaves the timestamps and byte count
        // unchanged.
        if (!started || released) {
            return;
        }
        muxer.writeSampleData(trackIndex, data, info);
        MediaTrackInfo track = tracks[trackIndex];
        if (track.firstPtsUs < 0) {
            track.firstPtsUs = info.presentationTimeUs;
        }
        track.lastPtsUs = info.presentationTimeUs;
        track.writeDataSize += info.size;
    }

    @Override
    public String getOutputPath() {
        return outputPath;
    }

    /** Finishes the file; later writes are dropped. */
    public synchronized void stop() {
        if (released) {
            return;
        }
        // Set first so that a second stop returns at once. release runs in finally even if
        // muxer.stop throws, and stop is skipped when the muxer never started.
        released = true;
        if (muxer != null) {
            try {
                if (started) {
                    muxer.stop();
                }
            } finally {
                muxer.release();
            }
        }
    }
}
