package com.bytedance.ttgame.encoder.common;

/**
 * 支持的原始音频采样格式
 */
public enum SampleFormat {
	INT_8(1),
	INT_16(2),
	FLOAT(4);

	/**
	 * @see #fromBytesPerSample(int)
	 */
	public final int bytesPerSample;

	SampleFormat(int bytesPerSample) {
		this.bytesPerSample = bytesPerSample;
	}

	/**
	 * 通过 bytesPerSample 转换为 format，如果超过了范围，则默认为 {@link #INT_16}
	 *
	 * @param bytesPerSample 例如 2，表示 {@link #INT_16}
	 * @return SampleFormat
	 * @see #bytesPerSample
	 */
	public static SampleFormat fromBytesPerSample(int bytesPerSample) {
		// Any value other than 1 or 4 maps to INT_16, including 0, 3 and negatives. Only the three
		// known values round-trip exactly.
		if (bytesPerSample == INT_8.bytesPerSample) {
			return INT_8;
		} else if (bytesPerSample == FLOAT.bytesPerSample) {
			return FLOAT;
		} else {
			return INT_16;
		}
	}

	/**
	 * 输出格式的字符串，可用于输出到 json 或命令行使用
	 *
	 * @return 输出字符串
	 */
	@Override
	public String toString() {
		if (this == INT_8) {
			return "s8";
		} else if (this == INT_16) {
			return "s16";
		} else if (this == FLOAT) {
			return "float";
		} else {
			// This is reached only if a constant is added without its own branch.
			return "unknown";
		}
	}
}
