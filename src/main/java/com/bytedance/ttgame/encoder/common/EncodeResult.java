/*
 * Collects the outcome of an audio export: an error code and message, the output file paths, a
 * finished flag and one TrackMeta per track. toJson and fromJson turn it into a JSON object and
 * back with the keys errorCode, errorMsg, filePaths, over and metas, and each TrackMeta nests its
 * own keys. TrackMeta tracks first and last frame times and a track offset through updateTimes. It
 * uses Long.MIN_VALUE as the mark that no frame has been seen yet.
 */
package com.bytedance.ttgame.encoder.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Lombok;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 导出结果封装类
 */
public class EncodeResult {
	/** 错误码，0 表示成功 */
	public int errorCode = 0;
	/** 错误信息，如果正常运行时可用作描述性文本 */
	public String errorMessage = "success";
	/** 导出或录屏音频的文件路径列表 */
	public List<String> filePaths = new ArrayList<>();
	/** 音频源文件相关的元信息列表，具体参考 {@link TrackMeta} 类的注释 */
	public List<TrackMeta> metas = new ArrayList<>();
	/** 任务是否已经结束 */
	private boolean finished = false;

	/**
	 * Keeps the first non-zero code: once errorCode is, say, 130007, a later call with 130004 is
	 * ignored, so the earliest failure is reported. A call with code 0 still overwrites the
	 * message and leaves later calls open.
	 */
	public void setErrorInfo(int errorCode, String errorMessage) {
		if (this.errorCode == 0) {
			this.errorCode = errorCode;
			this.errorMessage = errorMessage;
	}
	}

