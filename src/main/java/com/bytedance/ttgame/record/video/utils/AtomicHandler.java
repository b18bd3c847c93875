/*
 * Runs commands on one dedicated worker thread, started in the constructor, and a subclass handles
 * each one in handleCmd. Senders put commands into the front half of a double buffer and wake the
 * worker through native calls only when it is waiting; the worker swaps the halves and handles the
 * batch in order, so senders keep writing while it runs. waitUntilReady blocks callers until the
 * worker has finished setup, and quitSafely ends the loop after the next batch, after which both
 * buffers are cleared and the native handle destroyed.
 */
package com.bytedance.ttgame.record.video.utils;

import com.bytedance.gamerecord.ulien.utils.GameRecordEvents;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 封装一个 Handler 类
 * 用来在单独的子线程中同步处理多条 Command
 * <p>
 */

public abstract class AtomicHandler implements IHandler {
    /**
     * Commands go into a double buffer guarded by a short lock. The worker swaps buffers and runs
     * each batch in order on its own thread.
     */
    private final static String TAG = "AtomicHandler";
    private final static boolean DEBUG = true;
    private final static int DEFAULT_CAPACITY = 32;

    private final Thread thread;
    private final Lock lock = new ReentrantLock();
    private final Condition readyCondition = lock.newCondition();
    /**
     * True from setup until the loop ends or fails; both sendCmd methods drop commands while it is
     * false.
     */
    private final AtomicBoolean ready = new AtomicBoolean(false);
    private final AtomicBoolean quitRequested = new AtomicBoolean(false);
    /**
     * Set even when setup throws, so waitUntilReady never waits on a start that has already ended.
     */
    private volatile boolean initFinished = false;
    private long nativeHandle = 0;
    private final int queueCapacity;
    private DoubleBuffQueue queue;
    /**
     * True only while the worker sits in waitForCommands, letting senders skip the native wake
     * when it is busy.
     */
    private volatile boolean waiting = false;

    public AtomicHandler(String name) {
        this(name, DEFAULT_CAPACITY);
    }

