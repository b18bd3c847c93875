/*
 * Plays decoded 16-bit PCM from MediaCodec output buffers through a streaming AudioTrack and
 * estimates the playback position. enqueue queues a codec, buffer index and serial number. Each
 * renderBuffer call writes the head element without blocking, drops elements whose serial does not
 * match, and releases codec buffers once fully written or at end of stream. prepare must run
 * before rendering; seekTo recreates the track and records the new start offset; stop clears the
 * queue, releases the track and turns later enqueue calls into no-ops.
 */
package com.bytedance.game.geditor.preview;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTimestamp;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;

import com.bytedance.game.geditor.api.ProcessorErrorCode;
import com.bytedance.game.geditor.config.GMediaEditorConfig;
import com.bytedance.game.geditor.model.ProcessorException;
import com.bytedance.game.geditor.util.EditorLog;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;

public class AudioTrackRenderer {
    private final static String TAG = AudioTrackRenderer.class.getSimpleName();
    private AudioTrack audioTrack;
    /**
     * Capacity is Integer.MAX_VALUE, so put in enqueue only waits once that many elements are
     * pending.
     */
    private final LinkedBlockingQueue<QueueElement> queue = new LinkedBlockingQueue<>(Integer.MAX_VALUE);
    /**
     * Volatile so a stop is visible to threads calling enqueue; once set it is never cleared.
     */
    private volatile boolean stopped = false;

    private final MediaFormat format;
    private int sampleRate;
    private AudioTimestamp audioTimestamp;
    private Method getLatencyMethod;
    /**
     * Microsecond time of the last timestamp and latency refresh; the constructor back-dates it by
     * one interval so the first getPositionUs refreshes at once.
     */
    private long lastTimestampUs;
    private long latencyUs;
    private static final int LATENCY_REFRESH_INTERVAL_US = 20000;
    private boolean timestampValid = false;
    /**
     * Media position of the last seek; a recreated track counts frames from zero, so this is added
     * to every reported position.
     */
    private long positionOffsetUs = 0;
    /**
     * Remembers play versus pause so seekTo can restart the new track.
     */
    private boolean playing = false;
    private final AudioPreview callback;

    public AudioTrackRenderer(MediaFormat format, AudioPreview callback) {
        this.callback = callback;
        this.format = format;
        lastTimestampUs = System.nanoTime() / 1000 - LATENCY_REFRESH_INTERVAL_US;
    }

    /**
     * prepare初始化
     */
    public void prepare() throws ProcessorException {
        // Any throwable, including the IllegalArgumentException for an unsupported channel count,
        // is rethrown as ProcessorException with ERROR_AUDIO_TRACKER.
        try {
            createAudioTrack();
        } catch (Throwable ex) {
            ex.printStackTrace();
            throw new ProcessorException(ProcessorErrorCode.ERROR_AUDIO_TRACKER,EditorLog.INSTANCE.stackTraceToString(ex));
        }
    }

