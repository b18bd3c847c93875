package com.bytedance.ttgame.encoder.common;

/**
 * 音频错误码
 */
public class AudioEncoderErrorCode {

	public static final int SUCCESS = 0;
	public static final int ERROR_BASE = 130000;
	/**
	 * Codes 130001 to 130003 each have an error name and a warning name with the same value, so a
	 * switch cannot list both names as separate cases.
	 */
	public static final int ERROR_MUXER_CREATE = 130001;
	public static final int WARN_FIRST_FRAME = 130001;
	public static final int ERROR_MUXER_STOP = 130002;
	public static final int WARN_ENCODE_STARTED = 130002;
	public static final int ERROR_CODEC_CREATE = 130003;
	public static final int WARN_ENCODE_STOPPED = 130003;
	public static final int ERROR_CODEC_STOP = 130004;
	public static final int ERROR_CODEC_START = 130005;
	public static final int ERROR_WAV_WRITER_INIT = 130006;
	public static final int ERROR_EMPTY_OUTPUT = 130007;
	public static final int ERROR_WAV_FINISH = 130008;
	public static final int ERROR_CODEC_CALLBACK = 130009;
	/** 编码线程中发生了未捕获的异常 */
	public static final int ERROR_THREAD_UNCAUGHT = 130010;
	public static final int ERROR_REMOTE_PROCESS_DIED = 130011;
	public static final int ERROR_REMOTE_CONNECT_TIMEOUT = 130012;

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
