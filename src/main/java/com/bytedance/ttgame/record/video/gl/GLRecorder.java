/*
 * Encodes the captured game texture into a video file inside the process. The first
 * onTextureUpdated call that finds the handler ready and a positive capture size sends GL setup
 * and an init command with the output path to EncodingThread. EncodingThread then builds the
 * muxer, the encoder and a window surface on the encoder's input. It draws, stamps and drains each
 * later frame, and on release it drains with the end-of-stream flag. EventBus events reach the
 * most recently built recorder through a shared listener, which records them, stops the muxer at
 * video end and hands over the result on event 200.
 */
package com.bytedance.ttgame.record.video.gl;

import android.opengl.EGLContext;

import com.bytedance.gamerecord.ulien.common.AVMuxerWrapper;
import com.bytedance.gamerecord.ulien.common.ClockUtil;
import com.bytedance.gamerecord.ulien.common.MediaMuxerWrapper;
import com.bytedance.gamerecord.ulien.utils.EventBus;
import com.bytedance.gamerecord.ulien.utils.GameRecordEvents;
import com.bytedance.ttgame.record.video.CaptureConfig;
import com.bytedance.ttgame.record.video.CaptureGlobalManager;
import com.bytedance.ttgame.record.video.GameCaptureImpl;
import com.bytedance.ttgame.record.video.RecordResult;
import com.bytedance.ttgame.record.video.UlienError;
import com.bytedance.ttgame.record.video.UlienEvent;
import com.bytedance.ttgame.record.video.base.UlienCaptureError;
import com.bytedance.ttgame.record.video.base.UlienCaptureEvent;
import com.bytedance.ttgame.record.video.codec.CodecUtils;
import com.bytedance.ttgame.record.video.codec.IVideoEncoderCore;
import com.bytedance.ttgame.record.video.codec.UlienRecordError;
import com.bytedance.ttgame.record.video.codec.UlienRecordEvent;
import com.bytedance.ttgame.record.video.grafika.EglSurface;
import com.bytedance.ttgame.record.video.grafika.EglWindowSurface;
import com.bytedance.ttgame.record.video.utils.IHandler;
import com.bytedance.ttgame.record.video.utils.UlienLog;

import java.lang.ref.WeakReference;

/**
 * The in-process video encoder: draws each captured texture, on its own GL thread sharing the
 * capture's context, into a MediaCodec input surface; the output goes to the session's muxer.
 */
public class GLRecorder extends GlRenderer {
    private static final String TAG = "GLRecorder";

    public interface Config {
        String getOutputPath();
    }

    private final Config config;
    private final RecordResultListener listener;
    private final MediaMuxerWrapper.MuxerFactory muxerFactory;
    private RecordResult recordResult;
    private MediaMuxerWrapper muxer;
    private IVideoEncoderCore encoderCore;
    /** Shared like the other recorder's: events reach the most recently built recorder. */
    private static final RecorderEventListener eventListener = new RecorderEventListener();

    /**
     * Every new recorder subscribes the shared listener and rebinds it to itself. A recorder built
     * earlier stops receiving events from then on.
     */
    public GLRecorder(Config config, RecordResultListener listener, MediaMuxerWrapper.MuxerFactory muxerFactory) {
        super("Ulien_GL_Recorder_Thread");
        this.config = config;
        this.listener = listener;
        this.muxerFactory = muxerFactory;
        EventBus.getInstance().subscribe(eventListener, UlienRecordEvent.class);
        EventBus.getInstance().subscribe(eventListener, UlienRecordError.class);
        EventBus.getInstance().subscribe(eventListener, UlienCaptureEvent.class);
        EventBus.getInstance().subscribe(eventListener, UlienCaptureError.class);
        eventListener.bind(this);
    }

    @Override
    public void onEglContextCreated(EGLContext sharedContext, int width, int height, int rotation) {
        super.onEglContextCreated(sharedContext, width, height, rotation);
        // Each EGL context gets a fresh result. isRecording is true from here until the result is
        // handed to the listener.
        recordResult = new RecordResult();
    }

