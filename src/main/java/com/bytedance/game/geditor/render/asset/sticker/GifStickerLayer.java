/*
 * Draws an animated GIF sticker: frames are decoded with the pl.droidsonroids.gif library and
 * uploaded one at a time into a single GL texture. load opens the file, records the total duration
 * and frame count, sizes the layer and program, and creates the texture. On each draw, updateFrame
 * walks forward through the per-frame durations until it finds the frame that matches the timeline
 * time, and uploads only when the frame changes. seek jumps straight to a frame from its position
 * within one loop. A seek that arrives before load is stored and replayed on the next update.
 */
package com.bytedance.game.geditor.render.asset.sticker;

import android.opengl.GLES20;

import com.bytedance.game.geditor.api.source.visual.GImageSticker;
import com.bytedance.game.geditor.config.GMediaEditorConfig;
import com.bytedance.game.geditor.config.LibLoader;
import com.bytedance.game.geditor.egl.GlHelper;
import com.bytedance.game.geditor.egl.GlMatrixUtils;
import com.bytedance.game.geditor.egl.TransformMatrices;
import com.bytedance.game.geditor.model.inner.InnerSticker;
import com.bytedance.game.geditor.render.base.FrameRelation;
import com.bytedance.game.geditor.util.EditorLog;

import pl.droidsonroids.gif.GifOptions;
import pl.droidsonroids.gif.GifTexImage2D;
import pl.droidsonroids.gif.InputSource;

public class GifStickerLayer extends StickerLayer {
    public static final String TAG2 = "GIFStickerLayer";

    /**
     * Static, so it is shared by every instance. It is set after the first load attempt even if
     * that attempt failed, so the load is never retried.
     */
    private static boolean libLoaded = false;
    /**
     * -1 means no frame has been shown yet, which guarantees the first updateFrame uploads a
     * frame.
     */
    private int currentFrame = -1;
    private int frameCount;
    /**
     * Start time of currentFrame on the timeline, in the same units as timeUs.
     */
    private long frameTimeMs = 0;
    private long totalDurationMs = 0;
    private GifTexImage2D gifImage;
    private final GImageSticker sticker;
    private boolean loaded = false;
    /**
     * A seek stored while not yet loaded. Only positive values are replayed, so a stored seek to 0
     * is dropped.
     */
    private long pendingSeekTime = -1;

    public GifStickerLayer(InnerSticker model) {
        super(model);
        if (!libLoaded) {
            loadGifLibrary();
            libLoaded = true;
        }
        this.sticker = (GImageSticker) model.getSticker();
    }

    private void loadGifLibrary() {
        try {
            // The class is loaded here to test the default native library load. If that throws,
            // the injected LibLoader is tried next.
            Class.forName("pl.droidsonroids.gif.GifInfoHandle");
            EditorLog.INSTANCE.info("gifSoLoader: default loadLibrary success !");
            return;
        } catch (Throwable e) {
            e.printStackTrace();
            EditorLog.INSTANCE.error("gifSoLoader: default loadLibrary failed !" + e.getMessage());
        }

        // When no loader is configured, nothing else is tried, and the failure shows up in load
        // when the decoder is created.
        LibLoader libLoader = GMediaEditorConfig.INSTANCE.getLibLoader();
        if (libLoader != null) {
            try {
                libLoader.loadLibrary("pl_droidsonroids_gif");
                EditorLog.INSTANCE.info("gifSoLoader: inject ILibraryLoader loadLibrary success !");
            } catch (Throwable e) {
                e.printStackTrace();
                EditorLog.INSTANCE.error("gifSoLoader: inject ILibraryLoader loadLibrary failed: " + e.getMessage());
            }
        }

    }

