/*
 * Records one RecordSession at a time. Depending on the config's mode, it runs a video side (a
 * renderer fed by GameCapture), an audio side (an encoder fed by AudioHook), or both. Callbacks
 * from either side store their results on the current session, stop both sides and call
 * notifyResult, which reports and clears the session only once it counts as finished. The
 * recordResultSink factory gives both sides of a session the same muxer. On a hardware buffer
 * failure, with the fallback setting on, the same config is started again without the single
 * process codec.
 */
package com.bytedance.ttgame.record;

import com.bytedance.gamerecord.ulien.common.AVMuxerWrapper;
import com.bytedance.gamerecord.ulien.common.MediaMuxerWrapper;
import com.bytedance.gamerecord.ulien.utils.EventBus;
import com.bytedance.gamerecord.ulien.utils.GameRecordEvents;
import com.bytedance.ttgame.audio.AudioHook;
import com.bytedance.ttgame.encoder.aac.AacEncoderConfig;
import com.bytedance.ttgame.encoder.aac.AsyncAacEncoder;
import com.bytedance.ttgame.encoder.aac.BaseAacEncoder;
import com.bytedance.ttgame.encoder.aac.SyncAacEncoder;
import com.bytedance.ttgame.encoder.common.AudioEncoderErrorCode;
import com.bytedance.ttgame.encoder.common.BaseEncoder;
import com.bytedance.ttgame.encoder.common.EncodeResult;
import com.bytedance.ttgame.encoder.common.EncoderCallback;
import com.bytedance.ttgame.encoder.pcm.MultiTracksPCMEncoder;
import com.bytedance.ttgame.encoder.process.RemoteAudioEncoderProxy;
import com.bytedance.ttgame.record.video.GameCapture;
import com.bytedance.ttgame.record.video.RecordResult;
import com.bytedance.ttgame.record.video.SettingsManager;
import com.bytedance.ttgame.record.video.UlienError;
import com.bytedance.ttgame.record.video.UlienEvent;
import com.bytedance.ttgame.record.video.base.UlienCaptureError;
import com.bytedance.ttgame.record.video.codec.UlienRecordEvent;
import com.bytedance.ttgame.record.video.gl.GLEncoderProxy;
import com.bytedance.ttgame.record.video.gl.GLRecorder;
import com.bytedance.ttgame.record.video.gl.GlRenderer;
import com.bytedance.ttgame.record.video.gl.RecordResultListener;

import java.io.File;

class GameRecorderImpl extends GameRecorder {

    private static final String TAG11 = "GameRecorderImpl";
    /**
     * Built on each start for VIDEO_FIRST and VIDEO_ONLY; stopVideoCapture nulls it, which makes a
     * repeated stop do nothing.
     */
    private GlRenderer videoRecorder;
    /**
     * Built on each start for VIDEO_FIRST and AUDIO_ONLY; it may be a RemoteAudioEncoderProxy
     * around the real encoder.
     */
    private BaseEncoder<EncodeResult> audioEncoder;
    private GameCapture capture;
    /**
     * The current run: replaced on each accepted start and cleared by notifyResult once that run
     * is finished.
     */
    private RecordSession session;
    /**
     * Set when a fallback restart is scheduled for a run with audio, so the old encoder's next
     * onComplete is dropped instead of ending the new session.
     */
    private boolean fallbackPending = false;

    /**
     * Device id and host info are pushed into GameCapture before the capture is created, so they
     * must already be set.
     */
    public GameRecorderImpl() {
        GameCapture.setDeviceId(deviceId);
        GameCapture.setHostInfo(hostInfo);
        capture = GameCapture.create(getContext());
    }

