package com.bytedance.ttgame.encoder.common;

/**
 * BaseEncoder's stop does nothing unless the encoder is prepared or encoding.
 */
public interface Encoder<Result> {
	/**
	 * 编码结束
	 *
	 * @param immediately {@code true} 清空所有待处理的帧，等待当前帧处理结束后即停止，否则等待待处理的帧处理结束再停止
	 */
	void stop(boolean immediately);
}
