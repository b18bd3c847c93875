/*
 * Writes raw PCM samples to a WAV file and adjusts their timing on request. The constructor clears
 * the file and writes 44 zero bytes through a buffered stream, after which writeSamples appends
 * audio, writeEmptySamples pads silence and skipDurationUs drops upcoming bytes. finish flushes,
 * then overwrites the first 44 bytes through a RandomAccessFile on the same file with a header
 * built from the data length and current settings, and closes both. Setters should run before any
 * write, since duration math and the header read the current rate, channel and bit-depth fields.
 */
package com.bytedance.ttgame.encoder.pcm;

import com.bytedance.gamerecord.ulien.utils.Logger;
import com.bytedance.ttgame.encoder.common.SampleFormat;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;

import lombok.SneakyThrows;

public class WaveAudioWriter {
    private static final String TAG = "WaveAudioWriter";
    /**
     * One-second zero buffer for writeEmptySamples, held weakly so it can be reclaimed between
     * uses; rebuilt when bytes per second changes.
     */
    private WeakReference<byte[]> cachedBuffer = new WeakReference<>(null);
    private final int defaultSampleRate = 48000;
    private int channels = 2;
    private int bitsPerSample = 16;
    private int sampleRate = 48000;
    private byte audioFormat = 0x01;
    private final String path;
    private boolean released = false;
    /**
     * Bytes still to drop from the front of coming writeSamples calls.
     */
    private long skipBytes = 0;
    /**
     * Audio bytes actually written, excluding the header and skipped bytes; getDuration derives
     * time from it.
     */
    private long writtenBytes = 0;
    private BufferedOutputStream outputStream;
    private RandomAccessFile randomFile;

    /**
     * IOException from file creation escapes unchecked; the encoder catches it as a writer init
     * error.
     */
    @SneakyThrows
    public WaveAudioWriter(String path) {
        this.path = path;
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }

        file.createNewFile();
        Logger.debugTagged(TAG, "WaveAudioWriter: " + file.getAbsolutePath());

        randomFile = new RandomAccessFile(file, "rw");
        randomFile.seek(44);