    @Override
    public void onTextureUpdated(int textureId, int width, int height, int rotation) {
        if (ensureRendererReady()) {
            // Timestamps are on the active clock, so paused time leaves no gap in the video.
            glHandler.notifyFrameUpdated(TextureFrame.obtain(textureId, width, height, rotation, ClockUtil.activeNanos()));
        }
    }

    /**
     * The caller drops frames that arrive before the handler is ready. The started flag sends the
     * GL and encoder init commands only once, and only after the capture size is known. The frame
     * that triggers them is posted after both commands.
     */
    private boolean ensureRendererReady() {
        if (glHandler == null) {
            glHandler = new EncodingThread(this);
        }
        boolean ready = glHandler.isReady();
        if (ready && !started && captureWidth > 0 && captureHeight > 0) {
            started = true;
            glHandler.notifyGlInit(eglContext);
            ((EncodingThread) glHandler).sendInitCmd(captureWidth, captureHeight, captureRotation, config.getOutputPath());
        }
        return ready;
    }

    @Override
    public boolean isRecording() {
        return recordResult != null;
    }

    @Override
    public void release() {
        // Whether a handler ever existed is read before the superclass release runs.
        boolean encoding = glHandler != null;
        super.release();
        // A recorder that never encoded has no result to wait for: it stops listening.
        if (!encoding) {
            eventListener.unbind(this);
        }
    }

    /**
     * Works on its own GL thread and holds the recorder weakly. If the recorder is collected, init
     * returns early and frames are only recycled.
     */
    static class EncodingThread extends GlHandler {
        private static final int CMD_INIT_ENCODER = 10001;

        private final WeakReference<GLRecorder> ownerRef;
        private EglSurface eglSurface;
        private FrameRenderingProgram renderProgram;
        private boolean firstFrame = true;

        EncodingThread(GLRecorder recorder) {
            super(recorder.name);
            ownerRef = new WeakReference<>(recorder);
        }

        void sendInitCmd(int width, int height, int rotation, String path) {
            // Width and height share arg1, 16 bits each: 1280x720 becomes 0x050002D0. Sizes above
            // 65535 would lose their high bits.
            handler.sendCmd(IHandler.Cmd.obtain(CMD_INIT_ENCODER, (0xffff & width) << 16 | (0xffff & height), rotation, path));
        }

        @Override
        protected boolean handleCmd(IHandler.Cmd cmd) {
            if (cmd.what == CMD_INIT_ENCODER) {
                // Shifting then masking undoes the packing: 0x050002D0 gives 1280 and 720. The
                // mask also strips the sign extension when a width has bit 15 set.
                initEncoder(0xffff & (cmd.arg1 >> 16), 0xffff & cmd.arg1, cmd.arg2, (String) cmd.obj);
                return true;
            }
            return super.handleCmd(cmd);
        }

        private void initEncoder(int width, int height, int rotation, String file) {
            GLRecorder recorder = ownerRef.get();
            // A repeated init command is ignored once an encoder exists, and nothing is built
            // without the EGL core.
            if (recorder == null || recorder.encoderCore != null || eglCore == null) {
                return;
            }
            CaptureConfig captureConfig = GameCaptureImpl.inst().getCurrentCaptureConfig();
            try {
                MediaMuxerWrapper muxer = recorder.createMuxer(file);
                if (muxer == null) {
                    return;
                }
                int fps = captureConfig.captureVideoFPS().expectCaptureFPS;
                // For rotations of 90 and 270 the encoder's size is swapped. A 1280x720 texture at
                // 90 degrees makes a 720x1280 video.
                if (rotation == 90 || rotation == 270) {
                    recorder.encoderCore = IVideoEncoderCore.create(muxer, captureConfig.captureQuality(), height, width, fps);
                } else {
                    recorder.encoderCore = IVideoEncoderCore.create(muxer, captureConfig.captureQuality(), width, height, fps);
                }
                // Drawing into this surface feeds the encoder's input, so the surface is made
                // current before the program is built.
                eglSurface = new EglWindowSurface(eglCore, recorder.encoderCore.getInputSurface(), true);
                eglSurface.makeCurrent();
                renderProgram = recorder.createRendererProgram();
                // A failed check only posts an error. Setup carries on, and frames are still
                // drawn.
                if (!renderProgram.checkProgram()) {
                    EventBus.getInstance().post(UlienRecordError.create(UlienRecordError.ERROR_CREATE_PROGRAM_FAILED));
                }
            } catch (Exception e) {
                // If this throws after the encoder is created but before the program is built,
                // renderProgram stays null and every frame is skipped.
                UlienLog.e(TAG, e.getMessage(), e);
                EventBus.getInstance().post(UlienRecordError.create(UlienRecordError.ERROR_ENCODER_CREATE_FAILED, e.getMessage(), e));
            }
        }

