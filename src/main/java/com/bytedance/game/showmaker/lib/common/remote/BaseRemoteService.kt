/*
 * Base class for commands run in the remote process. startCommand counts the command, wraps the
 * client's ResultReceiver in a once-only callback, and runs execute and then runCmd on the shared
 * worker pool. Anything thrown becomes result -1 with the throwable's text. Subclasses must call
 * onResult once for each command, or the count never reaches zero and the service is not stopped.
 */
package com.bytedance.game.showmaker.lib.common.remote

import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import android.os.ResultReceiver
import com.bytedance.game.showmaker.lib.common.MakerExecutors
import com.bytedance.game.showmaker.lib.common.helper.MakerGlobals
import com.bytedance.game.showmaker.lib.common.helper.ShowMakerLog
import com.bytedance.game.showmaker.service.IRemoteServiceProxy
import com.bytedance.game.showmaker.service.ShowMakerKeys
import com.bytedance.game.showmaker.service.ShowMakerRemoteService
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * A command service hosted by ShowMakerRemoteService: each start intent carries a command
 * (extra "key_cmd"), which runs on a worker thread; its one result goes back through the
 * ResultReceiver that RemoteServiceLauncher put under "key_client". The proxy is stopped when no
 * command is left running.
 */
abstract class BaseRemoteService : IRemoteServiceProxy {
    var service: Service? = null
    /**
     * Counts commands that have started but not yet sent a result.
     */
    private val running = AtomicInteger()

    abstract fun runCmd(cmd: String?, intent: Intent, callback: ResultCallback)

    /** Runs before each command. */
    open fun execute() {
    }

    override fun startCommand(service: Service?, intent: Intent, flags: Int, startId: Int) {
        // Each command overwrites the stored service with the latest one.
        this.service = service
        val receiver = intent.getParcelableExtra<ResultReceiver>(ShowMakerKeys.KEY_CLIENT)
        val cmd = intent.getStringExtra(ShowMakerKeys.KEY_CMD)
        running.incrementAndGet()
        val done = AtomicBoolean(false)
        val callback = object : ResultCallback {
            override fun onResult(code: Int, msg: String) {
                // The once-only flag belongs to each command, so a second result, such as a reply
                // followed by a throw, neither sends again nor lowers the count twice.
                if (done.getAndSet(true)) return
                // When there is no receiver, the result is dropped but the count still falls.
                receiver?.send(code, Bundle().apply { putString(KEY_MSG, msg) })
                if (running.decrementAndGet() == 0) {
                    // Stopping is posted to the main thread.
                    MakerGlobals.postToMainThread { ShowMakerRemoteService.stopService(this@BaseRemoteService) }
                }
            }

            override fun onProgress(progress: Float) {
            }
        }
        MakerExecutors.executor.execute {
            try {
                execute()
                runCmd(cmd, intent, callback)
            } catch (t: Throwable) {
                ShowMakerLog.logErrorThrowable("remote cmd $cmd failed", t)
                callback.onResult(-1, t.toString())
            }
        }
    }

    override fun bind(service: Service?, intent: Intent?): IBinder? = null

    override fun destroy() {
    }

    companion object {
        const val KEY_MSG = "remote_result_msg"
    }
}
