package com.bytedance.ttgame.encoder.common;

/**
 * 音频错误码
 */
public class AudioEncoderErrorCode {

	public static final int SUCCESS = 0;
	public static final int ERROR_BASE = 130000;
	/**
	 * Alias pairs share one value, so a switch cannot list both names as separate cases.
	 */
	public static final int ENCODER_ERROR_1 = 130001;
	public static final int ENCODER_ERROR_1_ALIAS = 130001;
	public static final int ENCODER_ERROR_2 = 130002;
	public static final int ENCODER_ERROR_2_ALIAS = 130002;
	public static final int ENCODER_ERROR_3 = 130003;
	public static final int ENCODER_ERROR_3_ALIAS = 130003;
	public static final int ENCODER_ERROR_4 = 130004;
	public static final int ENCODER_ERROR_5 = 130005;
	public static final int ENCODER_ERROR_6 = 130006;
	public static final int ENCODER_ERROR_7 = 130007;
	public static final int ENCODER_ERROR_8 = 130008;
	public static final int ENCODER_ERROR_9 = 130009;
	/** 编码线程中发生了未捕获的异常 */
	public static final int ERROR_THREAD_UNCAUGHT = 130010;
	public static final int ENCODER_ERROR_11 = 130011;
	public static final int ENCODER_ERROR_12 = 130012;

	/**
	 * 0 stays 0 and codes of 100000 or more pass through unchanged. Anything else is offset by
	 * ERROR_BASE, so 5 becomes 130005 and 130005 stays 130005.
	 */
	public static int normalizeCode(int underlyingErrorCode) {
		if (underlyingErrorCode == 0) {
			return 0;
		} else if (underlyingErrorCode >= 10 * 10000) { // 不小于 10 ^ 5
			return underlyingErrorCode;
		} else {
			return ERROR_BASE + underlyingErrorCode;
		}
	}
}
