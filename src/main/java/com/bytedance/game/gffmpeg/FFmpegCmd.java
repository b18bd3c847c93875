/*
 * Runs FFmpeg command lines one at a time through a native exec entry point and reads basic media
 * info. execCmd wraps each command in a task on a shared FIFO queue. The head task runs at once on
 * the calling thread, and the next one starts only when onExecuted reports that the current one
 * finished, through the shared WrapperInnerListener. That single listener holds the active
 * command's callback, log buffer and source duration, so onErrorLog and onProgress apply to
 * whichever task set them last. concat builds on execCmd with a temporary list file for the concat
 * demuxer.
 */
package com.bytedance.game.gffmpeg;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class FFmpegCmd {
    public static final String TAG = "FFmpegCmd";
    /**
     * FIFO of pending commands. The head is the running or starting command and stays queued until
     * it finishes. Access is guarded by synchronizing on the queue itself.
     */
    public static final LinkedList<Runnable> sFFmpegCMDQueue;
    private static WrapperInnerListener sOnCmdExecListener;

    static {
        // Native libraries load once, when the class is first used, so any custom loader must be
        // set on GameFFmpegManager before that.
        GameFFmpegManager.loadLibrary();
        sOnCmdExecListener = new WrapperInnerListener(null, 0);
        sFFmpegCMDQueue = new LinkedList<>();
    }

    private static native int exec(int argc, String[] argv, int minLevel, int logLevel);

    /**
     * A non-zero by uses the native JSON parser and fills size, duration, rotation and time base,
     * with absent keys left at 0 or empty. by 0 uses MediaExtractor and fills only durationUs from
     * the first audio track. Returns null on empty JSON, when no audio track is found, or on any
     * thrown error.
     */
    public static GVideoInfo parseMediaInfo(String input, int by) {
        GVideoInfo info = new GVideoInfo();
        if (by != 0) {
            try {
                String json = parseVideoInfo(input);
                if (!TextUtils.isEmpty(json)) {
                    JSONObject object = new JSONObject(json);
                    info.width = object.optInt("width", 0);
                    info.height = object.optInt("height", 0);
                    info.durationUs = object.optLong("durationUs", 0);
                    info.rotate = object.optInt("rotate", 0);
                    info.timeBase = object.optString("time_base");
                    return info;
                } else {
                    return null;
                }
            } catch (Throwable e) {
                e.printStackTrace();
                return null;
            }
        }
        MediaExtractor extractor = null;
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(input);
            int trackCount = extractor.getTrackCount();
            for (int i = 0; i < trackCount; ++i) {
                MediaFormat format = extractor.getTrackFormat(i);
                // Tracks without a MIME key are skipped.
                if (format.containsKey(MediaFormat.KEY_MIME)) {
                    String mime = format.getString(MediaFormat.KEY_MIME);
                    if (mime.startsWith("audio")) {
                        info.durationUs = format.getLong(MediaFormat.KEY_DURATION);
                        return info;
                    }
                }
            }
            return null;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return null;
        } finally {
            if (extractor != null) {
                extractor.release();
            }
        }
    }

    private static native String parseVideoInfo(String input);

    public static void execCmd(
            final String sourceVideoPath,
            final CmdList cmd,
            final OnCmdExecListener listener,
            final int callbackLogLevel,
            final int logLevel
    ) {
        synchronized (sFFmpegCMDQueue) {
            final Runnable task;
            task = new Runnable() {
                @Override
                public void run() {
                    // The callback level is raised to at least INFO, so DEBUG (1) becomes INFO
                    // (2).
                    int minLevel = callbackLogLevel;
                    if (minLevel < FFmpegLogLevel.INFO) {
                        minLevel = FFmpegLogLevel.INFO;
                    }
                    final String[] args = cmd.toArray(new String[cmd.size()]);
                    // Points the shared listener at this command's callback, with a fresh log and
                    // the source duration in seconds, before exec starts.
                    sOnCmdExecListener.mListener = listener;
                    sOnCmdExecListener.logSb = new StringBuilder();
                    sOnCmdExecListener.mDuration = getVideoDuration(sourceVideoPath);
                    try {
                        FFmpegCmd.exec(args.length, args, minLevel, logLevel);

                    } catch (Exception e) {
                        e.printStackTrace();
                        // An exception from exec is reported as failure -999, which also advances
                        // the queue.
                        sOnCmdExecListener.onFailure(-999);
                    }
                }
            };
            // Only a task that lands at the head runs right away, synchronously under the queue
            // lock; later tasks wait for the current one to finish.
            sFFmpegCMDQueue.add(task);
            if (sFFmpegCMDQueue.peek() == task) {
                runNextCMD(false);
            }
        }
    }

    public static void concat(
            Context context,
            List<String> paths,
            String outputPath,
            OnCmdExecListener listener,
            int callbackLogLevel,
            int logLevel
    ) {
        // Same INFO floor as in execCmd.
        int level = callbackLogLevel;
        if (callbackLogLevel < FFmpegLogLevel.INFO) {
            level = FFmpegLogLevel.INFO;
        }
        String concatFilePath = createTempConcatTxtFile(context, paths);
        if (concatFilePath != null) {
            CmdList cmd = new CmdList();
            cmd.append("ffmpeg");
            cmd.append("-f");
            cmd.append("concat");
            // -safe 0 lets the list hold absolute paths, -c copy joins streams without
            // re-encoding, and -y overwrites outputPath.
            cmd.append("-safe");
            cmd.append("0");
            cmd.append("-i");
            cmd.append(concatFilePath);
            cmd.append("-c");
            cmd.append("copy");
            cmd.append("-y");
            cmd.append(outputPath);
            final File concatFile = new File(concatFilePath);
            final OnCmdExecListener outer = listener;
            // No source path is given, so the duration is 0 and progress callbacks never reach the
            // listener. The wrapper deletes the list file on success or failure before forwarding.
            execCmd(null, cmd, new OnCmdExecListener() {
                @Override
                public void onSuccess() {
                    concatFile.delete();
                    if (outer != null) {
                        outer.onSuccess();
                    }
                }

                @Override
                public void onFailure(int errCode, String errMsg) {
                    concatFile.delete();
                    if (outer != null) {
                        outer.onFailure(errCode, errMsg);
                    }
                }

                @Override
                public void onProgress(float progress) {
                    if (outer != null) {
                        outer.onProgress(progress);
                    }
                }
            }, level, logLevel);
        } else if (listener != null) {
            // The list file could not be created, so the command never runs and the caller gets
            // -998.
            listener.onFailure(-998, "tempConcatFile is null!");
        }
    }

    private static String createTempConcatTxtFile(Context context, List<String> input) {
        // List files live in the app's external files subdirectory g. Null is returned if that
        // directory is unavailable or cannot be created, or if writing fails.
        File dir = context.getExternalFilesDir("g");
        if (dir != null && (dir.exists() || dir.mkdirs())) {
            // Each call gets its own list file, so a queued concat keeps the list it wrote.
            File file;
            try {
                file = File.createTempFile("tempConcatText", ".txt", dir);
                FileWriter fileWriter = new FileWriter(file);
                BufferedWriter writer = new BufferedWriter(fileWriter);
                try {
                    for (String path : input) {
                        // quotes inside a path are escaped as the concat demuxer expects
                        String line = "file '" + path.replace("'", "'\\''") + "'";
                        writer.write(line);
                        writer.newLine();
                    }
                    writer.flush();
                } finally {
                    writer.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return file.getAbsolutePath();
        } else {
            return null;
        }

    }

    /**
     * Exit code 0 means success, and any other value is passed on as the failure code. Both paths
     * clear the current callback and start the next queued command.
     */
    public static void onExecuted(final int input) {
        if (sOnCmdExecListener != null) {
            if (input == 0) {
                sOnCmdExecListener.onSuccess();
            } else {
                sOnCmdExecListener.onFailure(input);
            }
        }
    }

    /**
     * Log text is buffered for the failure message; after success the buffer is null and further
     * text is dropped.
     */
    public static void onErrorLog(String input) {
        if (sOnCmdExecListener != null) {
            sOnCmdExecListener.appendLog(input);
        }
    }

    public static void onProgress(float input) {
        if (sOnCmdExecListener != null) {
            sOnCmdExecListener.onProgress(input);
        }
    }

    /**
     * Returns the duration in seconds, so a 12500 ms file gives 12.5. Empty input or any read
     * error gives 0.
     */
    public static float getVideoDuration(String input) {
        if (TextUtils.isEmpty(input)) {
            return 0;
        }
        long durationMs = 0;
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(input);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            durationMs = Long.parseLong(duration);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return (float) durationMs / 1000f;
    }

    /**
     * true drops the finished head first, and false runs the current head. The next task runs
     * synchronously while the queue lock is held.
     */
    private static void runNextCMD(boolean input) {
        synchronized (sFFmpegCMDQueue) {
            if (input) {
                sFFmpegCMDQueue.poll();
            }
            Runnable runnable = sFFmpegCMDQueue.peek();
            if (runnable != null) {
                runnable.run();
            }
        }
    }

    public interface OnCmdExecListener {
        void onSuccess();

        void onFailure(int errCode, String errMsg);

        void onProgress(float progress);
    }

    /**
     * Levels rise from DEBUG to QUIET, and the callback floor compares against INFO numerically.
     */
    public class FFmpegLogLevel {
        public static final int DEBUG = 1;
        public static final int INFO = 2;
        public static final int WARN = 3;
        public static final int ERROR = 4;
        public static final int QUIET = 5;
    }

    /**
     * Single shared bridge from the static callbacks to the active command's listener; each run
     * overwrites its fields.
     */
    private static class WrapperInnerListener {
        StringBuilder logSb;
        private OnCmdExecListener mListener;
        private float mDuration;

        public WrapperInnerListener(OnCmdExecListener listener, float duration) {
            this.logSb = new StringBuilder();
            this.mListener = listener;
            this.mDuration = duration;
        }

        public void onSuccess() {
            if (this.mListener != null) {
                this.mListener.onSuccess();
            }
            this.logSb = null;
            this.mListener = null;
            FFmpegCmd.runNextCMD(true);
        }

        public void appendLog(String input) {
            if (this.logSb != null) {
                this.logSb.append(input);
            }
        }

        public void onFailure(int input) {
            String errMsg = "";
            if (this.logSb != null) {
                // The failure message is the buffered log cut to its first 2048 characters, and it
                // is empty if no log was kept.
                errMsg = this.logSb.length() > 2048 ? this.logSb.substring(0, 2048) : this.logSb.toString();
                this.logSb = null;
            }

            if (this.mListener != null) {
                this.mListener.onFailure(input, errMsg);
                this.mListener = null;
            }

            FFmpegCmd.runNextCMD(true);
        }

        public void onProgress(float input) {
            // Progress is divided by the source duration and capped at 1: input 5 with a 10 second
            // duration gives 0.5, and input 12 gives 1. With duration 0 nothing is reported.
            if (this.mDuration != 0) {
                input = input / this.mDuration;
                if (input > 1) {
                    input = 1;
                }
                if (this.mListener != null) {
                    this.mListener.onProgress(input);
                }
            }
        }
    }


}
