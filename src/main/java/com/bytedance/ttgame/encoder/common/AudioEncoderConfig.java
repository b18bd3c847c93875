/*
 * Holds the settings of an audio encode job: sample format, bit rate, sample rate, channel count
 * and output file path, all read and replaced through plain getters and setters. The class is
 * abstract and declares Parcelable without implementing its methods, so each concrete subclass
 * must supply the parceling.
 */
package com.bytedance.ttgame.encoder.common;

import android.os.Parcelable;

public abstract class AudioEncoderConfig implements Parcelable {
	/** format: 采样格式 */
	private SampleFormat format;
	/** bitRate: 码率 */
	private int bitRate;
	/** sampleRate: 采样率 */
	private int sampleRate;
	/** channelCount: 通道数量 */
	private int channelCount;
	/** outputPath: 音频存储位置 */
	private String outputPath;

	/**
	 * Stores the values as given, with no range or null checks, so a null format or path stays
	 * null until a setter replaces it.
	 */
	public AudioEncoderConfig(SampleFormat format, int bitRate, int sampleRate, int channelCount, String outputPath) {
		this.format = format;
		this.bitRate = bitRate;
		this.sampleRate = sampleRate;
		this.channelCount = channelCount;
		this.outputPath = outputPath;
	}

	public SampleFormat getFormat() {
		return format;
	}

	public void setFormat(SampleFormat format) {
		this.format = format;
	}

	public int getBitRate() {
		return bitRate;
	}

	public void setBitRate(int bitRate) {
		this.bitRate = bitRate;
	}

	public int getSampleRate() {
		return sampleRate;
	}

	public void setSampleRate(int sampleRate) {
		this.sampleRate = sampleRate;
	}

	public int getChannelCount() {
		return channelCount;
	}

	public void setChannelCount(int channelCount) {
		this.channelCount = channelCount;
	}

	public String getOutputPath() {
		return outputPath;
	}

	public void setOutputPath(String outputPath) {
		this.outputPath = outputPath;
	}

	@Override
	public String toString() {
		// Only sample rate, channel count and path are printed; format and bit rate are left out
		// of the text.
		return "AudioEncoderConfig{" + "sampleRate=" + sampleRate + ", channelCount=" + channelCount + ", outputPath='" + outputPath + '\'' + '}';
	}
}
