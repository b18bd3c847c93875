/*
 * Records each audio task into its own WAV file, keyed by task id, and reports one combined result
 * when every track has finished. onAudioData, on the caller's thread, creates a RecordTask the
 * first time a task id appears and posts MSG_INIT_WRITER so its WaveAudioWriter is built on the
 * handler thread; frames are dropped until that writer exists. Accepted frames carry their task id
 * in AudioBuffer.extra, and onEncode writes them, padding or skipping samples to keep each track
 * within 5 ms of timestamps measured from one shared basePts. An AudioBuffer.EMPTY tagged with a
 * task id finishes that track.
 */
package com.bytedance.ttgame.encoder.pcm;

import android.os.Message;

import com.bytedance.gamerecord.ulien.common.ClockUtil;
import com.bytedance.gamerecord.ulien.common.RecordPauseTimer;
import com.bytedance.gamerecord.ulien.utils.Logger;
import com.bytedance.ttgame.audio.AudioDataCallback;
import com.bytedance.ttgame.encoder.common.AudioBuffer;
import com.bytedance.ttgame.encoder.common.AudioEncoderErrorCode;
import com.bytedance.ttgame.encoder.common.BaseEncoder;
import com.bytedance.ttgame.encoder.common.EncodeResult;
import com.bytedance.ttgame.encoder.common.EncoderCallback;
import com.bytedance.ttgame.encoder.common.SampleFormat;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class MultiTracksPCMEncoder extends BaseEncoder<EncodeResult> implements AudioDataCallback {

  private static final String TAG = "MultiTracksPCMEncoder";

  /**
   * Per-track state: output format and writer, the state onEncode checks, and the outcome
   * completeIfDone gathers into the result.
   */
  static class RecordTask {

    long taskId = 0;
    EncodeResult.TrackMeta format = new EncodeResult.TrackMeta(0, 0, SampleFormat.INT_16);
    WaveAudioWriter writer;
    PcmTrackConfig config;
    EncoderState state = EncoderState.STOPPED;
    /**
     * Flipped once so WARN_ENCODE_STARTED is reported only for a track's first written buffer.
     */
    final AtomicBoolean startReported = new AtomicBoolean(false);

    /**
     * Filled in when the track's writer finishes; completeIfDone reads them to add a path and meta
     * or to record the error.
     */
    boolean succeeded;
    String outputPath;
    int errorCode;
    String errorMessage;

    RecordTask(long taskId) {
      this.taskId = taskId;
    }

    public boolean isFinished() {
      return state == EncoderState.STOPPED || state == EncoderState.ERROR;
    }

    /**
     * For task id 255 at 48000 Hz with two channels this gives id_ff_48000_2_ followed by the
     * format's toString(); the hex id keeps file names of different tasks apart.
     */
    public String buildKey() {
      return "id_" + Long.toHexString(taskId) + "_"
          + format.sampleRate + "_"
          + format.channel + "_"
          + format.format.toString();
    }
  }


  // key taskId
  private final Map<Long, RecordTask> tasks = new ConcurrentHashMap<>();
  /**
   * Set once from the first accepted frame of any track; every track's ptsDur in onEncode is
   * measured from it, so a track that joins later gets silence equal to its start offset written
   * after its first buffer.
   */
  private long basePts = 0L;
  private final AtomicBoolean started = new AtomicBoolean(false);
  private final AtomicBoolean encodingStarted = new AtomicBoolean(false);
  /**
   * Handler message codes for building a track's writer and for finishing a track; obj carries the
   * task id as a Long.
   */
  private static final int MSG_INIT_WRITER = 1689583639;
  private static final int MSG_FINISH_WRITER = 1689583679;
  private static final int AV_SYNC_THRESHOLD_US = 5000;

  public MultiTracksPCMEncoder(String outputPath, EncoderCallback<EncodeResult> callback) {
    setCallback(callback);
    this.result = new EncodeResult();
    if (outputPath == null || outputPath.isEmpty()) {
      config = new PcmTrackConfig("");
    } else {
      OutputPathUtils.prepareOutputPath(outputPath);
      // Every ".wav" is removed so the per-track key and extension can be appended: /a/rec.wav
      // becomes /a/rec, giving files like /a/rec_id_....wav.
      config = new PcmTrackConfig(outputPath.replace(".wav", ""));
    }
  }

  public MultiTracksPCMEncoder(String outputPath) {
    this(outputPath, null);
  }


  @Override
  public void onAudioData(long taskId,
      long videoPts,
      int sampleRate,
      int channel,
      int format,
      int sampleCount,
      int extra,
      ByteBuffer data,
      long pts) {
    RecordPauseTimer.markVideoReady();

    // Paused frames are dropped before any task is created or written.
    if (RecordPauseTimer.isPaused()) {
      return;
    }

    if (started.compareAndSet(false, true)) {
      prepare();
    }

    RecordTask writer = tasks.get(taskId);
    // Tasks are created only after preparation and not while stopping, so a new task id seen
    // during a stop is ignored.
    if (writer == null && isPrepared() && state != EncoderState.STOPPING) {
      writer = new RecordTask(taskId);
      writer.format = new EncodeResult.TrackMeta(sampleRate, channel,
          SampleFormat.fromBytesPerSample(format));

      String path = String.format("%s_%s.wav", config.getOutputPath(), writer.buildKey());

      // The bit-rate slot holds bits per sample (2 bytes per sample gives 16); onMessage passes
      // getBitRate() to setBitsPerSample.
      writer.config = new PcmTrackConfig(
          writer.format.format,
          writer.format.format.bytesPerSample * 8,
          writer.format.sampleRate,
          writer.format.channel, path
      );

      registerTask(taskId, writer);
    }

    // Until the handler thread has built this task's writer, its frames are dropped.
    if (isPrepared() && writer != null && isWriterReady(taskId)) {
      writer.state = EncoderState.ENCODING;

      // A negative pts means none was supplied, so ClockUtil.activeMicros() is used instead.
      if (pts < 0) {
        pts = ClockUtil.activeMicros();
      }

      if (encodingStarted.compareAndSet(false, true)) {
        basePts = pts;
        state = EncoderState.ENCODING;
        notifyWarning(AudioEncoderErrorCode.WARN_FIRST_FRAME, String.valueOf(pts));
      }

      writer.format.updateTimes(basePts, pts);

      // Byte size is channels × samples × bytes per sample, e.g. 2 × 1024 × 2 = 4096 bytes.
      AudioBuffer buffer = AudioBuffer.obtain(data,
          channel * sampleCount * format,
          pts);
      buffer.extra = taskId;
      encode(buffer);
    }
  }


  private void registerTask(long taskId, RecordTask writer) {
    // Without a handler the task is not stored, so onAudioData builds it again on the next frame
    // for that id.
    if (handler != null) {
      tasks.put(taskId, writer);
      handler.sendMessage(handler.obtainMessage(MSG_INIT_WRITER, taskId));
    } else {
      Logger.errorTagged(TAG, "don't register record task");
    }
  }

  private boolean isWriterReady(long taskId) {
    RecordTask writer = tasks.get(taskId);
    return writer != null && writer.writer != null;
  }

  @Override
  public boolean isEncoding() {
    for (RecordTask writer : tasks.values()) {
      if (writer.state == EncoderState.ENCODING) {
        return true;
      }
    }
    return false;
  }

  @Override
  protected void onMessage(Message message) {
    switch (message.what) {
      case MSG_INIT_WRITER:

        RecordTask writer = tasks.get((Long) message.obj);
        if (writer == null) {
          return;
        }

        try {
          WaveAudioWriter recorder = new WaveAudioWriter(writer.config.getOutputPath());
          recorder.setSampleRate(writer.config.getSampleRate());
          recorder.setBitsPerSample(writer.config.getBitRate());
          recorder.setChannels(writer.config.getChannelCount());
          recorder.setAudioFormat(writer.config.getFormat());
          // PREPARE is set before the writer is published; onAudioData then moves it to ENCODING,
          // and onEncode needs at least PREPARE.
          writer.state = EncoderState.PREPARE;
          writer.writer = recorder;
        } catch (Exception e) {
          // A failure to create or open the file marks the whole encoder as ERROR, not just this
          // track.
          state = EncoderState.ERROR;
          e.printStackTrace();
          Logger.errorTaggedWithThrowable(TAG, "WaveAudioWriter init error ", e);
          notifyError(AudioEncoderErrorCode.ERROR_WAV_WRITER_INIT, e.getMessage());
        }
        break;

      case MSG_FINISH_WRITER:
        // Drops every pending writer-creation message, not only this task's, before the track is
        // closed.
        handler.removeMessages(MSG_INIT_WRITER);

        RecordTask reader = tasks.get((Long) message.obj);
        if (reader == null) {
          return;
        }

        AudioBuffer.EMPTY.extra = reader.taskId;
        onEncode(AudioBuffer.EMPTY);
        break;
    }
  }

  @Override
  protected void onPrepare() {
  }

  @Override
  public void onStateChanged(int what, int extra, String message) {
    Logger.verboseTagged(TAG, "onStateChanged: state=" + what + ", code=" + extra + ", msg=" + message);
    // Callbacks with extra 106 are ignored entirely, with no warning or error reported.
    if (extra == 106) {
      return;
    }

    // For what 6 with extra 0, message is read as a task id; a non-numeric message leaves id at
    // -1, which matches a task only if one has that id.
    if (what == 6 && extra == 0) {
      long id = -1L;
      try {
        id = Long.parseLong(message);
      } catch (Exception e) {
        // message is not a task id
      }

      if (isPrepared() && tasks.get(id) != null) {
        handler.sendMessage(handler.obtainMessage(MSG_FINISH_WRITER, id));
      }
    }

    if (extra != 0) {
      notifyError(extra, message);
    } else {
      notifyWarning(what, message);
    }
  }

  @Override
  protected void onStop() {
    // Iterates over a copy because finishing the last track runs completeIfDone, which clears
    // tasks.
    for (RecordTask writer : new ArrayList<>(tasks.values())) {
      AudioBuffer.EMPTY.extra = writer.taskId;
      onEncode(AudioBuffer.EMPTY);
    }
    // Stopped before any track's writer was made, nothing above ends the run: it ends here.
    if (state == EncoderState.STOPPING) {
      completeIfDone();
      quitIfIdle();
    }
  }

  @Override
  protected void onEncode(AudioBuffer buffer) {
    long taskId = buffer.extra;
    RecordTask task = tasks.get(taskId);
    // Buffers for unknown tasks, tasks without a writer, or tasks whose state is declared before
    // PREPARE in EncoderState are released and dropped.
    if (task == null || task.writer == null || task.state.compareTo(EncoderState.PREPARE) < 0) {
      AudioBuffer.release(buffer);
      return;
    }

    WaveAudioWriter writer = task.writer;

    if (buffer != AudioBuffer.EMPTY) {
      if (task.startReported.compareAndSet(false, true)) {
        notifyWarning(AudioEncoderErrorCode.WARN_ENCODE_STARTED, task.config.getOutputPath());
      }

      if (basePts <= 0) {
        basePts = buffer.presentationTimeUs;
      }

      // Example: 1,020,000 µs since basePts with 1,000,000 µs already written gives durDiff
      // 20,000, above the 5,000 threshold, so 20 ms of silence (3,840 bytes at 48 kHz 16-bit
      // stereo) follows this buffer.
      long ptsDur = buffer.presentationTimeUs - basePts;
      long writeDur = writer.getDuration();
      long durDiff = ptsDur - writeDur;

      writer.writeSamples(buffer.data, buffer.useSize);

      // avoid duration bias
      if (Math.abs(durDiff) > AV_SYNC_THRESHOLD_US) {
        Logger.warnTagged(TAG,
            "AV sync, ptsBaseDuration = " + ptsDur + " writeBaseDuration = " + writeDur + " gap =  " + durDiff);

        if (durDiff > 0) {
          writer.writeEmptySamples((int) durDiff);
        } else {
          // A negative gap is removed by dropping that many bytes from the start of the next
          // writes.
          writer.skipDurationUs(Math.abs(durDiff));
        }
      }
    } else {
      try {
        writer.finish();
        notifyWarning(AudioEncoderErrorCode.WARN_ENCODE_STOPPED, task.config.getOutputPath());

        // A file of at least 44 bytes, the WAV header size, counts as success even if it holds no
        // samples.
        if (writer.getFileSize() >= 44) {
          task.succeeded = true;
          task.state = EncoderState.STOPPED;
          task.outputPath = task.config.getOutputPath();
          completeIfDone();
        } else {
          task.succeeded = false;
          task.state = EncoderState.ERROR;
          task.errorCode = AudioEncoderErrorCode.ERROR_EMPTY_OUTPUT;
          task.errorMessage = "audioFileSize = " + writer.getFileSize();
          notifyError(AudioEncoderErrorCode.ERROR_EMPTY_OUTPUT, task.errorMessage);
        }
      } catch (Exception e) {
        task.succeeded = false;
        task.state = EncoderState.ERROR;
        task.errorCode = AudioEncoderErrorCode.ERROR_WAV_FINISH;
        task.errorMessage = "audioFileSize = " + writer.getFileSize();
        Logger.errorTaggedWithThrowable(TAG, e.getMessage(), e);
        notifyError(AudioEncoderErrorCode.ERROR_WAV_FINISH, e.getMessage());
      } finally {
        // Runs after every finish attempt, success or failure, so the handler thread quits once no
        // track is still open.
        quitIfIdle();
      }
    }
  }

  /**
   * Quits when no task is unfinished, which includes an empty map after completeIfDone has cleared
   * it.
   */
  private void quitIfIdle() {
    boolean quit = true;
    for (RecordTask writer : tasks.values()) {
      if (!writer.isFinished()) {
        quit = false;
      }
    }

    if (quit) {
      handlerThread.quitSafely();
    }
  }

  @Override
  protected void notifyError(int what, String extra) {
    if (result != null) {
      result.setFinished(true);
      result.setErrorInfo(what, extra);
    }
    super.notifyError(what, extra);
  }

  /**
   * Acts only when every task is STOPPED or ERROR: successful tracks add their path and meta, each
   * failed one overwrites the error info so the last failed track iterated wins, and success means
   * a zero errorCode.
   */
  private void completeIfDone() {
    Collection<RecordTask> tasksVal = tasks.values();

    boolean all = true;
    for (RecordTask writer : tasksVal) {
      if (!writer.isFinished()) {
        all = false;
      }
    }

    if (all) {
      state = EncoderState.STOPPED;

      EncodeResult result = this.result != null ? this.result : new EncodeResult();
      for (RecordTask writer : tasksVal) {
        if (writer.succeeded) {
          result.filePaths.add(writer.outputPath);
          result.metas.add(writer.format);
        } else {
          result.setErrorInfo(writer.errorCode, writer.errorMessage);
        }
      }

      tasks.clear();
      result.setFinished(true);
      notifyComplete(this.result.errorCode == 0, result);
    }
  }
}
