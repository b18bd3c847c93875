/*
 * Records OpenGL frames into a video file: a dedicated GL thread draws each submitted texture, or
 * a texture taken from a shared hardware buffer, into a video encoder's input surface, and a muxer
 * writes the encoded stream. Callers call setup first, then submitFrame per frame; once the GL
 * thread is ready and capture size and output path are known, the first such call sends a one-time
 * encoder-init command to that thread. Encoding events and errors return through a global event
 * bus to a static subscriber that forwards them to the most recently constructed recorder, which
 * records them in a RecordResult, stops the muxer when encoding ends and passes them on to the
 * result listener.
 */
package com.bytedance.ttgame.record.video.gl;

import android.hardware.HardwareBuffer;
import android.opengl.EGLContext;
import android.os.ParcelFileDescriptor;

import com.bytedance.gamerecord.ulien.common.AVMuxerWrapper;
import com.bytedance.gamerecord.ulien.common.ClockUtil;
import com.bytedance.gamerecord.ulien.common.MediaMuxerWrapper;
import com.bytedance.gamerecord.ulien.common.MuxerManager;
import com.bytedance.gamerecord.ulien.utils.EventBus;
import com.bytedance.gamerecord.ulien.utils.GameRecordEvents;
import com.bytedance.gamerecord.ulien.utils.MonitorEvent;
import com.bytedance.ttgame.record.video.Bridge;
import com.bytedance.ttgame.record.video.CaptureConfig;
import com.bytedance.ttgame.record.video.DefaultCaptureConfigImpl;
import com.bytedance.ttgame.record.video.RecordResult;
import com.bytedance.ttgame.record.video.UlienError;
import com.bytedance.ttgame.record.video.UlienEvent;
import com.bytedance.ttgame.record.video.base.UlienCaptureError;
import com.bytedance.ttgame.record.video.base.UlienCaptureEvent;
import com.bytedance.ttgame.record.video.codec.CodecUtils;
import com.bytedance.ttgame.record.video.codec.IVideoEncoderCore;
import com.bytedance.ttgame.record.video.codec.Quality;
import com.bytedance.ttgame.record.video.codec.UlienRecordError;
import com.bytedance.ttgame.record.video.codec.UlienRecordEvent;
import com.bytedance.ttgame.record.video.grafika.EglSurface;
import com.bytedance.ttgame.record.video.grafika.EglWindowSurface;
import com.bytedance.ttgame.record.video.utils.IHandler;
import com.bytedance.ttgame.record.video.utils.UlienLog;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class GlHardwareBufferRecorder extends GlRenderer {

    private static final String TAG = "GLRecorderHWB";

    /**
     * Latest buffer set by the caller; ensureRendererReady copies it onto the GL thread on every
     * frame submission.
     */
    private HardwareBuffer hardwareBuffer;

    /**
     * Non-null from EGL context creation until the captured-result event hands it to the listener;
     * isRecording reports exactly this.
     */
    private RecordResult recordResult;
    private CaptureConfig captureConfig;
    private String outputPath;
    private RecordResultListener listener;
    /**
     * Set by createMuxer; the GL thread's init error path reads it to decide whether a muxer must
     * be stopped.
     */
    private MediaMuxerWrapper muxer;
    private IVideoEncoderCore encoderCore;
    /**
     * Static and shared by all instances: each constructor rebinds it, so bus events reach only
     * the most recently constructed recorder.
     */
    private static final RecorderEventListener eventListener = new RecorderEventListener();

    public GlHardwareBufferRecorder() {
        super("Ulien_GL_Recorder_Thread");
        // Subscribes to both event and error types; the listener routes by runtime type in its
        // onEvent.
        EventBus.getInstance().subscribe(eventListener, UlienRecordEvent.class);
        EventBus.getInstance().subscribe(eventListener, UlienRecordError.class);
        EventBus.getInstance().subscribe(eventListener, UlienCaptureEvent.class);
        EventBus.getInstance().subscribe(eventListener, UlienCaptureError.class);
        eventListener.bind(this);
    }

    public void setup(String json, String outputPath, RecordResultListener resultListener) {
        // The parsed config supplies the quality and expected FPS that initEncoder reads later on
        // the GL thread.
        captureConfig = DefaultCaptureConfigImpl.fromJSON(json);
        this.outputPath = outputPath;
        this.listener = resultListener;
    }

    public void setHardwareBuffer(HardwareBuffer buffer) {
        hardwareBuffer = buffer;
    }

    @Override
    public void onEglContextCreated(EGLContext sharedContext, int width, int height, int rotation) {
        super.onEglContextCreated(sharedContext, width, height, rotation);
        // A fresh result per EGL context, so isRecording turns true here.
        recordResult = new RecordResult();
    }

    @Override
    public void onTextureUpdated(int textureId, int width, int height, int rotation) {
        // do nothing
    }

    /**
     * Returns -1 until the GL thread is ready; afterwards it returns the latency measured for an
     * earlier frame, since the current frame is only queued here and is measured later on the GL
     * thread (also -1 before any frame is processed).
     */
    public long submitFrame(int textureId, int width, int height, int rotation, long timestampNanos, long renderTimestamp, ParcelFileDescriptor fenceFd) {
        if (!ensureRendererReady()) {
            return -1;
        }
        TextureFrame frame = TextureFrame.obtain(textureId, width, height, rotation, timestampNanos);
        // The duration field carries the render timestamp to the GL thread, where it is subtracted
        // from the current time to give the latency.
        frame.duration = renderTimestamp;
        // The fence descriptor lets the GL thread wait until the producer's GPU work on the
        // texture has finished.
        frame.fileDescriptor = fenceFd;
        glHandler.notifyFrameUpdated(frame);
        return ((EncodingRenderThread) glHandler).lastLatency;
    }

    private boolean ensureRendererReady() {
        if (glHandler == null) {
            // The render thread is created lazily on the first submission.
            glHandler = new EncodingRenderThread(this);
        }
        final boolean isReady = glHandler.isReady();
        // The started flag makes the init sequence run only once; a zero capture size or a missing
        // output path postpones it to a later submission.
        if (isReady && !started && captureWidth > 0 && captureHeight > 0 && outputPath != null) {
            started = true;
            // GL init is queued before the encoder-init command so the EGL core exists when
            // initEncoder checks it.
            glHandler.notifyGlInit(null);
            ((EncodingRenderThread) glHandler).sendInitCmd(captureWidth, captureHeight, captureRotation, outputPath);
        }
        if (glHandler != null) {
            ((EncodingRenderThread) glHandler).hardwareBuffer = hardwareBuffer;
        }
        return isReady;
    }

    static class EncodingRenderThread extends GlHandler {

        /**
         * Command code handled only by this subclass; any other code falls through to the base
         * handler.
         */
        private static final int CMD_INIT_ENCODER = 10001;

        private EglSurface eglSurface;
        private FrameRenderingProgram renderProgram;
        private final WeakReference<GlHardwareBufferRecorder> ownerRef;
        private boolean encodeStarted = false;

        /**
         * Volatile because it is written on the GL thread and read by submitFrame on the caller's
         * thread.
         */
        private volatile long lastLatency = -1;
        private long frameCount = 0;

        /**
         * Texture taken once from the hardware buffer; -1 means not yet taken, and while it is 0
         * or less each frame keeps its own texture id.
         */
        private int lastTextureId = -1;

        /**
         * Overwritten by ensureRendererReady on each submission, but only read while lastTextureId
         * is still negative.
         */
        public HardwareBuffer hardwareBuffer;

        public EncodingRenderThread(GlHardwareBufferRecorder recorder) {
            super(recorder.name);
            ownerRef = new WeakReference<>(recorder);
        }

        public void sendInitCmd(int width, int height, int rotation, String path) {
            // width and height are packed into the upper and lower 16 bits of arg1
            final int arg1 = (0xffff & width) << 16 | (0xffff & height);
            if (handler != null) {
                handler.sendCmd(IHandler.Cmd.obtain(CMD_INIT_ENCODER, arg1, rotation, path));
            }
        }

        @Override
        public void notifyGlRelease() {
            GameRecordEvents.sdkEvent("notifyGlRelease").report();
            super.notifyGlRelease();
        }

        @Override
        public boolean handleCmd(IHandler.Cmd cmd) {
            switch (cmd.what) {
                case CMD_INIT_ENCODER: {
                    // The mask after the shift undoes sign extension when the packed value is
                    // negative because width is at least 0x8000.
                    int width = (0xffff & (cmd.arg1 >> 16));
                    int height = 0xffff & cmd.arg1;
                    int rotation = cmd.arg2;
                    initEncoder(width, height, rotation, (String) cmd.obj);
                    break;
                }
                default:
                    super.handleCmd(cmd);
            }
            // Every command counts as handled, including those passed to the base class.
            return true;
        }

        private void initEncoder(int width, int height, int rotation, String file) {
            final GlHardwareBufferRecorder recorder = ownerRef != null ?
                    ownerRef.get() : null;
            // A missing owner or an existing encoder stops the call, so a second init command is
            // ignored.
            if (recorder == null || recorder.encoderCore != null) {
                return;
            }
            final Quality quality = recorder.captureConfig.captureQuality();
            final int fps = recorder.captureConfig.captureVideoFPS().expectCaptureFPS;
            if (eglCore != null) {
                try {
                    MediaMuxerWrapper muxer = recorder.createMuxer(file);
                    // For portrait rotations, width and height are swapped before creating the
                    // encoder, so 1080x1920 at rotation 90 becomes an encoder built with 1920 and
                    // 1080.
                    if (rotation == 90 || rotation == 270) {
                        recorder.encoderCore = IVideoEncoderCore.create(muxer, quality, height, width, fps);
                    } else {
                        recorder.encoderCore = IVideoEncoderCore.create(muxer, quality, width, height, fps);
                    }
                    // The window surface wraps the encoder's input surface; making it current
                    // sends later draws and swaps to the encoder.
                    eglSurface = new EglWindowSurface(eglCore, recorder.encoderCore.getInputSurface(), true);
                    eglSurface.makeCurrent();

                    renderProgram = recorder.createRendererProgram();
                    // A failing program check is only reported; the surface and encoder stay in
                    // place.
                    if (!renderProgram.checkProgram()) {
                        UlienRecordError error = UlienRecordError.create(UlienRecordError.ERROR_CREATE_PROGRAM_FAILED);
                        EventBus.getInstance().post(error);
                    }
                } catch (Exception e) {
                    UlienLog.e(GlHardwareBufferRecorder.TAG, e.getMessage(), e);
                    // The muxer field is set only when createMuxer succeeded, so the error and
                    // muxer stop happen only then; otherwise the exception is just logged.
                    if (recorder.muxer != null) {
                        EventBus.getInstance().post(UlienRecordError.create(UlienRecordError.ERROR_ENCODER_CREATE_FAILED, e.getMessage(), e));
                        try {
                            recorder.muxer.stop();
                        } catch (Exception stopError) {
                            UlienLog.e(GlHardwareBufferRecorder.TAG, stopError.getMessage(), stopError);
                        }
                        recorder.muxer = null;
                    }
                }
            }
        }

        @Override
        protected void onFrameUpdated(Frame frame) {
            // Frames arriving after release are dropped without recycling.
            if (isRelease()) {
                return;
            }
            if (hardwareBuffer != null) {
                if (lastTextureId < 0) {
                    lastTextureId = Bridge.nativeGetTextureFromHardwareBuffer(hardwareBuffer);
                }
            }
            if (frame instanceof TextureFrame) {
                TextureFrame texFrame = (TextureFrame) frame;
                if (lastTextureId > 0) {
                    texFrame.textureId = lastTextureId;
                }
                if (texFrame.fileDescriptor != null) {
                    // Blocks the GL thread until the producer's fence signals, so the texture is
                    // complete before drawing.
                    Bridge.waitFence(texFrame.fileDescriptor);
                }
                long renderTimestamp = texFrame.duration;
                long nowNanos = ClockUtil.elapsedNanos();
                // Example: rendered at 990,000,000 ns and processed at 1,005,000,000 ns gives a
                // latency of 15,000,000 ns.
                lastLatency = nowNanos - renderTimestamp;

                UlienRecordEvent startEvent = null;
                // The first-frame event is prepared on every frame until one is actually encoded.
                if (!encodeStarted) {
                    startEvent = UlienRecordEvent.create(UlienRecordEvent.EVENT_VIDEO_ENCODING_FIRST_FRAME);
                    startEvent.data = String.valueOf(nowNanos);
                    UlienLog.d(GlHardwareBufferRecorder.TAG, "Capture first frame on encoding thread" + lastLatency);
                }
                final GlHardwareBufferRecorder recorder = ownerRef != null ?
                        ownerRef.get() : null;
                IVideoEncoderCore encoderCore = recorder != null ? recorder.encoderCore : null;
                // Without an encoder or program, the frame is skipped but still recycled below.
                if (encoderCore != null && renderProgram != null) {
                    renderProgram.drawFrame(frame);
                    if (UlienLog.showFlashBlock()) {
                        drawScissorClear(frameCount++, eglSurface.getWidth());
                    }
                    // The presentation time is shifted by the measured latency: with the example
                    // above, a frame timestamp of 1,000,000,000 becomes 1,015,000,000.
                    long ptsNanos = texFrame.timestamp + lastLatency;
                    // Code 5 is posted only after the first frame is actually drawn. If the
                    // encoder is not ready yet, it is posted on the first frame drawn later.
                    if (startEvent != null) {
                        encodeStarted = true;
                        EventBus.getInstance().post(startEvent);
                    }
                    eglSurface.setPresentationTime(ptsNanos);
                    eglSurface.swapBuffers();
                    try {
                        // False means a mid-stream drain; only releaseGl drains with end of
                        // stream.
                        encoderCore.drainEncoder(false);
                    } catch (Exception e) {
                        UlienRecordError error = UlienRecordError.create(UlienRecordError.ERROR_UNEXPECTED_ENCODING_STATUS);
                        EventBus.getInstance().post(error);
                        GameRecordEvents.sdkEvent("encodingError").put("message", e.getMessage()).report();
                        UlienLog.e(GlHardwareBufferRecorder.TAG, e.getMessage(), e);
                    }
                }
                // Returns the pooled frame obtained in submitFrame, whether or not it was drawn.
                TextureFrame.recycle(texFrame);
            }
        }

        @Override
        protected void releaseGl() {
            UlienLog.d(GlHardwareBufferRecorder.TAG, "onRelease");
            final GlHardwareBufferRecorder recorder = ownerRef != null ? ownerRef.get() : null;
            final IVideoEncoderCore encoderCore = (recorder != null ? recorder.encoderCore : null);
            if (encoderCore != null) {
                // Drains with end of stream while the encoder surface still exists, before it is
                // released below.
                encoderCore.drainEncoder(true);
            }
            if (renderProgram != null) {
                renderProgram.reportEmptyFrameTest();
            }
            if (eglSurface != null) {
                eglSurface.release();
                eglSurface = null;
            }
            super.releaseGl();
            TextureFrame.logStats();
        }
    }

    @Override
    public boolean isRecording() {
        // Becomes false once the captured result has been delivered, even if the GL thread is
        // still alive.
        return recordResult != null;
    }

    private void onEvent(UlienEvent event) {
        // Only record events are written into the result; capture events are just dispatched.
        if (recordResult != null && event instanceof UlienRecordEvent) {
            recordResult.recordCaptureEventResult(event.code, ((UlienRecordEvent) event).data);
        }
        MediaMuxerWrapper.MediaTrackInfo videoTrack = null;
        switch (event.code) {
            // code 4: release the muxer
            case UlienRecordEvent.EVENT_ENCODING_VIDEO_END:
                if (muxer != null) {
                    try {
                        muxer.stop();
                    } catch (Exception e) {
                        UlienLog.e(TAG, e.getMessage(), e);
                        GameRecordEvents.sdkEvent("ulien_release_muxer_error").put("message", e.getMessage()).report();
                        // A muxer stop failure becomes part of the result only when the result
                        // already reports itself over; otherwise it is only logged and reported.
                        if (recordResult != null && recordResult.isOver()) {
                            UlienRecordError error = UlienRecordError.create(UlienRecordError.ERROR_MUXER_RELEASE_FAILED, e.getMessage(), e);
                            recordResult.recordError(error);
                        }
                    }
                }
                break;
            // code 200: hand the result to the listener
            case UlienRecordEvent.EVENT_CAPTURED_RESULT:
                if (recordResult != null && listener != null) {
                    listener.onResult(recordResult);
                    // Clearing the result makes later events skip recording and the callback
                    // check, and isRecording turn false.
                    recordResult = null;
                }
                break;
            default:
                break;
        }

        // Until the callback check has run, each event reruns it with the current track figures.
        if (recordResult != null && !recordResult.hasCheckedCallBackResult()) {
            if (muxer instanceof AVMuxerWrapper) {
                videoTrack = ((AVMuxerWrapper) muxer).getVideoTrack();
            }
            long duration = 0;
            long writeDataSize = 0;
            if (videoTrack != null) {
                // Duration is the span between the first and last video PTS in microseconds;
                // non-AV muxers leave both figures at zero.
                duration = videoTrack.getLastPtsUs() - videoTrack.getFirstPtsUs();
                writeDataSize = videoTrack.getWriteDataSize();
            }
            recordResult.checkCallBackResult(false, duration, writeDataSize);
        }
        // Events are dispatched even after the result has been delivered.
        dispatchCaptureEvent(event);
    }

    private void dispatchCaptureEvent(UlienEvent event) {
        // Every event is reported to monitoring before the listener sees it; only record and
        // capture events add their description and data.
        MonitorEvent monitorEvent = GameRecordEvents.callbackApiEvent("CaptureListenerOnEvent")
                .put("code", event.code);
        if (event instanceof UlienRecordEvent) {
            monitorEvent.put("desc", ((UlienRecordEvent) event).describe)
                    .put("data", ((UlienRecordEvent) event).data);
        } else if (event instanceof UlienCaptureEvent) {
            monitorEvent.put("desc", ((UlienCaptureEvent) event).describe)
                    .put("data", ((UlienCaptureEvent) event).data);
        }
        monitorEvent.report();
        if (listener != null) {
            listener.onEvent(event);
        }
    }

    private void onError(UlienError error) {
        if (recordResult != null) {
            // The error is stored before the callback check, so that check sees it.
            recordResult.recordError(error);
        }
        if (recordResult != null && !recordResult.hasCheckedCallBackResult()) {
            final MediaMuxerWrapper.MediaTrackInfo videoTrack;
            if (muxer instanceof AVMuxerWrapper) {
                videoTrack = ((AVMuxerWrapper) muxer).getVideoTrack();
            } else {
                videoTrack = null;
            }
            long duration = 0;
            long writeDataSize = 0;
            if (videoTrack != null) {
                duration = videoTrack.getLastPtsUs() - videoTrack.getFirstPtsUs();
                writeDataSize = videoTrack.getWriteDataSize();
            }
            recordResult.checkCallBackResult(false, duration, writeDataSize);
        }
        dispatchCaptureError(error);
    }

    private void dispatchCaptureError(UlienError error) {
        // Errors are reported to monitoring before reaching the listener, which may be null.
        GameRecordEvents.callbackApiEvent("CaptureListenerOnError").put("code", error.code)
                .put("desc", error.message).report();
        if (listener != null) {
            listener.onError(error);
        }
    }

    static class RecorderEventListener implements EventBus.Subscriber {

        /**
         * A weak reference, so the static listener does not keep a recorder alive; events arriving
         * after collection are dropped.
         */
        WeakReference<GlHardwareBufferRecorder> owner;

        @Override
        public void onEvent(Object msg) {
            GlHardwareBufferRecorder recorder = owner != null ?
                    owner.get() : null;
            if (recorder == null) {
                return;
            }
            // Event types are tested before error types; messages of any other type are ignored.
            if (msg instanceof UlienEvent) {
                recorder.onEvent((UlienEvent) msg);
            } else if (msg instanceof UlienError) {
                recorder.onError((UlienError) msg);
            }
        }

        void bind(GlHardwareBufferRecorder recorder) {
            owner = new WeakReference<>(recorder);
        }
    }

    private MediaMuxerWrapper createMuxer(String path) {
        // A failed check posts an invalid-path error carrying the path and returns null without
        // touching the muxer field.
        final boolean validPath = CodecUtils.isValidFilePath(path);
        if (!validPath) {
            UlienLog.i(TAG, "Invalid file path, or file has existed: " + path);
            UlienRecordError error = UlienRecordError.create(UlienRecordError.ERROR_INVALID_FILE_PATH);
            error.message = UlienRecordError.code2desc(error.code) + ": " + path;
            EventBus.getInstance().post(error);
            return null;
        }
        try {
            // Stored in the field as well as returned, so event handling and initEncoder's cleanup
            // can reach it.
            muxer = MuxerManager.obtainMuxer(path);
            UlienLog.i(TAG, "create MuxerWrapper success");
            return muxer;
        } catch (IOException e) {
            UlienLog.e(TAG, e.getMessage(), e);
            // Creation failures post an error and return null, leaving the muxer field as it was.
            EventBus.getInstance().post(UlienRecordError.create(UlienRecordError.ERROR_MUXER_CREATE_FAILED));
            return null;
        }
    }
}