        @Override
        protected void onFrameUpdated(Frame frame) {
            if (isRelease() || !(frame instanceof TextureFrame)) {
                return;
            }
            TextureFrame texFrame = (TextureFrame) frame;
            GLRecorder recorder = ownerRef.get();
            IVideoEncoderCore encoderCore = recorder != null ? recorder.encoderCore : null;
            // Frames that arrive before setup finishes, or after setup failed, are not encoded but
            // are still recycled below.
            if (encoderCore != null && renderProgram != null) {
                try {
                    renderProgram.drawFrame(frame);
                    // The presentation time is set before the swap, which submits the drawn frame
                    // to the encoder with its active-clock timestamp.
                    eglSurface.setPresentationTime(texFrame.timestamp);
                    eglSurface.swapBuffers();
                    CaptureGlobalManager.recordLastVideoCapturedFramePTS(texFrame.timestamp);
                    // Only the first encoded frame posts this event, with its timestamp in
                    // nanoseconds as the data.
                    if (firstFrame) {
                        firstFrame = false;
                        UlienRecordEvent event = UlienRecordEvent.create(UlienRecordEvent.EVENT_VIDEO_ENCODING_FIRST_FRAME);
                        event.data = String.valueOf(texFrame.timestamp);
                        EventBus.getInstance().post(event);
                    }
                    // Drains without the end-of-stream flag, taking whatever output the encoder
                    // has ready after this frame.
                    encoderCore.drainEncoder(false);
                } catch (Exception e) {
                    // A failing frame posts an error and is reported, but the next frame is still
                    // encoded.
                    EventBus.getInstance().post(UlienRecordError.create(UlienRecordError.ERROR_UNEXPECTED_ENCODING_STATUS));
                    GameRecordEvents.sdkEvent("encodingError").put("message", e.getMessage()).report();
                    UlienLog.e(TAG, e.getMessage(), e);
                }
            }
            TextureFrame.recycle(texFrame);
        }