    @Override
    public void startRecording(RecordConfig2 config) {
        // A null config or an empty path starts nothing, and no listener is told.
        if (config == null || config.outputPath == null || config.outputPath.isEmpty()) {
            return;
        }

        // Only a video side that is still recording blocks a new start; an audio-only run does
        // not.
        if (session != null && videoRecorder != null && videoRecorder.isRecording()) {
            return;
        }

        // Reported before either side starts, so a start that fails later is still counted.
        GameRecordEvents.customEvent(RecordEventKeys.START_RECORDING_EVENT)
                .addCategoryParam(RecordEventKeys.MEDIA_TYPE, config.mode)
                .addCategoryParam(RecordEventKeys.VIDEO_QUALITY, config.captureConfig.captureQuality())
                .addCategoryParam(RecordEventKeys.AUDIO_CODEC, config.getAudioCodec())
                .addCategoryParam(RecordEventKeys.IS_FALLBACK_TRY, config.fallbackTry)
                .addCategoryParam(RecordEventKeys.IS_SINGLE_CODEC_ENABLE, SettingsManager.isEnableSingleProcessCodec())
                .addMetricParam(RecordEventKeys.FPS, config.captureConfig.captureVideoFPS().expectCaptureFPS)
                .addExtraParam(RecordEventKeys.FPS_AMPLITUDE, config.captureConfig.captureVideoFPS().upAmplitude)
                .report();

        // The callbacks below read the field session, not this object, so they act on whatever run
        // is current when they fire.
        session = new RecordSession(config);
        RecordMode mode = session.config.getMode();
        if (mode == RecordMode.VIDEO_FIRST || mode == RecordMode.VIDEO_ONLY) {
            RecordResultListener videoRecordListener = new RecordResultListener() {
                // The listener is captured at start, so this run's callbacks go to its own
                // listener even after session is replaced.
                final RecordListener listener = session.config.listener;

                @Override
                public void onResult(RecordResult result) {
                    // session is null here if notifyResult has already cleared it.
                    if (session != null) {
                        session.videoResult = result;
                    }

                    // Either side finishing stops both sides; notifyResult then decides whether
                    // the session is complete.
                    stopVideoCapture();
                    stopAudioRecord();
                    notifyResult(listener);
                }

                @Override
                public void onEvent(UlienEvent event) {
                    // The first encoded video frame marks video as done. The event's data, parsed
                    // as a number, becomes endTimeNs, which RecordSession uses as the video clock
                    // for audio offsets and duration. Data that does not parse leaves it at 0.
                    if (event.code == UlienRecordEvent.EVENT_VIDEO_ENCODING_FIRST_FRAME && session != null) {
                        session.videoDone = true;
                        if (event instanceof UlienRecordEvent) {
                            try {
                                session.endTimeNs = Long.parseLong(((UlienRecordEvent) event).data);
                            } catch (Throwable ignored) {
                            }
                        }
                    }
                    GameRecorderImpl.this.dispatchEvent(listener, event);
                }

                @Override
                public void onError(UlienError error) {
                    stopVideoCapture();
                    stopAudioRecord();

                    // Retry once without single process codec
                    if (SettingsManager.disableSingleCodecAsFallback
                            && error.code == UlienCaptureError.ERROR_HARDWARE_BUFFER_FAILED) {
                        // Only a run with audio has a stale audio completion to drop.
                        fallbackPending = config.hasAudio();
                        // The setting is changed in SettingsManager, not on config, so on the
                        // restart getAudioCodec and the video branch below read the new value.
                        SettingsManager.setEnableSingleProcessCodec(false);
                        config.fallbackTry = true;
                        // The same config object, now flagged as a fallback try, is reused; the
                        // restart goes through EventBus instead of running inside this callback.
                        EventBus.getInstance().post(() -> startRecording(config));
                    } else {
                        GameRecorderImpl.this.dispatchError(listener, error);
                    }
                }
            };

            // In single process mode, GLEncoderProxy gets the audio codec, or -1 when the mode has
            // no audio. Otherwise GLRecorder writes through recordResultSink, the muxer factory it
            // shares with the AAC encoders.
            if (SettingsManager.isEnableSingleProcessCodec()) {
                videoRecorder = new GLEncoderProxy(session.config.outputPath, session.config.hasAudio() ? session.config.getAudioCodec() : -1, videoRecordListener);
            } else {
                GLRecorder.Config videoRecordConfig = new GLRecorder.Config() {
                    @Override
                    public String getOutputPath() {
                        // Read when called, so it returns the path of whatever session is current
                        // at that moment.
                        return session.config.outputPath;
                    }
                };
                videoRecorder = new GLRecorder(videoRecordConfig, videoRecordListener, recordResultSink);
            }
            capture.startCapture(session.config.captureConfig, videoRecorder);
        }

        if (mode == RecordMode.VIDEO_FIRST || mode == RecordMode.AUDIO_ONLY) {
            EncoderCallback<EncodeResult> audioRecordListener = new EncoderCallback<EncodeResult>() {
                final RecordListener listener = session.config.listener;

                @Override
                public void onComplete(boolean success, EncodeResult data) {
                    // The first completion after a fallback restart belongs to the old encoder, so
                    // it is dropped.
                    if (fallbackPending) {
                        fallbackPending = false;
                        return;
                    }
                    // A completed audio side counts as done even when no frame came, so the
                    // session does not wait on a video side that has nothing to deliver.
                    if (session != null && success && data != null) {
                        session.audioResult = data;
                        session.audioDone = true;
                    }
                    stopVideoCapture();
                    stopAudioRecord();
                    notifyResult(listener);
                }

                @Override
                public void onError(int code, String err) {
                    // audioResult is set just before AudioHook.startRecord, so an error code lands
                    // in it and notifyResult reports it.
                    if (session != null && session.audioResult != null) {
                        session.audioResult.errorCode = code;
                        session.audioResult.errorMessage = err;
                    }
                    stopVideoCapture();
                    stopAudioRecord();
                    dispatchError(listener, new RecordError(code, err));
                }

                @Override
                public void onWarning(int code, String data) {
                    // The first audio frame marks audio as done. Its data is multiplied by 1000
                    // into startTimeNs; for example "1500" becomes 1500000. Data that does not
                    // parse leaves it at 0.
                    if (code == AudioEncoderErrorCode.WARN_FIRST_FRAME && session != null) {
                        session.audioDone = true;
                        try {
                            session.startTimeNs = Long.parseLong(data) * 1000;
                        } catch (Throwable ignored) {
                        }
                    }
                    dispatchEvent(listener, new UlienAudioEvent(code, data));
                }
            };
            int wAudioFormat = session.config.getAudioCodec();
            // PCM goes to a separate file with the extension replaced: "/x/rec.mp4" becomes
            // "/x/rec.wav", "/x/rec" becomes "/x/rec.wav", and "/x/.rec" has a dot at index 0, so
            // it becomes "/x/.rec.wav".
            if (wAudioFormat == RecordConfig2.CODEC_PCM) {
                String wavFilePath = session.config.outputPath;
                File file = new File(wavFilePath);
                String filename = file.getName();
                String parentPath = file.getParent();
                int index = filename.lastIndexOf(".");
                if (index > 0) {
                    wavFilePath = parentPath + File.separator + filename.substring(0, index) + ".wav";
                } else {
                    wavFilePath += ".wav";
                }
                RecordFileUtils.prepareFile(wavFilePath);
                // The PCM encoder gets no muxer factory, so it writes its own file, separate from
                // the video muxer.
                audioEncoder = new MultiTracksPCMEncoder(wavFilePath);
                audioEncoder.setCallback(audioRecordListener);
            } else if (wAudioFormat == RecordConfig2.CODEC_AAC) {
                // End of stream is enabled only when video is recorded as well, and flush on
                // release only for audio-only runs. Any codec other than PCM or AAC, CODEC_NONE
                // included, falls to the sync encoder below.
                AacEncoderConfig aacEncoderConfig = new AacEncoderConfig(1, 256 * 1024, session.config.outputPath);
                aacEncoderConfig.setEosEnabled(mode == RecordMode.VIDEO_FIRST);
                audioEncoder = new AsyncAacEncoder(aacEncoderConfig, recordResultSink);
                audioEncoder.setCallback(audioRecordListener);
                ((BaseAacEncoder) audioEncoder).setFlushOnRelease(mode == RecordMode.AUDIO_ONLY);
            } else {
                AacEncoderConfig aacEncoderConfig = new AacEncoderConfig(1, 256 * 1024, session.config.outputPath);
                aacEncoderConfig.setEosEnabled(mode == RecordMode.VIDEO_FIRST);
                audioEncoder = new SyncAacEncoder(aacEncoderConfig, recordResultSink);
                audioEncoder.setCallback(audioRecordListener);
                ((BaseAacEncoder) audioEncoder).setFlushOnRelease(mode == RecordMode.AUDIO_ONLY);
            }

            if (SettingsManager.isEnableAudioSingleProcessCodec()) {
                // The proxy wraps whichever encoder was built above; from here on, AudioHook and
                // stopAudioRecord deal only with the proxy.
                audioEncoder = new RemoteAudioEncoderProxy(getContext(), audioEncoder);
            }

            // A fresh result exists before recording starts, so onError, stopAudioRecord and
            // notifyResult always have one to write to or read.
            session.audioResult = new EncodeResult();
            int result = AudioHook.startRecord(audioEncoder);
            // A non-zero start code is reported as an error and then as a failed completion, which
            // stops both sides and gives notifyResult a chance to run.
            if (result != 0) {
                audioRecordListener.onError(result, "start audio record failed");
                audioRecordListener.onComplete(false, session.audioResult);
            }
        }
    }

