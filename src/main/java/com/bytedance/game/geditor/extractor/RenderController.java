/*
 * Decides, for each requested presentation time, which decoded codec output buffer to render, and
 * releases the rest without rendering. Callers wrap each output buffer's index and info in a
 * RawMediaData from obtainFrame and hand it over with queueFrame. render blocks on that queue,
 * drops frames that are too early, renders the first that matches, and returns each wrapper to a
 * reuse pool. The last released timestamp lets render answer repeated targets without consuming a
 * frame, and flush, reset and cancel clear or stop that state.
 */
package com.bytedance.game.geditor.extractor;

import android.media.MediaCodec;

import com.bytedance.game.geditor.config.GMediaEditorConfig;
import com.bytedance.game.geditor.model.RawMediaData;
import com.bytedance.game.geditor.util.EditorLog;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * releases decoded output buffers of a codec so that the frame matching a target PTS is rendered.
 */
public class RenderController {
    public static final String TAG = "RenderController";

    private final MediaCodec codec;
    private final long frameIntervalUs;

    /**
     * The capacity is Integer.MAX_VALUE, so put does not wait for space.
     */
    private final LinkedBlockingQueue<RawMediaData> pendingFrames = new LinkedBlockingQueue<>(Integer.MAX_VALUE);
    /**
     * Wrappers whose codec buffer has already been released; obtainFrame hands them back still
     * holding the old index and info, which the caller must overwrite.
     */
    private final ConcurrentLinkedQueue<RawMediaData> reusableFrames = new ConcurrentLinkedQueue<>();

    /**
     * -1 means nothing has been released since creation, flush or reset, so the reuse check in
     * render is skipped.
     */
    private long lastPts = -1;
    public boolean endOfStream = false;
    public boolean cancelled = false;

    public RenderController(MediaCodec codec, long frameIntervalUs) {
        this.codec = codec;
        this.frameIntervalUs = frameIntervalUs;
    }

    /**
     * Shares its lock with queueFrame, so no frame is added while the queue is being cleared.
     */
    public synchronized void flush() {
        if (!pendingFrames.isEmpty()) {
            pendingFrames.clear();
        }
        this.endOfStream = false;
        this.lastPts = -1;
    }

    public void cancel() {
        this.cancelled = true;
    }

    public void reset() {
        this.endOfStream = false;
        this.lastPts = -1;
    }

    public RawMediaData obtainFrame() {
        RawMediaData cache = reusableFrames.poll();
        return cache != null ? cache : new RawMediaData();
    }
    /*
     * push a RawMediaData to pendingFrames.
     */
    public synchronized void queueFrame(RawMediaData rawMediaData) {
        try {
            pendingFrames.put(rawMediaData);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /*
     * render frame from outputBuffer of decoder.
     *
     * 1) frame's PTS is closer
     * 2) frame's PTS is later, use cache frame.
     */
    public boolean render(long targetRenderPTS) {
        if (GMediaEditorConfig.INSTANCE.getFRAME_DEBUG())
            EditorLog.INSTANCE.debug("RenderController render() called with: "
                    + "targetRenderPTS = [" + targetRenderPTS + "]");
        if (cancelled) {
            return false;
        }
        // the last released frame is still close enough to the target
        if (lastPts >= 0L && isWithinTolerance(targetRenderPTS, lastPts)) {
            return true;
        } else if (GMediaEditorConfig.INSTANCE.getFRAME_DEBUG())
            EditorLog.INSTANCE.debug("RenderController render() no reuse");
        while (true) {
            // render is end!
            if (endOfStream) {
                if (GMediaEditorConfig.INSTANCE.getFRAME_DEBUG())
                    EditorLog.INSTANCE.debug("RenderController render() render end ! "
                            + "targetRenderPTS = " + targetRenderPTS);
                return false;
            }
            RawMediaData mediaData = null;
            try {
                if (GMediaEditorConfig.INSTANCE.getFRAME_DEBUG())
                    EditorLog.INSTANCE.debug("RenderController render() poll before, "
                            + "targetRenderPTS = " + targetRenderPTS);
                while (mediaData == null) {
                    // A timed poll, unlike take, lets a cancel be noticed within about 100 ms even
                    // when no frame arrives.
                    mediaData = pendingFrames.poll(100, TimeUnit.MILLISECONDS);
                    if (cancelled) {
                        return false;
                    }
                }
                if (GMediaEditorConfig.INSTANCE.getFRAME_DEBUG())
                    EditorLog.INSTANCE.debug("RenderController render() poll after, "
                            + "targetRenderPTS = " + targetRenderPTS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (mediaData == null) {
                // interrupted while waiting for a frame
                EditorLog.INSTANCE.error("RenderController render() error, mediaData is null !");
                endOfStream = true;
                return false;
            }

            // A bitwise test, so a buffer whose flags include END_OF_STREAM ends the stream. It is
            // released without rendering.
            if ((mediaData.getBufferInfo().flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                EditorLog.INSTANCE.info("RenderController render() receive "
                        + "BUFFER_FLAG_END_OF_STREAM, targetRenderPTS = " + targetRenderPTS);
                codec.releaseOutputBuffer(mediaData.getIndex(), false);
                endOfStream = true;
                // Returns true although nothing was rendered. After this, endOfStream makes any
                // call that cannot reuse lastPts return false until flush or reset.
                return true;
            }

            long presentationTimeUs = mediaData.getBufferInfo().presentationTimeUs;

            boolean result = isWithinTolerance(targetRenderPTS, presentationTimeUs);

            // The buffer is shown only on a match; otherwise it is released unrendered and the
            // loop takes the next one, so early frames are skipped until one reaches the target.
            codec.releaseOutputBuffer(mediaData.getIndex(), result);

            lastPts = presentationTimeUs;
            // put cache
            reusableFrames.add(mediaData);
            if (GMediaEditorConfig.INSTANCE.getFRAME_DEBUG())
                EditorLog.INSTANCE.debug("RenderController render() result = "
                        + result + " , presentationTimeUs = " + lastPts
                        + " , targetRenderPTS = " + targetRenderPTS);

            if (result) {
                return true;
            }
        }

    }

    public boolean isWithinTolerance(long targetRenderPTS, long presentationTimeUs) {
        long deltaPTS = targetRenderPTS - presentationTimeUs;
        // True when the frame is at or after the target, however far, or earlier by at most half a
        // frame interval. Example: an interval of 33333 gives 16666; target 100000 rejects 80000
        // (20000 early) and accepts 90000 or 113333.
        return deltaPTS <= 0L || deltaPTS <= (frameIntervalUs / 2L);
    }
}
