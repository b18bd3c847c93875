/*
 * Handles one editing command intent for a Service. It copies the debug and loader settings into
 * ReplayManager, runs a one-time init callback by reflection, moves the service to the foreground,
 * and then picks a handler by the command's prefix. Handlers are loaded by class name through the
 * INSTANCE field of their Kotlin object, cached per slot, and given the command together with the
 * client binder taken from the intent. CommandCallback turns handler completion and progress into
 * calls on that IVideoEditorClient, limits progress to steps above 5%, and stops the service when
 * the command finishes or is cancelled.
 */
package com.bytedance.ttgame.module.screenrecord.process

import android.app.Service
import android.content.Context
import android.content.Intent
import com.bytedance.ttgame.module.screenrecord.IReplayLibLoader
import com.bytedance.ttgame.module.screenrecord.IVideoEditorClient
import com.bytedance.ttgame.module.screenrecord.NotificationHelper
import com.bytedance.ttgame.module.screenrecord.Util
import com.bytedance.ttgame.module.screenrecord.lib.common.ReplayManager
import timber.log.Timber

object Worker : IWorker {

    const val KEY_CLIENT_BUNDLE = "client_bundle"
    const val KEY_CLIENT = "client"
    const val KEY_CMD = "cmd"
    const val KEY_DEBUG = "debug"
    const val KEY_SO_LOADER_NAME = "so_loader_name"
    const val KEY_SUB_PROCESS_INIT_CALLBACK = "sub_process_init_callback"
    const val KEY_TASK_ID = "task_id"
    const val RESULT_OK = 0

    private const val mFFmpegIndex = 0
    private const val mVESDKIndex = 1
    private const val mMediaEditorIndex = 2

    private val mEditorPathArray = arrayOf(
        "com.bytedance.ttgame.module.screenrecord.process.FFmpegCmdHandler",
        "com.bytedance.ttgame.module.screenrecord.process.local.VESDKCmdHandler",
        "com.bytedance.ttgame.module.screenrecord.process.simple.MediaEditorCmdHandler")
    /**
     * One cached handler per index above, filled after its first successful run.
     */
    private val mEditorHandlerArray = arrayOfNulls<IEditorCmdHandler>(3)
    /**
     * Guards the init callback so it runs at most once while this object lives, even if it fails.
     */
    private var sIsSubProcessCallbackInvoke = false
    var debug = false