    @Override
    public void pauseRecording() {
        GameRecordEvents.apiCallEvent(RecordEventKeys.PAUSE_RECORDING_EVENT).report();

        // Only VIDEO_FIRST reaches the capture; in VIDEO_ONLY or AUDIO_ONLY the call is counted
        // but does nothing.
        if (session != null && session.config != null && session.config.mode == RecordMode.VIDEO_FIRST) {
            capture.pauseCapture();
        }
    }

    @Override
    public void resumeRecording() {
        GameRecordEvents.apiCallEvent(RecordEventKeys.RESUME_RECORDING_EVENT).report();

        if (session != null && session.config != null && session.config.mode == RecordMode.VIDEO_FIRST) {
            capture.resumeCapture();
        }
    }

    @Override
    public void stopRecording() {
        GameRecordEvents.apiCallEvent(RecordEventKeys.STOP_RECORDING_EVENT).report();

        // Stop does not notify directly; the result arrives later through the side callbacks.
        stopVideoCapture();
        stopAudioRecord();
    }

    private void stopVideoCapture() {
        // The reference is dropped after stopping, so a repeated stop does nothing and the next
        // start builds a new renderer.
        if (videoRecorder != null) {
            capture.stopCapture(videoRecorder);
            videoRecorder = null;
        }
    }

