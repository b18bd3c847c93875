/*
 * Runs commands on a dedicated looper thread: subclasses implement handleCmd, and callers post
 * commands through sendCmd. Commands sent before the thread has created its Handler are held in a
 * queue and run once the looper is ready. The Handler is created under the queue's lock, so a
 * concurrent sendCmd either queues its command before creation or posts it to the new Handler.
 */
package com.bytedance.ttgame.record.video.utils;

import android.os.Handler;
import android.os.Message;

import java.util.LinkedList;

public abstract class HandlerWrapper implements Handler.Callback, IHandler {
    protected volatile Handler handler;
    private final LinkedList<Cmd> cmdQueue = new LinkedList<>();
    private final LooperThread looperThread;

    public HandlerWrapper(String name) {
        looperThread = new LooperThread(name) {
            @Override
            protected void onLooperReady() {
                synchronized (cmdQueue) {
                    // Setting handler inside the cmdQueue lock pairs with sendCmd: once it is set,
                    // no further command can enter the queue, so the drain loop below only shrinks
                    // it.
                    handler = new Handler(looper(), HandlerWrapper.this);
                }
                // Run the commands queued before the handler existed
                while (!cmdQueue.isEmpty()) {
                    // This drain runs on the looper thread before Looper.loop starts, so these
                    // earlier commands run ahead of any message posted after the handler was set.
                    Cmd cmd = cmdQueue.poll();
                    HandlerWrapper.this.handleCmd(cmd);
                }
            }
        };
        looperThread.start();
    }

    @Override
    public boolean isReady() {
        return handler != null;
    }

    @Override
    public void waitUntilReady() {
        if (!isReady()) {
            looperThread.waitUntilReady();
        }
    }

    @Override
    public boolean sendCmd(Cmd cmd) {
        synchronized (cmdQueue) {
            if (handler != null) {
                // The message's what mirrors cmd.what, and obj carries the Cmd itself, which
                // handleMessage unwraps.
                return handler.sendMessage(
                        handler.obtainMessage(cmd.what, cmd));
            } else {
                return cmdQueue.offer(cmd);
            }
        }
    }

    @Override
    public void removeAllCmd() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (!cmdQueue.isEmpty()) {
            cmdQueue.clear();
        }
    }

    @Override
    public final boolean handleMessage(Message msg) {
        if (msg.obj instanceof Cmd) {
            Cmd cmd = (Cmd) msg.obj;
            boolean ret = handleCmd(cmd);
            // Only commands marked recyclable go back to the pool; obtain clears the flag, so a
            // Cmd is pooled only if something sets it afterwards.
            if (cmd.recyclable) {
                Cmd.recycle(cmd);
            }
            return ret;
        }
        // Messages that do not carry a Cmd are ignored but still reported as handled.
        return true;
    }

    @Override
    public void quitSafely() {
        // looper() is null until the thread has prepared its looper, so this needs the thread to
        // be running first.
        looperThread.looper().quitSafely();
    }
}
