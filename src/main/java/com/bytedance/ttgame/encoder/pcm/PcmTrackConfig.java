/*
 * Holds one track's sample format, bits per sample (kept in the bit-rate slot), sample rate,
 * channel count and output path, and can travel through a Parcel.
 */
package com.bytedance.ttgame.encoder.pcm;

import android.os.Parcel;
import android.os.Parcelable;

import com.bytedance.ttgame.encoder.common.AudioEncoderConfig;
import com.bytedance.ttgame.encoder.common.SampleFormat;

public class PcmTrackConfig extends AudioEncoderConfig {

    public PcmTrackConfig(SampleFormat format, int bitrate, int sampleRate, int channels, String outputPath) {
        super(format, bitrate, sampleRate, channels, outputPath);
    }

    /**
     * Carries only a base output path; the encoder keeps the prefix for per-track file names in
     * it.
     */
    public PcmTrackConfig(String outputPath) {
        super(SampleFormat.INT_16, 0, 0, 0, outputPath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getBitRate());
        dest.writeInt(getSampleRate());
        dest.writeInt(getChannelCount());
        dest.writeString(getOutputPath());
    }

    public static final Parcelable.Creator<PcmTrackConfig> CREATOR = new Parcelable.Creator<PcmTrackConfig>() {

        @Override
        public PcmTrackConfig[] newArray(int size) {
            return new PcmTrackConfig[size];
        }

        @Override
        public PcmTrackConfig createFromParcel(Parcel source) {
            // Reads values in writing order; the first int both picks the SampleFormat via
            // fromBytesPerSample and is passed on as the bit-rate argument.
            int bytesPerSample = source.readInt();
            SampleFormat format = SampleFormat.fromBytesPerSample(bytesPerSample);
            return new PcmTrackConfig(
                    format,
                    bytesPerSample,
                    source.readInt(),
                    source.readInt(),
                    source.readString());
        }
    };
}
