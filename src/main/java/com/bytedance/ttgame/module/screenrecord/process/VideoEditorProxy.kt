/*
 * Client side of the worker link. It binds WorkerService on construction, builds the command
 * intents that Worker reads, and receives results and progress as an IVideoEditorClient binder
 * stub. onResult stores the command, error and message in fields before releasing waitLatch, so a
 * thread blocked on that latch can read them afterwards.
 */
package com.bytedance.ttgame.module.screenrecord.process

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import com.bytedance.ttgame.module.screenrecord.IProgressableInner
import com.bytedance.ttgame.module.screenrecord.IVideoEditorClient
import com.bytedance.ttgame.module.screenrecord.ReplaySubProcessInitCallback
import com.bytedance.ttgame.module.screenrecord.lib.common.ReplayManager
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Semaphore
import timber.log.Timber

open class VideoEditorProxy(val app: Context) : IVideoEditorClient.Stub() {

    /**
     * Set only from the connection callbacks, so it stays null until the asynchronous bind
     * completes, and again after a disconnect.
     */
    var proxy: IBinder? = null
    var callback: IProgressableInner? = null
    /**
     * Replaced with a fresh latch after each result, so each wait needs the latch object that is
     * current before that result arrives.
     */
    var waitLatch = CountDownLatch(1)
    var resultCmd: String = ""
    var resultError = -1
    var msg: String? = null

    companion object {
        /**
         * Fair single permit shared by all instances, allowing one holder at a time in this
         * process.
         */
        val sEditorSemaphore = Semaphore(1, true)
        const val TIMEOUT = 350L
        const val VE_TIMEOUT = 60L
        const val TAG = "VideoEditor"
    }

    init {
        bindService()
    }

    fun bindService() {
        if (proxy != null) {
            Timber.tag("screenrecord-debug").d("已经绑定上了WorkerService")
            return
        }
        val connection = object : ServiceConnection {
            override fun onServiceDisconnected(name: ComponentName?) {
                Timber.tag(TAG).d("Worker Service disconnected, name: $name")
                proxy = null
            }

            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                Timber.tag(TAG).d("worker service connected")
                proxy = service
            }
        }
        // BIND_AUTO_CREATE starts the service if it is not running; the return value is only
        // logged.
        val isBind = app.bindService(
            Intent(app, WorkerService::class.java),
            connection,
            Context.BIND_IMPORTANT or Context.BIND_AUTO_CREATE
        )
        Timber.tag("screenrecord-debug").d("bind worker service ret: ${isBind}")
    }

    fun createIntent(clientBinder: IBinder, cmd: String): Intent {
        val intent = Intent(app, WorkerService::class.java)
        val bundle = Bundle()
        // The binder travels inside a Bundle because Intent extras have no IBinder setter. Worker
        // reads it back with these same keys, along with the debug flag, loader name, init
        // callback class name and command.
        bundle.putBinder(Worker.KEY_CLIENT, clientBinder)
        intent.putExtra(Worker.KEY_CLIENT_BUNDLE, bundle)
        intent.putExtra(Worker.KEY_DEBUG, ReplayManager.debug)
        intent.putExtra(Worker.KEY_SO_LOADER_NAME, ReplayManager.soLoaderName)
        intent.putExtra(Worker.KEY_SUB_PROCESS_INIT_CALLBACK,
            ReplaySubProcessInitCallback::class.java.name)
        intent.putExtra(Worker.KEY_CMD, cmd)
        return intent
    }

    override fun onResult(cmd: String, error: Int, msg: String?) {
        this.resultCmd = cmd
        this.resultError = error
        this.msg = msg
        Timber.tag("screenrecord-debug").d("onResult() called with: cmd = $cmd, error = $error, msg = $msg")
        // Counts down before swapping in the new latch, so the thread waiting on the current latch
        // is released.
        waitLatch.countDown()
        waitLatch = CountDownLatch(1)
    }

    override fun onProgress(progress: Float) {
        callback?.onProgress(progress)
    }
}
