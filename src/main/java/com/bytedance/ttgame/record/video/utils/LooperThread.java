/*
 * Prepares an Android Looper on its own thread, calls onLooperReady for subclasses, wakes waiting
 * callers, and then loops until quit, reporting start, ready and end events. A lock and condition
 * guard the ready flag, so waitUntilReady blocks until the looper exists or the thread is no
 * longer alive. An uncaught exception on the thread is logged, posted as an unexpected-encoding
 * error on the event bus, and reported with its stack trace.
 */
package com.bytedance.ttgame.record.video.utils;

import android.os.Looper;
import android.util.Log;

import com.bytedance.gamerecord.ulien.utils.EventBus;
import com.bytedance.gamerecord.ulien.utils.GameRecordEvents;
import com.bytedance.ttgame.record.video.codec.UlienRecordError;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Generic looper thread, which starts, waits until {@link android.os.Looper} got ready and releases
 * itself.
 */
public class LooperThread extends Thread {

    private static final String TAG = "LooperThread";

    private final Lock lock = new ReentrantLock();
    private final Condition condition = lock.newCondition();
    /**
     * True from just before onLooperReady until the loop ends; volatile so isReady can read it
     * without the lock.
     */
    private volatile boolean ready;

    /**
     * Null until run has prepared the looper on this thread.
     */
    private Looper looper;

    /**
     * 线程崩溃异常监控
     * 用于监听各线程异常
     */
    public LooperThread(String name) {
        super(name);
        setUncaughtExceptionHandler(new UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                LooperThread.threadExceptionCatchAndReport(t, e);
            }
        });
    }

    @Override
    public void run() {
        UlienLog.i(TAG, "==> thread " + this.getName() + " start");

        GameRecordEvents.sdkEvent("threadStart").put("thread_name", this.getName()).report();

        Looper.prepare();
        looper = Looper.myLooper();

        lock.lock();
        try {
            // The flag is set and onLooperReady runs while the lock is held, so a woken waiter
            // cannot return before the subclass setup has finished.
            ready = true;
            onLooperReady();
            condition.signalAll();
        } finally {
            lock.unlock();
        }

        GameRecordEvents.sdkEvent("threadReady").put("thread_name", this.getName()).report();

        // Blocks here until the looper is quit.
        Looper.loop();

        lock.lock();
        try {
            ready = false;
            condition.signal();
        } finally {
            lock.unlock();
        }

        UlienLog.i(TAG, "==> thread " + this.getName() + " finish");

        GameRecordEvents.sdkEvent("threadEnd").put("thread_name", this.getName()).report();

    }

    protected void onLooperReady() {
    }

    public void waitUntilReady() {
        lock.lock();
        try {
            // isAlive ends the wait right away if the thread was never started or has finished;
            // the loop re-checks after every wakeup.
            while (!ready && this.isAlive()) {
                condition.await();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt status for the caller; the method then returns even though
            // the looper may not be ready.
            Thread.currentThread().interrupt();
        } finally {
            lock.unlock();
        }
    }

    public Looper looper() {
        return looper;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Logs the throwable, posts an ERROR_UNEXPECTED_ERROR_IN_VIDEO_ENCODING error on the event
     * bus, and reports a video_encode_error event whose message joins that code's description with
     * the throwable's message.
     */
    public static void threadExceptionCatchAndReport(Thread t, Throwable e) {

        UlienLog.e(TAG, "threadExceptionCatchAndReport: thread["
                + t.getName() + "] exception: " + e.getMessage(), e);

        String message = UlienRecordError.code2desc(UlienRecordError.ERROR_UNEXPECTED_ERROR_IN_VIDEO_ENCODING) + ", " + e.getMessage();
        UlienRecordError ulienRecordError = UlienRecordError.create(UlienRecordError.ERROR_UNEXPECTED_ERROR_IN_VIDEO_ENCODING,
                e.getMessage(), e);

        EventBus.getInstance().post(ulienRecordError);

        String errStack = Log.getStackTraceString(e);

        GameRecordEvents.sdkEvent("video_encode_error")
                .put("message", message)
                .put("error_stack", errStack)
                .report();

    }

}