    @Override
    public boolean load() {
        try {
            gifImage = new GifTexImage2D(new InputSource.FileSource(sticker.getFilePath()), new GifOptions());
            // Scaled by 1000, like the frame durations in updateFrame, so it can be compared with
            // timeUs values.
            totalDurationMs = gifImage.getDuration() * 1000L;
            // A zero duration is rejected because seek takes a modulo and divides by this value.
            if (totalDurationMs <= 0) {
                throw new RuntimeException("gif mTotalGifDurationMs <= 0 !");
            }

            frameCount = gifImage.getNumberOfFrames();
            // Zero frames is rejected because updateFrame and seek index frames from 0 to
            // frameCount - 1.
            if (frameCount <= 0) {
                throw new RuntimeException("gif mNumberOfFrames <= 0 !");
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return false;
        }
        // This must run after decoding succeeds, because setupTexture reads the GIF's dimensions.
        setupTexture();

        // The texture starts empty. Its first pixels are uploaded by showFrame during the first
        // updateFrame.
        textureId = GlHelper.createTexture(false);
        program.setTextureId(textureId);

        // The frame clock starts at the sticker's start time, so frame 0 covers the first
        // interval.
        frameTimeMs = model.getStartShowPts();
        loaded = true;
        return true;
    }

    @Override
    protected void updateFrame(long timeUs) {
        super.updateFrame(timeUs);

        if (pendingSeekTime > 0) {
            seek(pendingSeekTime);
            pendingSeekTime = -1;
        }

        // Before any frame has been shown, the search starts at frame 0.
        int tmpFrame = (currentFrame < 0 ? 0 : currentFrame);

        // Moves forward one frame at a time, wrapping to frame 0 after the last one. For example,
        // with 100 ms frames (100000 each) and the clock at 0, timeUs 120000 is more than half a
        // frame past, so the loop advances to frame 1 with the clock at 100000. The remaining
        // 20000 is within half a frame, so it stops at frame 1.
        while (true) {
            int duration = gifImage.getFrameDuration(tmpFrame);
            // Frame durations are in milliseconds, so they are scaled by 1000 to match timeUs.
            long oneFrameTime = duration * 1000L;
            FrameRelation status = checkFrame(timeUs, frameTimeMs, oneFrameTime);
            if (status != FrameRelation.CURRENT) {
                if (status == FrameRelation.NEXT) {
                    tmpFrame++;
                    if (tmpFrame >= frameCount) {
                        tmpFrame = 0;
                    }
                    frameTimeMs += oneFrameTime;
                    continue;
                }
            }
            break;
        }

        // Re-uploads only when the chosen frame differs from the one already in the texture.
        if (tmpFrame != currentFrame) {
            showFrame(tmpFrame);
        }
    }

    /**
     * Reads the current GL_TEXTURE_2D binding and restores it after the upload, so drawing the GIF
     * leaves the caller's binding unchanged.
     */
    private void showFrame(int frame) {
        currentFrame = frame;
        int[] oldTextureIds = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_TEXTURE_BINDING_2D, oldTextureIds, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // The decoder moves to the frame, and glTexImage2D then writes its pixels into the texture
        // bound just above.
        gifImage.seekToFrame(currentFrame);
        gifImage.glTexImage2D(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, oldTextureIds[0]);
    }

    /**
     * Uses the sticker's explicit image size, or the GIF's own size when that is missing, then
     * scales it by the display ratio. For example, 400x300 at ratio 0.5 gives 200x150. The program
     * gets the GIF size as its input and the sticker size as its output, plus a fit matrix for the
     * scale type.
     */
    private void setupTexture() {
        stickerWidth = sticker.getImageWidth();
        stickerHeight = sticker.getImageHeight();
        if (stickerWidth <= 0 || stickerHeight <= 0) {
            stickerWidth = gifImage.getWidth();
            stickerHeight = gifImage.getHeight();
        }

        stickerWidth = (int) (stickerWidth * model.getDisplayRatio());
        stickerHeight = (int) (stickerHeight * model.getDisplayRatio());

        setSize(stickerWidth, stickerHeight);
        setSourceSize(stickerWidth, stickerHeight);

        // setup program
        program.setSize(gifImage.getWidth(), gifImage.getHeight());
        program.setSourceSize(stickerWidth, stickerHeight);
        program.setTexCoords(GlMatrixUtils.getTexCoordsFlipped());
        TransformMatrices transformMatrices = new TransformMatrices();
        float[] mv = GlMatrixUtils.computeFitMatrix(sticker.getScaleType(), gifImage.getWidth(), gifImage.getHeight(), stickerWidth, stickerHeight);
        transformMatrices.setProjectionMatrix(mv);
        program.setMvpMatrix(transformMatrices.getMvpMatrix());
    }

    @Override
    public void release() {
        super.release();
        if (gifImage != null) {
            // recycle frees the decoder. The texture is deleted by the superclass release.
            gifImage.recycle();
        }
    }

    /**
     * A frame stays current until timeUs is more than half its duration past its start. For
     * example, with a start of 0 and a duration of 100000, 50000 is still CURRENT and 50001 is
     * NEXT.
     */
    public FrameRelation checkFrame(long timeUs, long frameStartTs, long frameDuration) {
        if (timeUs - frameStartTs <= frameDuration / 2) {
            return FrameRelation.CURRENT;
        } else {
            return FrameRelation.NEXT;
        }
    }

    @Override
    public void seek(long seekTime) {
        if (!loaded) {
            pendingSeekTime = seekTime;
            return;
        }

        // Maps the time into one loop and picks a frame by its share of the loop. For example,
        // with a start of 0, a total of 2000000 and 20 frames, a seek to 2500000 gives 500000, a
        // ratio of 0.25 and frame 5.
        long duration = seekTime - model.getStartShowPts();
        duration %= totalDurationMs;
        double ratio = duration * 1.0 / totalDurationMs;
        int frame = (int) (ratio * frameCount);
        showFrame(frame);
        // The clock is set to the seek time rather than to that frame's own start, so the next
        // updateFrame measures from the seek point.
        frameTimeMs = seekTime;
    }
}