    private void stopAudioRecord() {
        if (audioEncoder != null) {
            // The encoder is detached from AudioHook before it is stopped: a first buffer after
            // the stop would start it with no stop to follow. It is then dropped so a second call
            // does nothing.
            AudioHook.stopRecord(audioEncoder);
            // An encoder that no buffer has prepared has nothing to stop and would never report:
            // unless the side has failed, it completes here (later, on the main thread, as any
            // completion does) with no files, as a run stopped before its first frame is written.
            if (!audioEncoder.isPrepared() && session.audioResult.isSuccess()) {
                // The callback and result are kept in locals because audioEncoder is nulled below,
                // before the posted completion runs.
                EncoderCallback<EncodeResult> callback = audioEncoder.getCallback();
                EncodeResult result = session.audioResult;
                result.setFinished(true);
                EventBus.getInstance().post(() -> callback.onComplete(true, result));
            }
            audioEncoder.stop(true);
            audioEncoder = null;
        }
    }

    private void notifyResult(RecordListener listener) {
        // With no listener, the session is never cleared here; it stays until the next start
        // replaces it.
        if (listener == null) {
            return;
        }
        RecordSession finalSession = session;
        // If the session is not finished yet, nothing happens; the other side's later callback
        // calls this again.
        if (finalSession != null && finalSession.isFinished()) {
            RecordConfig2 config = finalSession.config;
            // A side with no result is reported as Integer.MIN_VALUE.
            GameRecordEvents.customEvent(RecordEventKeys.RECORDING_RESULT_EVENT)
                    .addCategoryParam(RecordEventKeys.MEDIA_TYPE, config.mode)
                    .addCategoryParam(RecordEventKeys.VIDEO_QUALITY, config.captureConfig.captureQuality())
                    .addCategoryParam(RecordEventKeys.AUDIO_CODEC, config.getAudioCodec())
                    .addMetricParam(RecordEventKeys.FPS, config.captureConfig.captureVideoFPS().expectCaptureFPS)
                    .addExtraParam(RecordEventKeys.FPS_AMPLITUDE, config.captureConfig.captureVideoFPS().upAmplitude)
                    .addCategoryParam(RecordEventKeys.RESULT, finalSession.isSuccess())
                    .addCategoryParam(RecordEventKeys.VIDEO_RESULT, finalSession.videoResult != null ? finalSession.videoResult.getResultCode() : Integer.MIN_VALUE)
                    .addCategoryParam(RecordEventKeys.AUDIO_RESULT, finalSession.audioResult != null ? finalSession.audioResult.errorCode : Integer.MIN_VALUE)
                    .report();
            // The listener receives the session object itself; the field is then cleared, so late
            // callbacks from this run find no session.
            listener.onResult(session);
            session = null;
        }
    }

