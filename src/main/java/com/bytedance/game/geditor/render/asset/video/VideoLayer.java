/*
 * Shows one video clip as a render layer. prepare opens an extractor over the clip's trimmed
 * range, creates an OES texture wrapped in a SurfaceTexture, and starts a FrameDecoder that
 * renders into a Surface on that texture. draw waits for the first frame, latches the newest image
 * and draws it through oesLayer at the layer's own size, while update draws the background fill
 * from the same texture. seek maps timeline time to source time with toSourceTime and either
 * forwards it to the decoder or keeps it for prepare. init and a successful prepare must come
 * before update or draw, because both dereference surfaceTexture and decoder.
 */
package com.bytedance.game.geditor.render.asset.video;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.bytedance.game.geditor.MediaEditorEngine.EventHandler;
import com.bytedance.game.geditor.api.ProcessorErrorCode;
import com.bytedance.game.geditor.api.effect.GTimePauseEffect;
import com.bytedance.game.geditor.api.effect.GTimeSpeedEffect;
import com.bytedance.game.geditor.api.source.visual.GBackgroundFillInfo;
import com.bytedance.game.geditor.decoder.FrameDecoder;
import com.bytedance.game.geditor.egl.GlHelper;
import com.bytedance.game.geditor.extractor.GMediaExtractor;
import com.bytedance.game.geditor.model.MediaType;
import com.bytedance.game.geditor.model.ProcessorException;
import com.bytedance.game.geditor.model.Waveform;
import com.bytedance.game.geditor.model.inner.InnerVideoClip;
import com.bytedance.game.geditor.render.asset.background.BackgroundAsset;
import com.bytedance.game.geditor.render.base.BaseLayer;
import com.bytedance.game.geditor.render.base.OesLayer;
import com.bytedance.game.geditor.util.EditorLog;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class VideoLayer extends BaseLayer {
    public static final String TAG = "VideoLayer";
    private final BackgroundAsset backgroundLayer;//底图
    private final InnerVideoClip clip;//音视频信息
    private final OesLayer oesLayer; // OES纹理
    private boolean started = false;//是否已准备
    private FrameDecoder decoder;//解码器
    /**
     * Microsecond offset from the clip's start, stored by seek while there is no decoder and
     * applied to the extractor in prepare, so a seek made before prepare is not lost.
     */
    private long pendingSeek = 0;//快进位置
    /**
     * Volatile because the frame listener writes it on the main looper while draw reads it on the
     * drawing thread.
     */
    private volatile boolean frameAvailable = false;//frame是否可用
    /**
     * Released by the first onFrameAvailable only. frameAvailable is never set back to false here,
     * so only the first draw waits.
     */
    private final Semaphore frameSignal = new Semaphore(0);//信号量，用于等待首帧可用

    /**
     * Null until prepare succeeds, and null again after releaseResources.
     */
    private SurfaceTexture surfaceTexture = null;//oesTextureId的包装

    private final EventHandler callback;
    private final int trackIndex;
    /**
     * -1 until prepare creates the texture.
     */
    private int oesTextureId = -1;

    public VideoLayer(InnerVideoClip clip,//媒体数据
                      GBackgroundFillInfo backgroundFillInfo,//背景
                      int videoTrackIndex,//轨道下标
                      EventHandler eventHandler) {//事件回调
        // Only stores the arguments and builds the child layers; the OES shader program is
        // compiled later, in init.
        this.clip = clip;
        this.oesLayer = new OesLayer();
        this.callback = eventHandler;
        this.trackIndex = videoTrackIndex;
        this.backgroundLayer = new BackgroundAsset(backgroundFillInfo);
    }

    @Override
    public void init() {
        // Builds oesLayer's shader program, so it must run on the GL thread before the first draw.
        super.init();
        oesLayer.init();
        backgroundLayer.init();
    }


    /**
     * 视频layer准备
     *
     * @return true：准备成功 false:准备失败
     */
    @Override
    public synchronized boolean prepare() {
        // started is set before any work, so the body runs at most once per instance; later calls
        // report whether it left a decoder (a failed or released layer has none).
        if (!started) {
            started = true;
        } else {
            return decoder != null;
        }

        GMediaExtractor videoExtractor;
        // The extractor's range is the clip's trim-in and duration scaled by 1E06 to microseconds
        // (1.5 becomes 1,500,000), and it is then moved to pendingSeek so an earlier seek still
        // applies.
        try {
            //1.1 视频流解封装为 videoExtractor
            videoExtractor = new GMediaExtractor(clip.getFilePath(), MediaType.VIDEO, (long) (clip.getTrimIn() * 1E06), (long) (clip.getDuration() * 1E06));
            if (!videoExtractor.isEndOfStream()) {
                videoExtractor.release();

                // Thrown so the catch below reports it as ERROR_OTHER with its stack trace and
                // prepare returns false.
                throw new Throwable("No Video Track!");
            }
            //1.2 videoExtractor跳转到开始的位置pendingSeek
            videoExtractor.seekTo(pendingSeek);

        } catch (Throwable e) {
            e.printStackTrace();
            // A ProcessorException goes to the callback unchanged, and any other failure is
            // wrapped with its stack trace; decoder stays null, so later prepare calls also return
            // false.
            if (e instanceof ProcessorException)
                callback.sendError((ProcessorException) e);
            else
                callback.sendError(new ProcessorException(ProcessorErrorCode.ERROR_OTHER, EditorLog.INSTANCE.stackTraceToString(e)));
            return false;
        }
        //1.3 创建纹理并启动视频解码
        try {
            // The same texture id is given to oesLayer, which samples it as the video frame, and
            // to backgroundLayer.
            oesTextureId = GlHelper.createTexture(true);
            oesLayer.setTextureId(oesTextureId);
            backgroundLayer.setTextureId(oesTextureId);

            // Frames that the decoder writes to the Surface built on this SurfaceTexture show up
            // in the texture only when draw calls updateTexImage.
            surfaceTexture = new SurfaceTexture(oesTextureId);
            // Runs on the main looper. If draw ran on the main thread, this callback could not
            // end the wait below, which would then always take the full 500 ms.
            surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                @Override
                public void onFrameAvailable(SurfaceTexture surfaceTextureC) {
                    if (!frameAvailable) {
                        frameAvailable = true;
                        frameSignal.release();
                    }
                }
            }, new Handler(Looper.getMainLooper()));

            // The decoder is configured with the Surface before start, so its output goes to
            // surfaceTexture.
            decoder = new FrameDecoder(clip.getStartShowPts(), videoExtractor, this.trackIndex, callback);

            Surface surface = new Surface(surfaceTexture);
            decoder.configure(surface);
            decoder.start();
        } catch (Throwable e) {
            e.printStackTrace();
            // Failures in texture, SurfaceTexture or decoder setup release the extractor and are
            // reported as ERROR_EGL, unless the failure is already a ProcessorException.
            videoExtractor.release();
            if (e instanceof ProcessorException) {
                callback.sendError((ProcessorException) e);
            } else {
                callback.sendError(new ProcessorException(ProcessorErrorCode.ERROR_EGL, EditorLog.INSTANCE.stackTraceToString(e)));
            }
            return false;
        }

        setSize(videoExtractor.getTrackIndex(), videoExtractor.getIndexCount());
        backgroundLayer.prepare();

        EditorLog.INSTANCE.debug("VideoLayer startDecoder videoName: " + clip.getFileName());
        return true;
    }

    @Override
    public void setSize(int width, int height) {
        // Only the first call with positive width and height takes effect; once both are set,
        // later calls return, so the layer keeps its first size. oesLayer takes the size as its
        // source size, and backgroundLayer gets both this size and this layer's current source
        // size.
        if (super.width > 0 && super.height > 0) {
            return;
        }
        super.setSize(width, height);
        oesLayer.setSourceSize(width, height);
        backgroundLayer.setSize(width, height);
        backgroundLayer.setSourceSize(sourceWidth, sourceHeight);
    }

    @Override
    public void update(long presentationTimeUs) {
        // Copies the SurfaceTexture transform into the background's matrix when it has one, so the
        // background samples the texture with the same transform, and then draws it.
        if (backgroundLayer.getMatrix() != null) {
            surfaceTexture.getTransformMatrix(backgroundLayer.getMatrix());
        }
        backgroundLayer.draw(presentationTimeUs);
    }

    @Override
    public void seek(long presentationTimeUs) {
        // Example: startShowPts 2,000,000 and pts 5,000,000 with no time effects give sourcePTS
        // 5,000,000 and startFromAsset 3,000,000, so the decoder seeks relative to the clip start.
        long sourcePTS = toSourceTime(presentationTimeUs);
        long startFromAsset = sourcePTS - clip.getStartShowPts();
        EditorLog.INSTANCE.info("VideoLayer call seek: pts = " + presentationTimeUs + " , sourcePTS = " + sourcePTS + "startFromAsset = " + startFromAsset);
        if (decoder != null) {
            decoder.seekTo(startFromAsset);
        } else {
            pendingSeek = startFromAsset;
        }
    }

    @Override
    public void draw(long presentationTimeUs) {
        super.draw(presentationTimeUs);
        //渲染视频
        isFrameReady(presentationTimeUs);
        // Only the first draw waits, for up to 500 ms; frameAvailable is then set true whether or
        // not the signal came, so a late first frame blocks just once. An interrupt is printed and
        // ignored.
        if (!frameAvailable) {
            try {
                frameSignal.tryAcquire(500, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            frameAvailable = true;
        }

        // Must run on the thread whose GL context owns the texture; it latches the newest decoded
        // frame before that frame's transform matrix is read.
        surfaceTexture.updateTexImage();
        //取 OES 纹理的变换矩阵
        surfaceTexture.getTransformMatrix(oesLayer.getTextureMatrix());
        //1.默认的surface 宽和高，即当前播放器的视口大小
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0);
        //source video 的尺寸
        GLES20.glViewport(0, 0, width, height);

        // Drawn with viewport (0, 0, width, height) after the caller's viewport was saved;
        // restoring it afterwards keeps later layers in the same pass on the caller's viewport.
        oesLayer.draw(presentationTimeUs);

        //恢复 viewport ，即播放器的视图
        GLES20.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
    }

    private void releaseResources() {
        // The decoder is stopped before the SurfaceTexture is released, so it no longer writes to
        // a released surface; the texture is deleted only if a SurfaceTexture existed.
        if (decoder != null) {
            decoder.stop();
            decoder = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
            GlHelper.deleteTexture(oesTextureId);
        }
    }

    @Override
    public void release() {
        // Child layers are released before the decoder and SurfaceTexture.
        super.release();
        oesLayer.release();
        backgroundLayer.release();
        releaseResources();
    }

    /**
     * 判断解码器在对应的源时间是否已有帧
     *
     * @param presentationTimeUs 时间线时间戳
     * @return true：已有帧 false：尚未就绪
     */
    private boolean isFrameReady(long presentationTimeUs) {
        // Needs a decoder, so it is valid only after a successful prepare.
        long targetTimeUs = toSourceTime(presentationTimeUs);
        return decoder.hasFrameAt(targetTimeUs);    //检查是否有数据
    }


    private long toSourceTime(long presentationTimeUs) {
        long timelinePtsUs = presentationTimeUs;

        // Pauses freeze the source. With startShowPts 0 and a 1 s pause at 2 s, the span is
        // 2,000,000 to 3,000,000: pts 2,500,000 maps to 2,000,000, while pts 4,000,000 lies after
        // the span, adds 1,000,000 to totalTimePause and gives 3,000,000.
        long totalTimePause = 0;//检查是否有停止时间
        for (GTimePauseEffect pauseEffect : clip.getTimePauseList()) {
            long startTimePause = (long) (clip.getStartShowPts() + (pauseEffect.getStartTime() * 1000.0 * 1000.0));
            long endTimePause = (long) (startTimePause + pauseEffect.getDuration() * 1000.0 * 1000.0);
            if (presentationTimeUs > startTimePause && presentationTimeUs <= endTimePause) {
                timelinePtsUs = startTimePause;
                // The first pause containing the pts ends the scan, so pauses after it in the list
                // are not subtracted.
                break;
            }
            if (presentationTimeUs > endTimePause) {
                totalTimePause += pauseEffect.getDuration() * 1000.0 * 1000.0;
            }
        }
        timelinePtsUs = timelinePtsUs - totalTimePause;
        // Each speed effect covers duration seconds of source shown over duration / speedScale of
        // timeline. With start 1 s, duration 2 s and speed 2, the span is 1,000,000 to 2,000,000:
        // 1,500,000 maps to 2,000,000, while 3,000,000 lies after the span and becomes 3,000,000
        // minus (1 − 2) s, that is 4,000,000.
        for (GTimeSpeedEffect effect : clip.getTimeSpeedList()) {
            long start = (long) (clip.getStartShowPts() + (effect.getStartTime() * 1000.0 * 1000.0));
            long end = (long) (start + (effect.getDuration() / effect.getSpeedScale()) * 1000.0 * 1000.0);
            if (timelinePtsUs > start && timelinePtsUs <= end) {
                timelinePtsUs = start + (long) ((timelinePtsUs - start) * effect.getSpeedScale());
                // Effects are applied in list order, each to the result of the ones before it.
                continue;
            }
            if (timelinePtsUs > end) {
                timelinePtsUs = (long) (timelinePtsUs - ((effect.getDuration() / effect.getSpeedScale() - effect.getDuration()) * 1000.0 * 1000.0));
            }
        }

        //曲线变速
        if (clip.getCurveSpeedEffect() != null) {
            // Only the first waveform whose interval contains the time applies. It is evaluated at
            // the seconds elapsed since startShowPts, and its result, in seconds, is turned back
            // into microseconds counted from startShowPts.
            for (Waveform waveform : clip.getEffects()) {
                if (waveform.getInterval().contains(timelinePtsUs)) {
                    timelinePtsUs = (long) (waveform.evaluate((timelinePtsUs - clip.getStartShowPts()) / 1E06) * 1000.0 * 1000.0) + clip.getStartShowPts();
                    break;
                }
            }
        }
        return timelinePtsUs;
    }
}