    override fun onHandleIntent(service: Service, intent: Intent?) {
        debug = intent?.getBooleanExtra(KEY_DEBUG, false) ?: false
        ReplayManager.debug = debug
        Timber.tag("screenrecord-debug").d("onHandleIntent")

        // Set before the empty-command check, so even a no-op intent overwrites the loader name,
        // using null when the extra is absent.
        ReplayManager.soLoaderName = intent?.getStringExtra(KEY_SO_LOADER_NAME)

        val cmd = intent?.getStringExtra(KEY_CMD) ?: ""
        // Returns before going foreground or stopping the service.
        if (cmd.isEmpty()) {
            return
        }

        invokeSubProcessCallback(service,
            intent?.getStringExtra(KEY_SUB_PROCESS_INIT_CALLBACK))

        try {
            // A notification failure is only logged and the command still runs; a null
            // notification skips startForeground.
            val notification = NotificationHelper.buildNotification(service.application,
                "Processing videos")
            notification?.let {
                service.startForeground(212, it)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            Timber.tag("screenrecord-debug").d("buildNotification failed")
        }

        // Built on every intent, but handed to a handler only the first time that handler is
        // reflected, so cached handlers keep their earlier loader.
        val loader = initLibLoader()
        val clientBinder = intent?.getBundleExtra(KEY_CLIENT_BUNDLE)?.getBinder(KEY_CLIENT)
        val client = IVideoEditorClient.Stub.asInterface(clientBinder)

        // Prefixes are tested in this order, so a command like "vesdk compile" gets index 1. An
        // unknown prefix stops the service.
        val idx = when {
            isFFmpegCmd(cmd) -> {
                mFFmpegIndex
            }
            isVESDKCmd(cmd) -> {
                mVESDKIndex
            }
            isMediaEditorCmd(cmd) -> {
                mMediaEditorIndex
            }
            else -> {
                Timber.tag("screenrecord-debug").d("invalid cmd $cmd")
                service.stopForeground(true)
                service.stopSelf()
                return
            }
        }

        // intent!! cannot fail here, because a null intent gave an empty cmd and returned above. A
        // cached handler skips setLibLoader.
        mEditorHandlerArray[idx]?.apply {
            onHandleIntent(cmd, intent!!, client, service)
            return
        }

        try {
            Class.forName(mEditorPathArray[idx])?.apply {
                // INSTANCE is the static field behind a Kotlin object declaration, so this fetches
                // the handler singleton.
                val obj = getDeclaredField("INSTANCE")[this]
                if (obj == null) {
                    throw NullPointerException("null cannot be cast to non-null type com.bytedance.ttgame.module.screenrecord.process.IEditorCmdHandler")
                }
                val handler = obj as IEditorCmdHandler
                if (loader != null) {
                    handler.setLibLoader(service, loader)
                }
                handler.onHandleIntent(cmd, intent!!, client, service)
                // Cached only after onHandleIntent returns normally. If it throws, the catch stops
                // the service, and the next intent reflects the class again.
                mEditorHandlerArray[idx] = handler
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            Util.errorLog("Can't reflect ${mEditorPathArray[idx]} !")
            service.stopForeground(true)
            service.stopSelf()
        }
    }

    private fun invokeSubProcessCallback(service: Service, callbackClassPath: String?) {
        if (sIsSubProcessCallbackInvoke) {
            return
        }
        sIsSubProcessCallbackInvoke = true
        try {
            if (!callbackClassPath.isNullOrEmpty()) {
                // The receiver is null, so onCreate must be static. Any failure, including a
                // missing method, is only printed.
                Class.forName(callbackClassPath).getDeclaredMethod("onCreate", Context::class.java)
                    .invoke(null, service.applicationContext)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }


    /**
     * Wraps ReplayManager's library loader in an IReplayLibLoader that calls loadLibrary by
     * reflection. Returns null if there is no loader or the method lookup fails.
     */
    fun initLibLoader(): IReplayLibLoader? {
        try {
            val libraryLoader = ReplayManager.getLibraryLoader()
            if (libraryLoader != null) {
                val loadLibraryMethod =
                    Class.forName("com.bytedance.ttgame.module.screenrecord.api.common.ILibraryLoader")
                        .getDeclaredMethod("loadLibrary", String::class.java)
                return object : IReplayLibLoader {
                    override fun loadLibrary(libName: String): Boolean {
                        try {
                            val ret = loadLibraryMethod.invoke(libraryLoader, libName)
                            return ret as Boolean
                        } catch (e: Throwable) {
                            e.printStackTrace()
                            Util.errorLog("Worker inject libLoader error: ", e)
                            // Falls back to System.loadLibrary when the reflective call throws or
                            // does not return a Boolean. It reports false only if that also fails.
                            try {
                                System.loadLibrary(libName)
                                return true
                            } catch (e: Throwable) {
                                e.printStackTrace()
                                Util.errorLog("Worker System.loadLibrary error: ", e)
                            }
                            return false
                        }
                    }
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            Util.errorLog("Worker ReplayManager.getLibraryLoader() error: ", e)
        }
        return null
    }

    private fun isFFmpegCmd(cmd: String) = cmd.startsWith("ffmpeg")

    private fun isVESDKCmd(cmd: String) = cmd.startsWith("vesdk")

    private fun isMediaEditorCmd(cmd: String) = cmd.startsWith("media_editor")


    /**
     * @param needCallbackProgress 是否需要回调进度
     */
    open class CommandCallback(
        val client: IVideoEditorClient,
        val cmd: String,
        val service: Service,
        var needCallbackProgress: Boolean = false
    ) : IVECompileListener {

        // Last fraction sent to the client, while p holds the latest fraction received.
        var lastCallback = 0f
        var p = 0f

        override fun onCompileFinished(error: Int, msg: String) {
            if (error == RESULT_OK) {
                Timber.tag("screenrecord-debug").d("editor cmd: $cmd  succ: $msg")
                try {
                    // Sends a final 1.0 unless that was already the last value sent, so a client
                    // tracking progress sees completion before the result.
                    if (needCallbackProgress && lastCallback != 1f) {
                        client.onProgress(1f)
                    }
                    client.onResult(cmd, RESULT_OK, "")
                } catch (e: Exception) {
                    Timber.tag("screenrecord-debug").d("Edit Service Error")
                    Timber.tag("screenrecord-debug").e(e)
                }
                service.stopForeground(true)
                service.stopSelf()
            } else {
                Timber.tag("screenrecord-debug").d("fail to run cmd: $cmd, error: $error, msg: $msg")
                try {
                    client.onResult(cmd, error, msg)
                } catch (e: Exception) {
                    Timber.tag("screenrecord-debug").d("Edit Service Error")
                    Timber.tag("screenrecord-debug").e(e)
                }
                service.stopForeground(true)
                service.stopSelf()
            }
        }

        override fun onProgress(progress: Float) {
            Timber.tag("screenrecord-debug").d("editor: $progress")
            if (needCallbackProgress) {
                p = progress
                // 5% 一个进度
                if (p - lastCallback > 0.05f) {
                    try {
                        client.onProgress(progress)
                    } catch (e: Exception) {
                        Timber.tag("screenrecord-debug").d("Edit Service client.onProgress Error")
                        Timber.tag("screenrecord-debug").e(e)
                    }
                    // Updated even if the binder call threw, so a failed send is not retried.
                    lastCallback = p
                }
            }
        }

        // Stops the service without calling client.onResult.
        override fun onCancelVE() {
            service.stopForeground(true)
            service.stopSelf()
        }
    }
}