    public AtomicHandler(String name, int capacity) {
        this.queueCapacity = capacity;
        thread = new Thread(createRunnable(this), name);
        thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                LooperThread.threadExceptionCatchAndReport(t, e);
            }
        });
        thread.start();
    }

    private void initialize() {
        queue = new DoubleBuffQueue(queueCapacity);
        waiting = false;
        quitRequested.set(false);
        ready.set(true);
        // The handle starts at 0, and a result of 0 marks a failed native setup, which is logged;
        // ready is already true by then.
        nativeHandle = nativeInit(nativeHandle);

        if (nativeHandle == 0) {
            UlienLog.e(TAG, "Failed to native atomic init");
        }
    }

    private static Runnable createRunnable(final AtomicHandler handler) {
        return new Runnable() {
            @Override
            public void run() {
                int len;
                Cmd cmd;
                Queue backedQueue;
                try {
                    String threadName = Thread.currentThread().getName();
                    UlienLog.i(TAG, "==> thread " + threadName + " start");
                    GameRecordEvents
                            .sdkEvent("threadStart").put("thread_name", threadName).report();
                    handler.lock.lock();
                    try {
                        handler.initialize();
                    } finally {
                        // Signals under the same lock that waitUntilReady waits on, so a waiting
                        // caller cannot miss it.
                        handler.initFinished = true;
                        handler.readyCondition.signal();
                        handler.lock.unlock();
                    }
                    GameRecordEvents
                            .sdkEvent("threadReady").put("thread_name", threadName).report();

                    do {

                        handler.waitForCommands();

                        // Takes all commands written so far; later puts land in the other half
                        // while this batch runs.
                        len = handler.queue.swapQueue();
                        backedQueue = handler.queue.backed();

                        for (int i = 0; i < len; i++) {
                            cmd = backedQueue.cmds[i];
                            handler.handleCmd(cmd);
                            // Only commands taken from the pool by sendCmd(int) go back to it;
                            // commands the caller built stay with the caller.
                            if (cmd.recyclable) {
                                Cmd.recycle(cmd);
                            }
                        }
                    } while (!handler.quitRequested.get());

                    handler.ready.set(false);
                    UlienLog.i(TAG, "==> thread " + threadName + " finish");
                    GameRecordEvents
                            .sdkEvent("threadEnd").put("thread_name", threadName).report();

                } catch (Throwable t) {

                    handler.ready.set(false);
                    // Wrapped and rethrown so the thread's uncaught-exception handler reports it.
                    throw new RuntimeException(t);

                } finally {

                    handler.queue.clearQueues();
                    handler.nativeDestroy(handler.nativeHandle);

                }
            }
        };
    }

    private void waitForCommands() {
        waiting = true;
        // Rechecks after each native wait returns, so a wake with neither new commands nor a quit
        // goes back to waiting.
        while ((queue.writeState.get() & DoubleBuffQueue.COUNT_MASK) == 0 && !quitRequested.get()) {
            nativeWait(nativeHandle);
        }
        waiting = false;
    }

    private void wakeIfWaiting() {
        if (waiting) {
            nativeWake(nativeHandle);
        }
    }

    public boolean sendCmd(int what) {
        if (isReady()) {
            Cmd cmd = Cmd.obtain(what);
            cmd.recyclable = true;
            boolean successful = queue.put(cmd);
            wakeIfWaiting();
            return successful;
        }
        return false;
    }

    public boolean sendCmd(Cmd cmd) {
        if (cmd != null && isReady()) {
            cmd.recyclable = false;
            boolean successful = queue.put(cmd);
            wakeIfWaiting();
            return successful;
        }
        return false;
    }

    public boolean isReady() {
        return ready.get();
    }

    public void waitUntilReady() {
        if (!isReady()) {
            lock.lock();
            try {
                // Also stops once the start attempt has ended or the thread has died, so a failed
                // start cannot block the caller forever.
                while (!ready.get() && !initFinished && thread.isAlive()) {
                    readyCondition.await();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
            } finally {
                lock.unlock();
            }
        }
    }

    public void removeAllCmd() {
        // Only drops commands not yet swapped out; a batch already taken by the worker still runs.
        queue.clear();
    }

    public void quitSafely() {
        quitRequested.set(true);
        wakeIfWaiting();
    }

    private native long nativeInit(long handle);

    private native void nativeDestroy(long handle);

    private native void nativeWait(long handle);

    private native void nativeWake(long handle);


    static class Queue {
        Cmd[] cmds;

        Queue(int capacity) {
            cmds = new Cmd[capacity];
        }
    }

    static class DoubleBuffQueue {
        private final static int MIN_CAPACITY = 16;
        /**
         * writeState packs the index of the front half in bit 28 and the count of written slots in
         * the low 28 bits.
         */
        final static int SWAP_BIT = 0x10000000;
        final static int COUNT_MASK = 0x0FFFFFFF;

        final Object lock = new Object();
        final AtomicInteger writeState = new AtomicInteger(0x0);
        private final Queue[] queues = new Queue[2];
        private final int capacity;

        DoubleBuffQueue(int capacity) {
            // Capacities under 16 are raised, so 8 becomes 16.
            if (capacity < MIN_CAPACITY) {
                capacity = MIN_CAPACITY;
            }
            this.capacity = capacity;
            for (int i = 0; i < queues.length; i++) {
                queues[i] = new Queue(capacity);
            }
        }


        /**
         * 将一个 cmd 放入任务栈中
         * 缓冲区已满时，写入可能失败
         */
        public boolean put(Cmd cmd) {
            // Claims a slot under the lock, so no swap runs in between. If the buffer is full, the
            // increment is undone and the command dropped.
            synchronized (lock) {
                // The count before the increment is the slot: with 5 commands pending, this one
                // goes to slot 5 and the count becomes 6.
                int index = (writeState.getAndIncrement() & COUNT_MASK);
                if (index < capacity) {
                    front().cmds[index] = cmd;
                    return true;
                }
                int newVal = writeState.decrementAndGet();
                UlienLog.d(TAG, "put cmd[" + cmd.what + "] failed, " +
                        (newVal != index ? "and failed to resume old value" : ""));
                return false;
            }
        }

        /**
         *  交换 front 和 backed
         *
         * @return backed 的长度
         */
        public int swapQueue() {
            synchronized (lock) {
                int oldVal = writeState.get();
                // Flips the index bit and zeroes the count: a state of 0x00000003 becomes
                // 0x10000000 and returns 3, front moves to queues[1], and the three commands sit
                // in queues[0], now backed.
                int newVal = ~oldVal & SWAP_BIT;
                oldVal = writeState.getAndSet(newVal);
                return oldVal & COUNT_MASK;
            }
        }

        public Queue backed() {
            // Shifting bit 28 down gives 0 or 1, and XOR with 1 picks the other half.
            return queues[((writeState.get() & SWAP_BIT) >> 28) ^ 1];
        }

        public Queue front() {
            return queues[(writeState.get() & SWAP_BIT) >> 28];
        }

        public void clear() {
            synchronized (lock) {
                // Keeps the index bit and zeroes the count, so the pending front slots are
                // overwritten by later puts.
                writeState.set(writeState.get() & SWAP_BIT);
            }
        }

        void clearQueues() {
            // Called in the worker's finally as it exits, resetting the index bit and removing the
            // references to every command.
            writeState.set(0x0);
            Arrays.fill(queues[0].cmds, null);
            Arrays.fill(queues[1].cmds, null);
        }
    }

    public abstract boolean handleCmd(Cmd cmd);
}
