/*
 * Keeps a process-wide registry of recording rounds keyed by round id, each holding its config and
 * the files it produced. createRecordInfo registers a round, recorders append entries to it, and
 * the two getters check those files on disk before handing back paths together with an error code.
 * deleteRecordInfo drops a round and deletes its files. The registry is a static concurrent map,
 * so INSTANCE and the static methods all see the same rounds, and each round's entry list is
 * synchronized.
 */
package com.bytedance.game.showmaker.impl.record;

import android.os.Handler;
import android.os.Looper;

import com.bytedance.game.showmaker.api.core.model.MakerError;
import com.bytedance.game.showmaker.api.record.AudioOption;
import com.bytedance.game.showmaker.api.record.IRecordInfoManager;
import com.bytedance.game.showmaker.api.record.RecordAudioFileResult;
import com.bytedance.game.showmaker.api.record.RecordConfig;
import com.bytedance.game.showmaker.api.record.RecordConstants;
import com.bytedance.game.showmaker.api.record.RecordVideoFileResult;
import com.bytedance.game.showmaker.lib.common.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The files each recording round left, by round id. The recorders add entries when a round ends;
 * callers read them through {@link IRecordInfoManager}.
 */
public class RecordInfoManager implements IRecordInfoManager {
    /** Entry types: the recorded video, one recorded audio track, a mixed audio track. */
    public static final int TYPE_VIDEO = 1;
    /**
     * The values are 1, 2 and 4, but the shown code compares types with ==, so each entry has
     * exactly one type.
     */
    public static final int TYPE_AUDIO = 2;
    public static final int TYPE_MIXED_AUDIO = 4;

    /**
     * The data lives in the static map, so this instance only gives callers an object to hold.
     */
    public static final RecordInfoManager INSTANCE = new RecordInfoManager();
    public static final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * ConcurrentHashMap rejects null keys, so put or get with a null round id would throw; the
     * null checks below are there for that reason.
     */
    private static final Map<String, RecordInfo> sRecordInfos = new ConcurrentHashMap<>();

    public static RecordInfo createRecordInfo(String roundId, RecordConfig config) {
        RecordInfo info = new RecordInfo(roundId, config);
        // A second round with the same id replaces the first one in the map.
        sRecordInfos.put(roundId, info);
        return info;
    }

    public static RecordInfo getRecordInfo(String roundId) {
        // This check is needed because ConcurrentHashMap.get throws on a null key.
        return roundId == null ? null : sRecordInfos.get(roundId);
    }

    @Override
    public RecordVideoFileResult getRecordVideoFile(String roundId) {
        RecordInfo info = getRecordInfo(roundId);
        if (info == null) {
            return new RecordVideoFileResult("", 0L, error(RecordConstants.ERROR_NOT_FOUND_RECORD_INFO));
        }
        for (RecordEntry entry : info.getEntries()) {
            if (entry.type == TYPE_VIDEO) {
                File file = new File(entry.path);
                if (!file.isFile()) {
                    return new RecordVideoFileResult(entry.path, entry.offset, error(RecordConstants.ERROR_VIDEO_FILE_NOT_EXIST));
                }
                if (!file.canRead()) {
                    return new RecordVideoFileResult(entry.path, entry.offset, error(RecordConstants.ERROR_VIDEO_FILE_ACCESS_EXCEPTION));
                }
                return new RecordVideoFileResult(entry.path, entry.offset, new MakerError(0, "success"));
            }
        }
        // A round with no video entry gives an empty path, offset 0 and the not-exist error.
        return new RecordVideoFileResult("", 0L, error(RecordConstants.ERROR_VIDEO_FILE_NOT_EXIST));
    }