	public boolean isFinished() {
		return finished;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	/**
	 * 是否成功地导出了音频
	 *
	 * @return true 表示成功
	 */
	public boolean isSuccess() {
		return errorCode == 0;
	}

	@SuppressWarnings("WeakerAccess")
	public JSONObject toJson() {
		Map<String, Object> map = new HashMap<>();
		map.put("errorCode", errorCode);
		map.put("errorMsg", errorMessage);
		map.put("filePaths", filePaths);
		map.put("over", finished);
		// Each track is nested as its own JSON object, so fromJson can read the metas array back
		// one object at a time.
		List<JSONObject> metaList = new ArrayList<>(metas.size());
		for (TrackMeta meta : metas) {
			metaList.add(meta.toJson());
		}
		map.put("metas", metaList);

		return new JSONObject(map);
	}

	@SuppressWarnings("WeakerAccess")
	public static EncodeResult fromJson(String str) {
		try {
			JSONObject map = new JSONObject(str);
			EncodeResult result = new EncodeResult();
			result.errorCode = map.getInt("errorCode");
			result.errorMessage = map.getString("errorMsg");
			result.finished = map.getBoolean("over");

			JSONArray paths = map.getJSONArray("filePaths");
			result.filePaths = new ArrayList<>(paths.length());
			for (int i = 0; i < paths.length(); i++) {
				result.filePaths.add(paths.getString(i));
			}
			JSONArray metas = map.getJSONArray("metas");
			result.metas = new ArrayList<>(metas.length());
			for (int i = 0; i < metas.length(); i++) {
				result.metas.add(TrackMeta.fromJson(metas.getJSONObject(i)));
			}

			return result;
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * 此类封装了一些音频编码的元信息。<br/>
	 * 这些信息包含：<br/><ol>
	 * <li> 音频所属的采样率 </li>
	 * <li> 音频所属的通道数量 </li>
	 * <li> 音频的第一帧帧时间 </li>
	 * <li> 音频的最后一帧帧时间 </li>
	 * <li> 音频轨道的时间戳偏移量 </li>
	 * </ol>
	 * 返回的数据以 json 形式组装。
	 */
	public static class TrackMeta {
		public final int sampleRate;
		public final int channel;
		public SampleFormat format = SampleFormat.INT_16;

		long firstFrameTimeUs = 0; // 帧的起始时间，微秒为单位
		long lastFrameTimeUs = 0; // 帧的结束时间，微秒为单位
		/**
		 * Long.MIN_VALUE means updateTimes has not run yet. It is also what tells updateTimes to
		 * take the first frame time.
		 */
		long trackOffsetUs = Long.MIN_VALUE; // 音频轨道的时间戳偏移量，单位为 us

		public TrackMeta(int sampleRate, int channel, SampleFormat format) {
			this.sampleRate = sampleRate;
			this.channel = channel;
			if (format != null) {
				this.format = format;
			}
	}

		public JSONObject toJson() {
			Map<String, Object> map = new HashMap<>();
			map.put("sampleRate", sampleRate);
			map.put("channel", channel);
			// The format is written as its byte width, such as 4 for FLOAT. fromJson maps it back
			// through fromBytesPerSample, where any width other than 1 or 4 becomes INT_16.
			map.put("format", format.bytesPerSample);
			map.put("firstTrackFrameTimeUs", firstFrameTimeUs);
			map.put("lastTrackFrameTimeUs", lastFrameTimeUs);
			map.put("trackOffsetUs", trackOffsetUs);
			return new JSONObject(map);
	}

		private static TrackMeta fromJson(JSONObject json) {
			try {
				final int sampleRate = json.getInt("sampleRate");
				final int channel = json.getInt("channel");
				final int format = json.getInt("format");

				TrackMeta meta = new TrackMeta(sampleRate, channel, SampleFormat.fromBytesPerSample(format));
				meta.firstFrameTimeUs = json.getLong("firstTrackFrameTimeUs");
				meta.lastFrameTimeUs = json.getLong("lastTrackFrameTimeUs");
				meta.trackOffsetUs = json.getLong("trackOffsetUs");
				return meta;
			} catch (Throwable e) {
				throw Lombok.sneakyThrow(e);
			}
		}

		/**
		 * 该轨道中第一帧的帧时间，单位为 <strong>us</strong>
		 *
		 * @return 音频的首帧的帧时间，范围 [0, Long.MAX_VALUE)
		 */
		@SuppressWarnings("unused")
		public long getFirstFrameTimeUs() {
			return Math.max(0, firstFrameTimeUs);
		}

		/**
		 * 该轨道中最后一帧的帧时间，单位为 <strong>us</strong>
		 *
		 * @return 音频的尾帧的帧时间，范围 [0, Long.MAX_VALUE)
		 */
		@SuppressWarnings("unused")
		public long getLastFrameTimeUs() {
			return Math.max(0, lastFrameTimeUs);
		}
		
		/**
		 * 初始时间戳 - {@link #getFirstFrameTimeUs()}
		 * 
		 * @return 音频轨道的偏移量
		 */
		public long getTrackOffsetUs() {
			// Before the first updateTimes call the sentinel is hidden and 0 is returned.
			return trackOffsetUs == Long.MIN_VALUE ? 0 : trackOffsetUs;
		}

		/**
		 * 该音轨音频的时长
		 *
		 * @return 时长，单位为微秒(us)，其范围为 [0, Long.MAX_VALUE)
		 */
		public long getDurationUs() {
			// With no frames both times are 0, so the duration is 0; the max also stops a last
			// time below the first from giving a negative value.
			return Math.max(0, lastFrameTimeUs - firstFrameTimeUs);
		}

		/**
		 * 更新首帧、尾帧时间与轨道偏移量
		 *
		 * @param sourceTimeUs      源时间戳
		 * @param presentationTimeUs 音频帧的帧时间
		 */
		public void updateTimes(long sourceTimeUs, long presentationTimeUs) {
			// The first frame time is taken on the first call only, even when its PTS is 0.
			if (trackOffsetUs == Long.MIN_VALUE) {
				firstFrameTimeUs = presentationTimeUs;
			}
			if (trackOffsetUs == Long.MIN_VALUE) {
				// The offset is fixed on the first call: updateTimes(5000000, 1200000) gives first
				// 1200000 and offset 3800000. A later call with PTS 1220000 only moves the last
				// time, for a duration of 20000 us.
				trackOffsetUs = sourceTimeUs - firstFrameTimeUs;
			}
			lastFrameTimeUs = presentationTimeUs;
		}
	}
}
