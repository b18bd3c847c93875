/*
 * Routes log messages either to android.util.Log or, once a sink is registered, to that sink
 * instead. addSink keeps a single sink directly and, on a second registration, replaces it with an
 * AsyncLogger wrapper that forwards each call to every registered sink; removeSink takes a sink
 * out of either form. The level methods come in plain and Tagged pairs, the latter prefixing the
 * tag through formatTag, and stackTraceOf produces a length-capped trace string.
 */
package com.bytedance.gamerecord.ulien.utils;

import android.util.Log;

public final class Logger {
    public static final String TAG = "GameREC";

    public static final boolean DEBUG = false;

    /**
     * Only stored and returned here; the logging methods below ignore it, and callers such as
     * MonitorManager check isEnabled before building costly messages.
     */
    private static boolean enabled;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        Logger.enabled = enabled;
    }

    /**
     * Either null, one caller sink, or an AsyncLogger holding several; it changes under the class
     * lock, while the log methods read it without locking.
     */
    private static LogSink sink;

    public static void addSink(LogSink sink) {
        synchronized (Logger.class) {
            if (Logger.sink == null) {
                Logger.sink = sink;
            } else {
                // The wrapper is created once, on the second registration, and later additions go
                // straight into it; because ListenerSet keeps a HashSet, adding the same sink
                // twice leaves one entry.
                if (!(Logger.sink instanceof AsyncLogger)) {
                    AsyncLogger newSink = new AsyncLogger();
                    newSink.add(Logger.sink);
                    Logger.sink = newSink;
                }
                ((AsyncLogger) Logger.sink).add(sink);
            }
        }
    }

    /**
     * Clears the field only when the argument is the lone direct sink; otherwise removes it from
     * the wrapper. The wrapper is never unwrapped, so removing its last sink leaves an empty
     * fan-out that drops messages instead of falling back to android.util.Log.
     */
    public static void removeSink(LogSink sink) {
        synchronized (Logger.class) {
            if (Logger.sink == sink) {
                Logger.sink = null;
            } else if (Logger.sink instanceof AsyncLogger) {
                ((AsyncLogger) Logger.sink).remove(sink);
            }
        }
    }

    public interface LogSink {
        int verbose(String tag, String msg);
        int debug(String tag, String msg);
        int info(String tag, String msg);
        int warn(String tag, String msg);
        int error(String tag, String msg);
        int errorWithThrowable(String tag, String msg, Throwable tr);
    }

    /**
     * Calls each registered sink in turn on the caller's thread; ListenerSet iterates a snapshot,
     * so sinks added or removed concurrently do not disturb a delivery in progress. Each method
     * returns 0 whatever the sinks return.
     */
    static class AsyncLogger extends ListenerSet<LogSink> implements LogSink {

        @Override
        public int verbose(String tag, String msg) {
            forEach(s -> deliverVerbose(tag, msg, s));
            return 0;
        }

        private static void deliverVerbose(String tag, String msg, LogSink s) {
            s.verbose(tag, msg);
        }

        @Override
        public int debug(String tag, String msg) {
            forEach(s -> deliverDebug(tag, msg, s));
            return 0;
        }

        private static void deliverDebug(String tag, String msg, LogSink s) {
            s.debug(tag, msg);
        }

        @Override
        public int info(String tag, String msg) {
            forEach(s -> deliverInfo(tag, msg, s));
            return 0;
        }

        private static void deliverInfo(String tag, String msg, LogSink s) {
            s.info(tag, msg);
        }

        @Override
        public int warn(String tag, String msg) {
            forEach(s -> deliverWarn(tag, msg, s));
            return 0;
        }

        private static void deliverWarn(String tag, String msg, LogSink s) {
            s.warn(tag, msg);
        }

        @Override
        public int error(String tag, String msg) {
            forEach(s -> deliverError(tag, msg, s));
            return 0;
        }

        private static void deliverError(String tag, String msg, LogSink s) {
            s.error(tag, msg);
        }

        @Override
        public int errorWithThrowable(String tag, String msg, Throwable tr) {
            forEach(s -> deliverErrorWithThrowable(tag, msg, tr, s));
            return 0;
        }

        private static void deliverErrorWithThrowable(String tag, String msg, Throwable tr, LogSink s) {
            s.errorWithThrowable(tag, msg, tr);
        }
    }

    public static int verbose(String tag, String msg) {
        // Reads the field once, so the null check and the call use the same sink even if another
        // thread swaps it in between; every level method below follows this pattern.
        LogSink current = sink;
        if (current != null) {
            return current.verbose(tag, msg);
        } else {
            // Without a sink the return value is whatever android.util.Log reports, unlike the
            // wrapper's constant 0.
            return Log.v(tag, msg);
        }
    }

    public static int verboseTagged(String tag, String msg) {
        LogSink current = sink;
        if (current != null) {
            // Tagged variants wrap the tag before either route, so the sink and android.util.Log
            // both see the prefixed form.
            return current.verbose(formatTag(tag), msg);
        } else {
            return Log.v(formatTag(tag), msg);
        }
    }

    public static int debug(String tag, String msg) {
        LogSink current = sink;
        if (current != null) {
            return current.debug(tag, msg);
        } else {
            return Log.d(tag, msg);
        }
    }

    public static int debugTagged(String tag, String msg) {
        LogSink current = sink;
        if (current != null) {
            return current.debug(formatTag(tag), msg);
        } else {
            return Log.d(formatTag(tag), msg);
        }
    }

    public static int info(String tag, String msg) {
        LogSink current = sink;
        if (current != null) {
            return current.info(tag, msg);
        } else {
            return Log.i(tag, msg);
        }
    }

    public static int infoTagged(String tag, String msg) {
        LogSink current = sink;
        if (current != null) {
            return current.info(formatTag(tag), msg);
        } else {
            return Log.i(formatTag(tag), msg);
        }
    }

    public static int warn(String tag, String msg) {
        LogSink current = sink;
        if (current != null) {
            return current.warn(tag, msg);
        } else {
            return Log.w(tag, msg);
        }
    }

    public static int warnTagged(String tag, String msg) {
        LogSink current = sink;
        if (current != null) {
            return current.warn(formatTag(tag), msg);
        } else {
            return Log.w(formatTag(tag), msg);
        }
    }

    public static int error(String tag, String msg) {
        LogSink current = sink;
        if (current != null) {
            return current.error(tag, msg);
        } else {
            return Log.e(tag, msg);
        }
    }

    public static int errorTagged(String tag, String msg) {
        LogSink current = sink;
        if (current != null) {
            return current.error(formatTag(tag), msg);
        } else {
            return Log.e(formatTag(tag), msg);
        }
    }

    public static int errorWithThrowable(String tag, String msg, Throwable tr) {
        LogSink current = sink;
        if (current != null) {
            return current.errorWithThrowable(tag, msg, tr);
        } else {
            return Log.e(tag, msg, tr);
        }
    }

    public static int errorTaggedWithThrowable(String tag, String msg, Throwable tr) {
        LogSink current = sink;
        if (current != null) {
            return current.errorWithThrowable(formatTag(tag), msg, tr);
        } else {
            return Log.e(formatTag(tag), msg, tr);
        }
    }

    private static final int MAX_LENGTH = 2048;

    public static String stackTraceOf(Throwable tr) {
        if (tr == null) {
            return "";
        }
        // Builds the full trace first, then keeps at most the first 2048 characters; a
        // 5000-character trace comes back as characters 0 to 2047.
        StringBuilder log = new StringBuilder(Log.getStackTraceString(tr));

        return (log.length() < MAX_LENGTH) ? log.toString() : log.substring(0, MAX_LENGTH);
    }

    public static String formatTag(String tag) {
        // Example: the tag EventBus becomes GameREC[EventBus].
        return String.format("%s[%s]", Logger.TAG, tag);
    }
}