        // reserve room for the header, written on finish()
        outputStream = new BufferedOutputStream(new FileOutputStream(this.path));
        outputStream.write(new byte[44]);
    }

    public String getPath() {
        return path;
    }

    /**
     * Returns 0 when the path is null or the length can't be read; the encoder treats under 44
     * bytes as empty output.
     */
    public long getFileSize() {
        if (path == null) {
            return 0;
        }

        long audioFileSize = 0;
        try {
            audioFileSize = new File(this.path).length();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return audioFileSize;
    }

    public void deleteFile() {
        try {
            new File(path).delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setChannels(int channels) {
        this.channels = channels;
    }

    public void setBitsPerSample(int bitsPerSample) {
        this.bitsPerSample = bitsPerSample;
    }

    public void setAudioFormat(SampleFormat format) {
        if (format == SampleFormat.FLOAT) {
            this.audioFormat = 0x03;
        } else {
            this.audioFormat = 0x01;
        }
    }

    /**
     * Returns microseconds written: with 1,920 bytes of skip pending, a 4,096-byte buffer at
     * 192,000 bytes per second writes its last 2,176 bytes and returns 11,333. A buffer shorter
     * than the pending skip is dropped whole and returns 0.
     */
    @SneakyThrows
    public long writeSamples(byte[] buffer, int len) {
        if (released || outputStream == null) {
            return 0;
        }

        int offset = 0;
        int length = len;
        if (skipBytes > 0) {
            if (skipBytes > length) {
                skipBytes -= length;
                return 0;
            } else {
                offset = (int) skipBytes;
                length -= skipBytes;
                skipBytes = 0;
                Logger.debugTagged(TAG, "skip length = " + length + ", remain = " + skipBytes);
            }
        }

        try {
            outputStream.write(buffer, offset, length);
            writtenBytes += length;
            long bytesPerSecond = getBytesPerSecond();
            if (bytesPerSecond > 0) {
                return (length * 1000000L) / bytesPerSecond;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            throw e;
        }
        return 0;
    }

    /**
     * Writes whole seconds then a remainder aligned to the sample size: 2,500,000 µs at 192,000
     * bytes per second writes 2 × 192,000 bytes then 96,000. Any pending skip also eats into this
     * silence.
     */
    public void writeEmptySamples(int durationUs) {
        if (durationUs <= 0) {
            return;
        }

        int bps = getBytesPerSecond();
        if (bps > 0) {
            byte[] buffer = cachedBuffer.get();
            if (buffer == null || buffer.length != bps) {
                buffer = new byte[bps];
                cachedBuffer = new WeakReference<>(buffer);
            }

            int second = durationUs / 1000000;
            for (int i = 0; i < second; i++) {
                writeSamples(buffer, bps);
            }
            int remainByte = (int) (((1.0 * durationUs % 1000000) / 1000000.0) * bps);
            if (bitsPerSample > 0) {
                remainByte -= (remainByte % (bitsPerSample / 8));
            }
            writeSamples(buffer, remainByte);

            Logger.debugTagged(TAG, "writeEmptySampleUs with second" + second + ", remainByte " + remainByte);
        }
    }

    /**
     * 10,000 µs at 192,000 bytes per second gives 1,920 bytes, aligned to the sample size; a new
     * request is ignored while an earlier skip is still pending.
     */
    public void skipDurationUs(long durationUs) {
        if (durationUs <= 0) {
            return;
        }

        if (skipBytes <= 0) {
            skipBytes = (long) (((1.0 * durationUs) / 1000000.0) * getBytesPerSecond());
            if (bitsPerSample > 0) {
                skipBytes = skipBytes - (skipBytes % (bitsPerSample / 8));
            }
            Logger.debugTagged(TAG, "skip us = " + durationUs + ", byteToSkip = " + skipBytes);
        }
    }

    /**
     * 192,000 bytes at 192,000 bytes per second gives 1,000,000 µs; returns 0 before any write or
     * with a zero rate.
     */
    public long getDuration() {
        int bps = getBytesPerSecond();
        if (writtenBytes > 0 && bps > 0) {
            return (writtenBytes * 1000000L) / getBytesPerSecond();
        }
        return 0;
    }

    /**
     * 48,000 Hz × 16 bits × 2 channels / 8 = 192,000 bytes per second.
     */
    private int getBytesPerSecond() {
        return sampleRate * bitsPerSample * channels / 8;
    }

    /**
     * After release, writeSamples returns 0 without writing, and a second call does nothing more
     * since both streams are null.
     */
    @SneakyThrows
    public void release() {
        Logger.debugTagged(TAG, "release");
        
        released = true;
        if (outputStream != null) {
            outputStream.close();
            outputStream = null;
        }
        if (randomFile != null) {
            randomFile.close();
            randomFile = null;
        }
    }

    /**
     * Flushing first makes randomFile.length() include every buffered byte; release runs even if
     * the header write fails, while the exception still reaches the caller.
     */
    @SneakyThrows
    public void finish() {
        Logger.debugTagged(TAG, "finish");
        
        try {
            outputStream.flush();
            randomFile.seek(0);
            long totalAudioLen = randomFile.length() - 44;
            if (totalAudioLen < 0) {
                totalAudioLen = 0;
            }
            byte[] header = buildWavHeader(totalAudioLen, channels, sampleRate, bitsPerSample, audioFormat);
            randomFile.write(header);
        } finally {
            release();
        }
    }


    /**
     * Little-endian RIFF/WAVE header: for 192,000 data bytes in 16-bit stereo it stores RIFF size
     * 192,036, byte rate 192,000 and block align 4. Only the low byte of channels and
     * bitsPerSample is kept.
     */
    private byte[] buildWavHeader(long totalAudioLen, int channels, int sampleRate, int bitsPerSample, byte audioFormat) {
        byte[] header = new byte[44];

        long totalDataLen = totalAudioLen + 36;

        header[0] = 'R';  // RIFF
        header[1] = 'I';
        header[2] = 'F';
        header[3] = 'F';
        header[4] = (byte) (totalDataLen & 0xff);
        header[5] = (byte) ((totalDataLen >> 8) & 0xff);
        header[6] = (byte) ((totalDataLen >> 16) & 0xff);
        header[7] = (byte) ((totalDataLen >> 24) & 0xff);
        header[8] = 'W';  // WAVE
        header[9] = 'A';
        header[10] = 'V';
        header[11] = 'E';
        header[12] = 'f';  // 'fmt '
        header[13] = 'm';
        header[14] = 't';
        header[15] = ' ';
        header[16] = 16;  // 4 bytes: size of 'fmt ' chunk
        header[17] = 0;
        header[18] = 0;
        header[19] = 0;
        header[20] = audioFormat;  // format
        header[21] = 0;
        header[22] = (byte) channels;
        header[23] = 0;
        header[24] = (byte) (sampleRate & 0xff);
        header[25] = (byte) ((sampleRate >> 8) & 0xff);
        header[26] = (byte) ((sampleRate >> 16) & 0xff);
        header[27] = (byte) ((sampleRate >> 24) & 0xff);
        long byteRate = sampleRate * channels * bitsPerSample / 8;
        header[28] = (byte) (byteRate & 0xff);
        header[29] = (byte) ((byteRate >> 8) & 0xff);
        header[30] = (byte) ((byteRate >> 16) & 0xff);
        header[31] = (byte) ((byteRate >> 24) & 0xff);
        header[32] = (byte) (channels * bitsPerSample / 8);
        header[33] = 0;
        header[34] = (byte) bitsPerSample;  // bits per sample
        header[35] = 0;
        header[36] = 'd';
        header[37] = 'a';
        header[38] = 't';
        header[39] = 'a';
        header[40] = (byte) (totalAudioLen & 0xff);
        header[41] = (byte) ((totalAudioLen >> 8) & 0xff);
        header[42] = (byte) ((totalAudioLen >> 16) & 0xff);
        header[43] = (byte) ((totalAudioLen >> 24) & 0xff);

        return header;
    }
}
