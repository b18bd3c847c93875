/*
 * Draws the texture frames that a PreviewRender reports onto that preview's Surface, using its own
 * GL thread. The constructor registers this object as the preview's listener and records whether
 * the Surface is already valid. The listener callbacks then keep previewReady in step with the
 * preview's lifecycle. Each onTextureUpdated call creates the RenderThread if needed, sends the
 * GL-init message once the thread reports ready, and posts a TextureFrame to it. On that thread,
 * RenderThread builds an EGL window surface on the preview Surface while the preview is ready,
 * then draws and swaps, and releases the surface once the preview is gone.
 */
package com.bytedance.ttgame.record.video.gl;

import android.opengl.EGLContext;
import android.view.Surface;

import com.bytedance.ttgame.record.video.base.PreviewRender;
import com.bytedance.ttgame.record.video.base.SurfacePreviewRender;
import com.bytedance.ttgame.record.video.grafika.EglWindowSurface;
import com.bytedance.ttgame.record.video.utils.UlienLog;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

public class GlPreviewRenderer extends GlRenderer implements PreviewRender.Listener {
    private static final String PREVIEW_TAG = "GLPreviewRenderer";

    private PreviewRender renderer;
    /**
     * This flag is atomic because the preview callbacks write it and RenderThread.onFrameUpdated
     * reads it through isPreviewReady on the render thread.
     */
    private AtomicBoolean previewReady = new AtomicBoolean(false);

    public GlPreviewRenderer(PreviewRender renderer) {
        super("Ulien_GL_Preview_Thread");
        UlienLog.i(PREVIEW_TAG, "GLPreviewRenderer constructor");
        this.renderer = renderer;
        renderer.setPreviewRenderListener(this);
        // Only a SurfacePreviewRender exposes a Surface, so any other renderer starts not ready
        // until onPreviewCreated arrives.
        if (renderer instanceof SurfacePreviewRender) {
            Surface surface = ((SurfacePreviewRender) renderer).getSurface();
            previewReady.set(surface != null && surface.isValid());
        }
    }

    @Override
    public void onTextureUpdated(int textureId, int width, int height, int orientation) {
        if (ensureRenderThreadReady()) {
            // While the thread is not ready, frames are dropped rather than queued. The timestamp
            // of 0 is not used for presentation, because the render thread stamps frames with
            // System.nanoTime.
            glHandler.notifyFrameUpdated(TextureFrame.obtain(textureId, width, height, orientation, 0L));
        }
    }

    /**
     * Creates the handler on first use and returns false while it is not ready. The started flag
     * makes sure notifyGlInit is sent only on the first call that finds the thread ready.
     */
    private boolean ensureRenderThreadReady() {
        if (glHandler == null) {
            glHandler = new RenderThread(this);
        }

        boolean ready = glHandler.isReady();
        if (ready) {
            if (!started) {
                started = true;
                glHandler.notifyGlInit(eglContext);
            }
        }
        return ready;
    }

    @Override
    public void onPreviewCreated(PreviewRender renderer) {
        previewReady.set(true);
    }

    @Override
    public void onPreviewChanged(PreviewRender renderer, int width, int height) {
        UlienLog.i(PREVIEW_TAG, "Preview Changed: width: " + width + ", height: " + height);
    }

    @Override
    public void onPreviewDestroy(PreviewRender renderer) {
        previewReady.set(false);
    }

    boolean isPreviewReady() {
        return previewReady.get();
    }

    /**
     * Returns null for renderers without a Surface, and in that case RenderThread never creates a
     * window surface.
     */
    Surface getPreviewSurface() {
        if (renderer instanceof SurfacePreviewRender) {
            return ((SurfacePreviewRender) renderer).getSurface();
        }
        return null;
    }

    @Override
    public void release() {
        super.release();
        if (renderer instanceof SurfacePreviewRender) {
            ((SurfacePreviewRender) renderer).releaseSurface();
        }
    }

    @Override
    public boolean isRecording() {
        return false;
    }

    /**
     * Holds the renderer through a WeakReference, so the thread does not keep it alive. If the
     * renderer has been collected, frames only release the window surface.
     */
    static class RenderThread extends GlHandler {
        private int frameCount = 0;
        private EglWindowSurface windowSurface;
        private final WeakReference<GlPreviewRenderer> glRendererRef;
        private FrameRenderingProgram renderProgram;

        RenderThread(GlPreviewRenderer renderer) {
            super(renderer.name);
            this.glRendererRef = new WeakReference<>(renderer);
        }

        @Override
        protected void initGl(EGLContext context) {
            super.initGl(context);
        }

        @Override
        protected void releaseGl() {
            UlienLog.i(PREVIEW_TAG, "onRelease");
            releaseWindowSurface();
            super.releaseGl();
            // Clearing the program here means that the next window surface created after a restart
            // builds a new program.
            renderProgram = null;
        }

        @Override
        protected void onFrameUpdated(Frame frame) {
            if (isRelease()) {
                return;
            }
            if (frame instanceof TextureFrame) {
                GlPreviewRenderer renderer = glRendererRef.get();
                // When the preview is destroyed or the renderer is gone, the EGL window surface is
                // dropped. A later frame that finds the preview ready creates it again.
                if (renderer == null || !renderer.isPreviewReady()) {
                    releaseWindowSurface();
                } else {
                    // The window surface is created lazily on the first frame with a valid
                    // Surface, and a frame with an invalid Surface is skipped. The program is
                    // created only once and survives the recreation of the window surface.
                    if (windowSurface == null) {
                        Surface previewSurface = renderer.getPreviewSurface();
                        if (previewSurface != null && previewSurface.isValid()) {
                            windowSurface = new EglWindowSurface(eglCore, previewSurface, false);
                            windowSurface.makeCurrent();

                            if (renderProgram == null) {
                                renderProgram = renderer.createRendererProgram();
                            }
                        }
                    }
                    if (windowSurface != null) {
                        renderProgram.drawFrame(frame);

                        if (UlienLog.showFlashBlock()) {
                            // frameCount only advances while the flash-block overlay is enabled.
                            drawScissorClear(frameCount++, windowSurface.getWidth());
                        }

                        windowSurface.setPresentationTime(System.nanoTime());
                        windowSurface.swapBuffers();
                    }
                }
            }
            TextureFrame.recycle((TextureFrame) frame);
        }

        private void releaseWindowSurface() {
            if (windowSurface != null) {
                windowSurface.release();
                windowSurface = null;
            }
        }
    }
}
