/*
 * Runs the encoding side of a bound audio-encoding service: the binder stub in mStub builds an
 * encoder, maps the client's shared memory read-only, and feeds each frame from that memory to the
 * encoder. A client must call prepareAsAACEncoder or prepareAsPCMEncoder first; until a prepare
 * succeeds and the memory is mapped, notifyHandleData drops every frame without error. The three
 * fields mAudioEncoder, mSharedBuffer and mBuffer are shared state that each prepare replaces and
 * stop and onUnbind release. Encoder results travel back to the client through
 * EncoderCallbackAdapter.
 */
package com.bytedance.ttgame.encoder.process;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SharedMemory;

import com.bytedance.gamerecord.ulien.common.MuxerManager;
import com.bytedance.gamerecord.ulien.common.MuxerManagerMuxer;
import com.bytedance.gamerecord.ulien.utils.Logger;
import com.bytedance.gamerecord.ulien.utils.SubprocessManager;
import com.bytedance.ttgame.encoder.aac.AacEncoderConfig;
import com.bytedance.ttgame.encoder.aac.AsyncAacEncoder;
import com.bytedance.ttgame.encoder.aac.SyncAacEncoder;
import com.bytedance.ttgame.encoder.common.AudioEncoderConfig;
import com.bytedance.ttgame.encoder.common.BaseEncoder;
import com.bytedance.ttgame.encoder.common.EncodeResult;
import com.bytedance.ttgame.encoder.common.EncoderCallback;
import com.bytedance.ttgame.encoder.common.IEncoderCallback;
import com.bytedance.ttgame.encoder.pcm.MultiTracksPCMEncoder;
import com.bytedance.ttgame.encoder.pcm.PcmTrackConfig;

import java.nio.ByteBuffer;

public class AudioEncodeService extends Service {
    private final static String TAG = "AudioEncodeService";

    /**
     * Replaced on every prepare call and set to null when building an AAC encoder fails, which
     * turns notifyHandleData and notifyStateChanged into no-ops.
     */
    private BaseEncoder<EncodeResult> mAudioEncoder;

    /**
     * Region handed over by the client; closed when a different region replaces it, or on stop.
     */
    private SharedMemory mSharedBuffer;

    /**
     * Read-only mapping of mSharedBuffer, the view the encoder reads each frame's samples from.
     */
    ByteBuffer mBuffer = null;

    private final IAudioEncodeService.Stub mStub = new IAudioEncodeService.Stub() {
        @Override
        public void prepareAsAACEncoder(AacEncoderConfig config, SharedMemory buffers, IEncoderCallback callback) {
            try {
                MuxerManagerMuxer muxer = MuxerManager.getOrCreateAvMuxer(config.getOutputPath(), config.isEosEnabled(), true);
                if (config.isAsync()) {
                    mAudioEncoder = new AsyncAacEncoder(config, muxer);
                } else {
                    mAudioEncoder = new SyncAacEncoder(config, muxer);
                }
            } catch (Throwable t) {
                t.printStackTrace();
                mAudioEncoder = null;
                throw new IllegalStateException(t);
            }


            mAudioEncoder.setCallback(new EncoderCallbackAdapter(callback));
            realPrepare(buffers, config, callback);
        }

        @Override
        public void prepareAsPCMEncoder(PcmTrackConfig config, SharedMemory buffers, IEncoderCallback callback) {
            // The PCM path needs only the output path and uses no muxer.
            mAudioEncoder = new MultiTracksPCMEncoder(config.getOutputPath());
            mAudioEncoder.setCallback(new EncoderCallbackAdapter(callback));
            realPrepare(buffers, config, callback);
        }

        @Override
        public void notifyHandleData(long extra, long timestamp, int sampleCount, int channelCount,
                                     int bytesPerSample, int frameCount, int flags,
                                     long presentationTimeUs) {

            // Frames that arrive before a successful prepare, or after a failed mapping, are
            // ignored.
            if (mSharedBuffer == null || mBuffer == null || mAudioEncoder == null) {
                return;
            }

            try {
                // The client writes each frame at offset 0, so resetting the position lets the
                // encoder read the new frame from the start of the region.
                mBuffer.rewind();
                mAudioEncoder.onAudioData(extra, timestamp, sampleCount, channelCount,
                        bytesPerSample, frameCount, flags, mBuffer, presentationTimeUs);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        @Override
        public void notifyStateChanged(int state, int code, String message) {
            if (mAudioEncoder != null) {
                mAudioEncoder.onStateChanged(state, code, message);
            }
        }

        // Unmaps the old view, closes the old region only if it is a different object, then maps
        // the new one; if mapping fails mBuffer stays null and frames are dropped with just a log
        // entry.
        private void realPrepare(SharedMemory buffer, AudioEncoderConfig config, IEncoderCallback callback) {
            if (mBuffer != null) {
                try {
                    SharedMemory.unmap(mBuffer);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                mBuffer = null;
            }
            // The identity check keeps a repeat prepare with the same region from closing the
            // memory it is about to map.
            if (mSharedBuffer != null && mSharedBuffer != buffer) {
                mSharedBuffer.close();
            }
            mSharedBuffer = buffer;
            try {
                mBuffer = mSharedBuffer.mapReadOnly();
            } catch (Throwable t) {
                Logger.errorTaggedWithThrowable(TAG, "mapReadOnlyFail", t);
            }
        }

        @Override
        public void stop(boolean finished) {
            if (mAudioEncoder != null) {
                mAudioEncoder.stop(finished);
            }
            // The mapping in mBuffer is not released here; onUnbind or the next realPrepare unmaps
            // it.
            if (mSharedBuffer != null) {
                mSharedBuffer.close();
            }
        }
    };

    @Override
    public boolean onUnbind(Intent intent) {
        SubprocessManager.setMainActive(false);

        try {
            SharedMemory.unmap(mBuffer);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return super.onUnbind(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // When the optional extra is present, its class name is stored and invoked with this
        // service before the binder is returned.
        String callback = intent.getStringExtra("subprocess_callback");
        if (callback != null) {
            SubprocessManager.setCallbackClassName(callback);
            SubprocessManager.invokeCallback(this);

        }
        SubprocessManager.setMainActive(true);

        return mStub;
    }

    /**
     * Turns the encoder's local callbacks into calls on the client's IEncoderCallback: results are
     * sent as JSON strings and warnings become onEvent calls. Each call is guarded so that a
     * failing client cannot throw into the encoder.
     */
    private static class EncoderCallbackAdapter implements EncoderCallback<EncodeResult> {

        private final IEncoderCallback callback;

        public EncoderCallbackAdapter(IEncoderCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onComplete(boolean success, EncodeResult result) {
            if (callback != null) {
                try {
                    // A null result makes toJson throw, which the catch below absorbs, so the
                    // client then gets no result call.
                    callback.onResult(success, result.toJson().toString());
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onError(int code, String msg) {
            if (callback != null) {
                try {
                    callback.onError(code, msg);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onWarning(int code, String msg) {
            if (callback != null) {
                try {
                    callback.onEvent(code, msg);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
