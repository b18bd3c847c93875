/*
 * Declares the contract for handlers that run commands on their own thread, plus the Cmd payload
 * (what, arg1, arg2, obj), which is drawn from and returned to one static pool shared by all Cmd
 * instances.
 */
package com.bytedance.ttgame.record.video.utils;

import com.bytedance.gamerecord.ulien.utils.ModelPool;

public interface IHandler {

    boolean isReady();

    void waitUntilReady();

    boolean sendCmd(Cmd cmd);

    void removeAllCmd();

    /**
     * Runs one command on the handler's thread; in HandlerWrapper its result becomes the return
     * value of handleMessage.
     */
    boolean handleCmd(Cmd cmd);

    void quitSafely();

    class Cmd {
        private static final ModelPool<Cmd> pool = new ModelPool<>();

        public int what; // event type
        public int arg1; // params0
        public int arg2; // params1
        public Object obj; // params2
        transient boolean recyclable = false;

        public static Cmd obtain(int what) {
            return obtain(what, 0, 0, null);
        }

        public static Cmd obtain(int what, Object obj) {
            return obtain(what, 0, 0, obj);
        }

        public static Cmd obtain(int what, int arg1, int arg2) {
            return obtain(what, arg1, arg2, null);
        }

        public static Cmd obtain(int what, int arg1, int arg2, Object obj) {
            // A pooled instance is reused when acquire returns one, otherwise a new one is
            // allocated; every field is overwritten below, so nothing from an earlier use remains.
            Cmd cmd = pool.acquire(false);
            if (cmd == null) {
                cmd = new Cmd();
            }
            cmd.what = what;
            cmd.arg1 = arg1;
            cmd.arg2 = arg2;
            cmd.obj = obj;
            cmd.recyclable = false;
            return cmd;
        }

        public static void recycle(Cmd cmd) {
            pool.release(cmd);
        }

        public static void reset() {
            // Clears the static pool that every Cmd shares.
            pool.clear();
        }
    }
}
