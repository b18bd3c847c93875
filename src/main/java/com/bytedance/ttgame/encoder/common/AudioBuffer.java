package com.bytedance.ttgame.encoder.common;

import com.bytedance.gamerecord.ulien.utils.Logger;
import com.bytedance.gamerecord.ulien.utils.ModelPool;

import java.nio.ByteBuffer;

/**
 * 非线程安全的音频 buffer.
 *
 * 为了避免 gc 开销，这个类带有 {@link ModelPool} 对象池支持。 <br/>
 * 一般而言，这个类自带一个 byte 数组作为存储空间，可以通过 {@link #obtain(byte[], int, long)} 获得其实例。
 *
 * @see #obtain(byte[], int, long)
 * @see #obtain(ByteBuffer, int, long)
 * @see #release(AudioBuffer)
 * @see ModelPool
 */
public class AudioBuffer {
	/**
	 * Shared sentinel with no data. release() skips it, so it never enters the pool and is never
	 * handed out for reuse.
	 */
	public static final AudioBuffer EMPTY = new AudioBuffer();

	private static final String TAG = "AudioBuffer";
	/**
	 * 保存 {@link AudioBuffer} 的对象缓存池.
	 *
	 * @see #release(AudioBuffer)
	 * @see #obtain(byte[], int, long)
	 * @see #obtain(ByteBuffer, int, long)
	 */
	private static final ModelPool<AudioBuffer> POOL = new ModelPool<>();
	/**
	 * Counters reported by logAndResetStats. A hit means the pooled instance already had an array
	 * big enough, so nothing was allocated.
	 */
	private static long requests, hits;

	/** 数据存储区 */
	public byte[] data;

	/** 数据存储区中实际使用了的字节数 */
	public int useSize;

	/** 这帧音频对应的时间 (即 PTS)，单位为 <i>us</i> */
	public long presentationTimeUs;

	/** 扩展用 1 */
	public long extra;

	/** 扩展用 2 */
	public Object userData;

	public AudioBuffer() {
	}

	public AudioBuffer(byte[] data, int useSize, long presentationTimeUs) {
		this.data = data;
		this.useSize = useSize;
		this.presentationTimeUs = presentationTimeUs;
	}

	/**
	 * 从对象池中获取一个 {@link AudioBuffer}。<br/>
	 * 使用量取 useSize 与传入的 buffer 长度中较小的一个。
	 *
	 * @param buffer 源音频数据，此值为 null 时会抛出 {@link NullPointerException}.
	 * @param useSize 数据使用量
	 * @param presentationTimeUs PTS
	 * @return {@link AudioBuffer}
	 */
	public static AudioBuffer obtain(byte[] buffer, int useSize, long presentationTimeUs) {
		requests++;

		// Clamp so the copy never reads past the source. For example, a 4096-byte array with
		// useSize 8192 copies 4096 bytes.
		useSize = Math.min(buffer.length, useSize);
		// A null result means the pool had nothing to give, so a fresh instance is used.
		AudioBuffer pooled = POOL.acquire(false);
		if (pooled == null) {
			pooled = new AudioBuffer();
		}


		// 实现动态扩容
		if (pooled.data != null && pooled.data.length >= useSize) {
			// The existing array is kept even when it is larger than needed. Readers must use
			// useSize, not data.length.
			hits++;
			System.arraycopy(buffer, 0, pooled.data, 0, useSize);
			pooled.useSize = useSize;
			pooled.presentationTimeUs = presentationTimeUs;
		} else {
			if (pooled.data == null) {
				// A fresh instance gets an array of exactly useSize bytes.
				pooled.data = new byte[useSize];
				System.arraycopy(buffer, 0, pooled.data, 0, useSize);
				pooled.useSize = useSize;
				pooled.presentationTimeUs = presentationTimeUs;
			} else {
				// The pooled array is too small. That instance goes back to the pool and a new
				// exact-size buffer is returned, so pooled arrays are never grown here.
				POOL.release(pooled);
			pooled = new AudioBuffer(new byte[useSize], useSize, presentationTimeUs);
				System.arraycopy(buffer, 0, pooled.data, 0, useSize);
		}
		}

		return pooled;
	}

	/**
	 * 从对象池中获取一个 {@link AudioBuffer}，数据从传入的 {@link ByteBuffer} 中读取.
	 *
	 * @param buffer 源音频数据
	 * @param size 在 (源音频数据具有剩余空间) 与 size 中取最小的使用
	 * @param presentationTimeUs PTS
	 * @return {@link AudioBuffer}
	 */
	public static AudioBuffer obtain(ByteBuffer buffer, int size, long presentationTimeUs) {
		requests++;

		AudioBuffer pooled = POOL.acquire(false);
		if (pooled == null) {
			pooled = new AudioBuffer();
		}

		// Clamp to remaining() so get() cannot underflow. The source position advances by the
		// clamped size.
		if (size > buffer.remaining()) {
			size = buffer.remaining();
		}
		// 实现动态扩容
		if (pooled.data != null && pooled.data.length >= size) {
			hits++;
			buffer.get(pooled.data, 0, size);
			pooled.useSize = size;
			pooled.presentationTimeUs = presentationTimeUs;
		} else {
			if (pooled.data == null) {
				pooled.data = new byte[size];
				buffer.get(pooled.data, 0, size);
				pooled.useSize = size;
				pooled.presentationTimeUs = presentationTimeUs;
			} else {
				POOL.release(pooled);
				pooled = new AudioBuffer(new byte[size], size, presentationTimeUs);
				buffer.get(pooled.data, 0, size);
		}
		}

		return pooled;
	}

	/**
	 * 将一个 {@link AudioBuffer} 放回对象池中.
	 *
	 * @param buffer 需要被重用的 {@link AudioBuffer}
	 */
	public static void release(AudioBuffer buffer) {
		// Keep the EMPTY sentinel out of the pool.
		if (buffer != EMPTY) {
			POOL.release(buffer);
	}
	}

	public static void logAndResetStats() {
		Logger.debug(TAG, "try: " + requests + ", hit: " + hits + ", hit ratio:" + (requests == 0 ? 0 : (hits * 1F / requests)));
		// Both counters reset together, so the next log covers only the new interval.
		requests = hits = 0;
	}

	public static void clearPool() {
		logAndResetStats();
		POOL.clear();
	}

	@Override
	public String toString() {
		return "AudioBuffer{" + "data length= " + (data == null ? "null" : data.length) + ", useSize= " + useSize + ", presentationTimeUs=" + presentationTimeUs + '}';
	}
}