        @Override
        protected void releaseGl() {
            GLRecorder recorder = ownerRef.get();
            IVideoEncoderCore encoderCore = recorder != null ? recorder.encoderCore : null;
            if (encoderCore != null) {
                try {
                    // Drains with the end-of-stream flag set, before the surface and the context
                    // below are released.
                    encoderCore.drainEncoder(true);
                } catch (Exception e) {
                    UlienLog.e(TAG, e.getMessage(), e);
                }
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

    /**
     * Keeps the muxer in a field so that onEvent can stop it and checkResult can read its video
     * track. On failure it posts an error and returns null.
     */
    private MediaMuxerWrapper createMuxer(String path) {
        if (!CodecUtils.isValidFilePath(path)) {
            UlienRecordError error = UlienRecordError.create(UlienRecordError.ERROR_INVALID_FILE_PATH);
            error.message = UlienRecordError.code2desc(error.code) + ": " + path;
            EventBus.getInstance().post(error);
            return null;
        }
        try {
            muxer = muxerFactory.create(path);
            return muxer;
        } catch (Exception e) {
            UlienLog.e(TAG, e.getMessage(), e);
            EventBus.getInstance().post(UlienRecordError.create(UlienRecordError.ERROR_MUXER_CREATE_FAILED));
            return null;
        }
    }

    /**
     * Runs after every event and error, with force=false. RecordResult therefore posts event 200
     * once, and only after the video end arrives. Duration is the track's last minus first
     * timestamp, for example 6,000,000 - 1,000,000 = 5,000,000 µs. Without an AVMuxerWrapper
     * track, both values stay 0.
     */
    private void checkResult() {
        if (recordResult != null && !recordResult.hasCheckedCallBackResult()) {
            MediaMuxerWrapper.MediaTrackInfo videoTrack = muxer instanceof AVMuxerWrapper
                    ? ((AVMuxerWrapper) muxer).getVideoTrack() : null;
            long duration = 0;
            long size = 0;
            if (videoTrack != null) {
                duration = videoTrack.getLastPtsUs() - videoTrack.getFirstPtsUs();
                size = videoTrack.getWriteDataSize();
            }
            recordResult.checkCallBackResult(false, duration, size);
        }
    }

    private void onEvent(UlienEvent event) {
        if (recordResult != null && event instanceof UlienRecordEvent) {
            // The video-end event marks the result over and stores its data as the output path.
            recordResult.recordCaptureEventResult(event.code, ((UlienRecordEvent) event).data);
        }
        if (event.code == UlienRecordEvent.EVENT_ENCODING_VIDEO_END && event instanceof UlienRecordEvent && muxer != null) {
            try {
                muxer.stop();
            } catch (Exception e) {
                UlienLog.e(TAG, e.getMessage(), e);
                // The step above normally just made the result over. A failed stop then becomes
                // its error code, unless an earlier error already set one.
                if (recordResult != null && recordResult.isOver()) {
                    recordResult.recordError(UlienRecordError.create(UlienRecordError.ERROR_MUXER_RELEASE_FAILED, e.getMessage(), e));
                }
            }
        } else if (event.code == UlienRecordEvent.EVENT_CAPTURED_RESULT && event instanceof UlienRecordEvent) {
            // The result is handed over once. Clearing it and unbinding stop this recorder from
            // taking later events. Without a listener, the result is kept.
            if (recordResult != null && listener != null) {
                listener.onResult(recordResult);
                recordResult = null;
                eventListener.unbind(this);
            }
        }
        // After video end this posts event 200, which comes back through the shared listener to
        // deliver the result.
        checkResult();
        if (listener != null) {
            listener.onEvent(event);
        }
    }

    private void onError(UlienError error) {
        // The first error sets the result code. checkResult can then deliver a result that is
        // already over.
        if (recordResult != null) {
            recordResult.recordError(error);
        }
        checkResult();
        GameRecordEvents.callbackApiEvent("CaptureListenerOnError").put("code", error.code)
                .put("desc", error.message).report();
        if (listener != null) {
            listener.onError(error);
        }
    }

    /**
     * Holds the latest recorder strongly: once the session lets go of it at stop, the encoder's
     * end-of-stream and result events still have to reach it.
     */
    static class RecorderEventListener implements EventBus.Subscriber {
        GLRecorder owner;

        @Override
        public void onEvent(Object msg) {
            GLRecorder recorder = owner;
            if (recorder == null) {
                return;
            }
            // Events and errors go to separate handlers; other messages are ignored.
            if (msg instanceof UlienEvent) {
                recorder.onEvent((UlienEvent) msg);
            } else if (msg instanceof UlienError) {
                recorder.onError((UlienError) msg);
            }
        }

        void bind(GLRecorder recorder) {
            owner = recorder;
        }

        void unbind(GLRecorder recorder) {
            // Only the current owner can unbind, so an older recorder releasing late does not
            // detach a newer one.
            if (owner == recorder) {
                owner = null;
            }
        }
    }
}