    @Override
    public RecordAudioFileResult getRecordAudioFile(String roundId) {
        RecordInfo info = getRecordInfo(roundId);
        List<String> paths = new ArrayList<>();
        List<Number> offsets = new ArrayList<>();
        if (info == null) {
            return new RecordAudioFileResult(paths, offsets, error(RecordConstants.ERROR_NOT_FOUND_RECORD_INFO));
        }
        // A null config passes this check; a set audio option other than REALTIME returns the
        // error with empty lists.
        if (info.config != null && info.config.getAudioOption() != AudioOption.REALTIME) {
            return new RecordAudioFileResult(paths, offsets, error(RecordConstants.ERROR_AUDIO_OPTION_NO_REALTIME));
        }
        for (RecordEntry entry : info.getEntries()) {
            if (entry.type != TYPE_AUDIO && entry.type != TYPE_MIXED_AUDIO) {
                continue;
            }
            File file = new File(entry.path);
            if (!file.isFile()) {
                return new RecordAudioFileResult(paths, offsets, error(RecordConstants.ERROR_AUDIO_FILE_NOT_EXIST));
            }
            if (file.length() == 0) {
                return new RecordAudioFileResult(paths, offsets, error(RecordConstants.ERROR_AUDIO_FILE_SIZE_EXCEPTION));
            }
            if (!file.canRead()) {
                return new RecordAudioFileResult(paths, offsets, error(RecordConstants.ERROR_AUDIO_FILE_ACCESS_EXCEPTION));
            }
            paths.add(entry.path);
            offsets.add(entry.offset);
        }
        // A round with no audio entries at all gets the not-exist error.
        if (paths.isEmpty()) {
            return new RecordAudioFileResult(paths, offsets, error(RecordConstants.ERROR_AUDIO_FILE_NOT_EXIST));
        }
        return new RecordAudioFileResult(paths, offsets, new MakerError(0, "success"));
    }

    @Override
    public void deleteRecordInfo(String roundId) {
        // The entry is removed before its files are deleted, so a second delete of the same round
        // returns early.
        RecordInfo info = roundId == null ? null : sRecordInfos.remove(roundId);
        if (info == null) {
            return;
        }
        for (RecordEntry entry : info.getEntries()) {
            // The boolean result is ignored, so a file that fails to delete does not stop the
            // deletion of the others.
            FileUtils.deleteRecursively(entry.path);
        }
    }

    private static MakerError error(int code) {
        return new MakerError(code, RecordConstants.codeDesc(code));
    }

    /** One file of a round: its type, path, first and last timestamps (µs) and offset (ms). */
    public static class RecordEntry {
        public final int type;
        public final String path;
        public final long startUs;
        public final long endUs;
        /**
         * The four-argument constructor leaves the offset at 0.
         */
        public final long offset;

        public RecordEntry(int type, String path, long startUs, long endUs) {
            this(type, path, startUs, endUs, 0L);
        }

        public RecordEntry(int type, String path, long startUs, long endUs, long offset) {
            this.type = type;
            this.path = path;
            this.startUs = startUs;
            this.endUs = endUs;
            this.offset = offset;
        }
    }

    /** One recording round: its config, its state flags and the files it left. */
    public static class RecordInfo {
        public final String roundId;
        public final RecordConfig config;
        /**
         * The synchronized list makes single add calls from recorder threads thread-safe.
         */
        private final List<RecordEntry> entries = Collections.synchronizedList(new ArrayList<>());
        /**
         * Volatile makes a flag written on one thread visible to the others.
         */
        private volatile boolean recording;
        private volatile boolean success;
        private volatile boolean finished;

        public RecordInfo(String roundId, RecordConfig config) {
            this.roundId = roundId;
            this.config = config;
        }

        public List<RecordEntry> getEntries() {
            return entries;
        }

        public void addEntry(RecordEntry entry) {
            entries.add(entry);
        }

        public void addRecordEntry(RecordEntry entry) {
            addEntry(entry);
        }

        public void setRecording(boolean recording) {
            this.recording = recording;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }

        public void setFinished(boolean finished) {
            this.finished = finished;
        }
    }
}