    private void dispatchEvent(RecordListener listener, UlienEvent event) {
        if (listener != null) {
            listener.onEvent(event);
        }
    }

    private void dispatchError(RecordListener listener, UlienError error) {
        if (listener != null) {
            listener.onError(error);
        }
    }

    @Override
    public boolean isRecording() {
        if (session == null || session.config == null) {
            return false;
        }
        RecordMode mode = session.config.mode;
        if (mode == RecordMode.VIDEO_FIRST) {
            // VIDEO_FIRST counts as recording while either side is active, for example while audio
            // is still encoding after video has stopped.
            return (!capture.isStopped() && videoRecorder != null && videoRecorder.isRecording()) || (audioEncoder != null && audioEncoder.isEncoding());
        }
        if (mode == RecordMode.VIDEO_ONLY) {
            return !capture.isStopped() && videoRecorder != null && videoRecorder.isRecording();
        }
        if (mode == RecordMode.AUDIO_ONLY) {
            return audioEncoder != null && audioEncoder.isEncoding();
        }

        return false;
    }

    @Override
    public void release() {
        // Release only stops; the capture and the muxer factory stay with this instance.
        stopRecording();
    }

    /**
     * One muxer is shared within a session and reused until it is released. After that, or in a
     * new session, the next create builds a new one for the given path.
     */
    private final MediaMuxerWrapper.MuxerFactory recordResultSink = new MediaMuxerWrapper.MuxerFactory() {

        // The last muxer built and the session it was built for; both outlive the session on this
        // instance.
        MediaMuxerWrapper muxer;
        RecordSession muxerSession;

        @Override
        public MediaMuxerWrapper create(String outputPath) {
            // Reuse the session's muxer until it has been released. A round that ended without
            // stopping its muxer (a failed open, a video side that never came) does not pass it on.
            if (muxer != null && !muxer.isReleased() && muxerSession == session) {
                return muxer;
            }

            // VIDEO_ONLY and VIDEO_FIRST with PCM get the same AVMuxerWrapper arguments, because
            // PCM audio is written to its own .wav file and never comes through this factory;
            // AUDIO_ONLY gets a plain MediaMuxerWrapper.
            muxerSession = session;
            RecordMode mode = session.config.mode;
            if (mode == RecordMode.VIDEO_FIRST) {
                if (session.config.getAudioCodec() != RecordConfig2.CODEC_PCM) {
                    muxer = new AVMuxerWrapper(outputPath, true, true);
                } else {
                    muxer = new AVMuxerWrapper(outputPath, true, false);
                }
            } else if (mode == RecordMode.VIDEO_ONLY) {
                muxer = new AVMuxerWrapper(outputPath, true, false);
            } else {
                muxer = new MediaMuxerWrapper(outputPath);
            }
            return muxer;
        }
    };
}