    private void createAudioTrack() {
        int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);//获取AudioTrack解码参数
        int inputChannelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        int channelConfig = 0;
        // Only 1, 2 and 6 channels map to an output mask; any other count throws.
        switch (inputChannelCount) {
            case 1:
                channelConfig = AudioFormat.CHANNEL_OUT_MONO;
                break;
            case 2:
                channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
                break;
            case 6:
                channelConfig = AudioFormat.CHANNEL_OUT_5POINT1;
                break;
            default:
                throw new IllegalArgumentException();
        }
        // 计算最小缓冲区
        int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        // BufferSize 设为最小缓冲区的两倍
        EditorLog.INSTANCE.info(TAG + " minBufferSize = " + minBufferSize + " , sampleRate = " + sampleRate + " , channelCount = " + inputChannelCount);

        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT, minBufferSize * 2, AudioTrack.MODE_STREAM);
        this.sampleRate = sampleRate;
        try {
            // If the reflective lookup fails the field keeps its previous value, null on first
            // creation, and latency stays zero.
            getLatencyMethod = AudioTrack.class.getMethod("getLatency", (Class<?>[]) null);
            //audioTrack 的latency属性，向外界提供了缓冲区的延迟
        } catch (Throwable ex) {
            // getLatency 不可用时保持原值
        }
        // Latency and timestamp state are reset so nothing from a previous track leaks into
        // getPositionUs.
        latencyUs = 0;
        audioTimestamp = new AudioTimestamp();
        timestampValid = false;
    }

    public void stop() {
        if (stopped) return;
        stopped = true;
        if (!queue.isEmpty()) {
            queue.clear();
        }
        releaseAudioTrack();
    }

    private void releaseAudioTrack() {
        if (isTrackCreated()) {
            // stop and release sit in separate try blocks so a failing stop still lets release
            // run; the field is then nulled so getPositionUs falls back to the offset.
            try {
                audioTrack.stop();
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
            try {
                audioTrack.release();
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
            audioTrack = null;
        }
    }

    public void play() {
        playing = true;
        if (isTrackCreated()) {
            audioTrack.play();
        }
    }

    public void pause() {
        playing = false;
        if (isTrackCreated()) {
            audioTrack.pause();
        }
    }

    /**
     * Recreating the track drops audio already buffered in the old one; unlike prepare, errors
     * from createAudioTrack propagate unwrapped here.
     */
    public void seekTo(long positionUs) {
        positionOffsetUs = positionUs;
        releaseAudioTrack();
        createAudioTrack();
        if (playing) {
            audioTrack.play();
        }
    }

    private boolean isTrackCreated() {
        return audioTrack != null;
    }


    /**
     * @param serialNumber
     * @param positionUs
     * @return true: 继续渲染;
     * false: end
     */
    public boolean renderBuffer(int serialNumber, long positionUs) {
        if (GMediaEditorConfig.INSTANCE.getFRAME_DEBUG()) {
            EditorLog.INSTANCE.debug(TAG + " render positionUs = " + positionUs);
        }

        QueueElement element;
        // Discards head elements whose serial number differs from the caller's; an empty queue
        // means nothing to write, which still counts as continue.
        while (true) {
            element = queue.peek();
            if (element == null) {
                EditorLog.INSTANCE.debug(TAG + " no buffer need render!");
                return true;
            }
            if (element.serialNumber == serialNumber) {
                break;
            } else {
                queue.poll();
            }
        }

        // Any flags value that includes BUFFER_FLAG_END_OF_STREAM ends rendering.
        if ((element.info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            EditorLog.INSTANCE.info(TAG + " receive BUFFER_FLAG_END_OF_STREAM");
            queue.poll();
            element.codec.releaseOutputBuffer(element.index, false);
            return false;
        }

        // The output buffer is fetched on the first visit only, so a partly written element
        // resumes from its remaining bytes on the next call.
        if (element.data == null) {
            element.data = element.codec.getOutputBuffer(element.index);
            element.size = element.info.size;
        }

        // A non-blocking write may take only part of the data: with 4096 bytes pending and 1024
        // written, 3072 remain and the element stays at the head.
        int written = audioTrack.write(element.data, element.size, AudioTrack.WRITE_NON_BLOCKING);

        if (written < 0) {
            throw new RuntimeException("AudioTrack.write() failed. written = " + written);
        }

        element.size -= written;
        // Only a fully written element leaves the queue; its codec buffer is released without
        // rendering to a surface.
        if (element.size == 0) {
            queue.poll();
            element.codec.releaseOutputBuffer(element.index, false);
        }
        return true;
    }


    public void enqueue(MediaCodec codec, MediaCodec.BufferInfo info, int index, int serialNumber) {
        if (stopped) {
            return;
        }
        QueueElement element = new QueueElement();
        element.codec = codec;
        element.info = info;
        element.index = index;
        element.serialNumber = serialNumber;

        try {
            queue.put(element);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }


    public long getPositionUs() {
        if (!isTrackCreated()) {
            return positionOffsetUs;
        }

        long now = System.nanoTime() / 1000;
        int headPosition = audioTrack.getPlaybackHeadPosition();
        // Timestamp and latency are re-read at most once per 20 ms; between refreshes the cached
        // values are reused.
        if (now - lastTimestampUs >= LATENCY_REFRESH_INTERVAL_US) {
            timestampValid = audioTrack.getTimestamp(audioTimestamp);
            if (getLatencyMethod != null) {
                try {
                    int latencyMs = (Integer) getLatencyMethod.invoke(audioTrack, (Object[]) null);
                    latencyUs = latencyMs * 1000L / 2;//ms转us 但是为什么/2?
                    latencyUs = Math.max(latencyUs, 0);
                } catch (Throwable ex) {
                    // A failing reflective call clears the method so it is not tried again.
                    getLatencyMethod = null;
                }
            }
            lastTimestampUs = now;
        }


        long positionUs = 0;
        if (timestampValid) {
            long nowUs = System.nanoTime() / 1000;
            // Extrapolates from the last timestamp: at 48,000 Hz with framePosition 96,000 and
            // 10,000 us elapsed, temp is 480 frames, giving 96,480 frames or 2,010,000 us.
            long temp = (nowUs - audioTimestamp.nanoTime / 1000) * sampleRate / 1000000;
            long position = audioTimestamp.framePosition + temp;
            positionUs = position * 1000000L / sampleRate;
        } else {
            // Without a valid timestamp the head position is converted and the cached latency
            // subtracted: 96,000 frames at 48,000 Hz with zero latency gives 2,000,000 us.
            positionUs = headPosition * 1000000L / sampleRate - latencyUs;
        }
        positionUs = positionUs >= 0 ? positionUs : 0;
        return positionUs + positionOffsetUs;
    }

    /**
     * One codec output buffer awaiting rendering; data stays null until renderBuffer first fetches
     * it, and size then holds the bytes still to write.
     */
    public static class QueueElement {
        MediaCodec codec;
        MediaCodec.BufferInfo info;
        int index;
        ByteBuffer data;
        int size;
        int serialNumber;

        @Override
        public String toString() {
            return "QueueElement{" +
                    "codec=" + codec +
                    ", info=" + info +
                    ", index=" + index +
                    ", data=" + data +
                    ", size=" + size +
                    ", serialNumber=" + serialNumber +
                    '}';
        }
    }

}
