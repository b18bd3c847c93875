/*
 * Holds the settings for one AAC encode and carries them across a Parcel. On top of the sample
 * format, rate, channel count and output path kept by the parent, it adds an AAC bitrate, a
 * timestamp mode and the async and end-of-stream flags. Each constructor folds any sample mode
 * other than MODE_DEFAULT into MODE_ALTERNATE. writeToParcel and CREATOR must keep the same field
 * order, and both flags travel as ints, 1 for true.
 */
package com.bytedance.ttgame.encoder.aac;

import android.os.Parcel;
import android.os.Parcelable;

import com.bytedance.ttgame.encoder.common.AudioEncoderConfig;
import com.bytedance.ttgame.encoder.common.SampleFormat;

/**
 * AAC config
 */
public class AacEncoderConfig extends AudioEncoderConfig {
    /**
     * With MODE_DEFAULT the encoders derive each buffer timestamp from the bytes encoded; with
     * MODE_ALTERNATE a buffer keeps the timestamp it arrived with.
     */
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_ALTERNATE = 1;
    /**
     * Fields are read in the order writeToParcel writes them; the first int is the sample width in
     * bits, kept as sampleBytes and giving the SampleFormat.
     */
    public static final Parcelable.Creator<AacEncoderConfig> CREATOR = new Parcelable.Creator<AacEncoderConfig>() {
        @Override
        public AacEncoderConfig createFromParcel(Parcel in) {
            int format = in.readInt();
            // Example: a stored 16 becomes 16 / 8 = 2 bytes per sample.
            SampleFormat sampleFormat = SampleFormat.fromBytesPerSample(format / Byte.SIZE);
            int sampleRate = in.readInt();
            int channel = in.readInt();
            String outputPath = in.readString();
            int async = in.readInt();
            int eosEnabled = in.readInt();
            int bitRate = in.readInt();
            int sampleMode = in.readInt();
            AacEncoderConfig config = new AacEncoderConfig(sampleFormat, bitRate, format, sampleRate, channel, sampleMode,
                    outputPath);
            // Any value other than 1 reads back as false.
            config.async = (async == 1);
            config.eosEnabled = (eosEnabled == 1);
            return config;
        }

        @Override
        public AacEncoderConfig[] newArray(int size) {
            return new AacEncoderConfig[size];
        }
    };
    /**
     * Package-private so the encoder constructors can set it: the async encoder sets it to true,
     * the sync encoder to false.
     */
    boolean async = false;
    boolean eosEnabled = false;
    private int bitrate;
    private int sampleMode = MODE_DEFAULT;

    public AacEncoderConfig(int sampleMode, int bitrate, String outputPath) {
        // Rate and channel count start at zero here; BaseAacEncoder.onAudioData fills them from
        // the first audio before prepare.
        super(SampleFormat.INT_16, 0, 0, 0, outputPath);
        this.bitrate = bitrate;
        // Example: a sampleMode of 5 is stored as MODE_ALTERNATE.
        this.sampleMode = (sampleMode == MODE_DEFAULT) ? MODE_DEFAULT : MODE_ALTERNATE;
    }

    public AacEncoderConfig(SampleFormat format, int bitrate, int sampleBytes, int sampleRate, int channel, int sampleMode,
                            String outputPath) {
        super(format, sampleBytes, sampleRate, channel, outputPath);
        this.bitrate = bitrate;
        this.sampleMode = (sampleMode == MODE_DEFAULT) ? 0 : MODE_ALTERNATE;
    }

    public boolean isAsync() {
        return async;
    }

    public void setEosEnabled(boolean eosEnabled) {
        this.eosEnabled = eosEnabled;
    }

    public boolean isEosEnabled() {
        return eosEnabled;
    }

    /**
     * get bitrate
     */
    public int getBitrate() {
        return bitrate;
    }

    public int getSampleMode() {
        return sampleMode;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getBitRate());
        dest.writeInt(getSampleRate());
        dest.writeInt(getChannelCount());
        dest.writeString(getOutputPath());
        dest.writeInt(async ? 1 : 0);
        dest.writeInt(eosEnabled ? 1 : 0);
        // The AAC bitrate goes after the parent's bit rate, which BaseAacEncoder uses as bits per
        // sample.
        dest.writeInt(bitrate);
        dest.writeInt(sampleMode);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
