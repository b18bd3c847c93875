/*
 * Runs the recorder side of a screen-recording service behind a binder. bind stores the Service,
 * links to the client's death and returns the IScreenRecorder stub. The stub's start validates the
 * token and path, checks that the capture grant in sharedIntent can still yield a projection,
 * creates the projection and hands it to ScreenRecorder. Results go back to the client through
 * notifyResult, notifyFailure and notifyStopped, and each of these swallows errors from a client
 * process that has gone away. A single token marks the active recording, and start rejects any
 * other token while it is set. doStopService is the shared teardown, reached from stop, the
 * recorder callback, client death and destroy.
 */
package com.bytedance.game.showmaker.impl.record.remote

import android.app.Activity
import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.os.IBinder
import com.bytedance.game.showmaker.api.record.VideoQuality
import com.bytedance.game.showmaker.impl.record.IScreenRecorder
import com.bytedance.game.showmaker.impl.record.IScreenRecorderClient
import com.bytedance.game.showmaker.impl.record.utils.RecordTextUtils
import com.bytedance.game.showmaker.lib.common.helper.MakerGlobals
import com.bytedance.game.showmaker.lib.common.helper.ShowMakerLog
import com.bytedance.game.showmaker.service.IRemoteServiceProxy
import com.bytedance.game.showmaker.service.ShowMakerNotificationHelper
import com.bytedance.game.showmaker.service.ShowMakerRemoteService
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Recorder side of the remote service: owns the media projection and reports results back to the client.
 */
class ScreenRecorderService : IRemoteServiceProxy {
    /**
     * Set by bind and cleared by destroy; while it is null, checkIntentReuse returns false and the
     * foreground steps are skipped.
     */
    private var service: Service? = null
    /**
     * Prevents a second startForeground call; it is set only when a notification was actually
     * created.
     */
    @Volatile
    private var foregroundStarted = false
    private var recorderClient: IScreenRecorderClient? = null
    /**
     * Token of the active recording; null means no recording is running. The recorder callback
     * clears it when a recording finishes.
     */
    private var token: String? = null
    private var mediaProjection: MediaProjection? = null
    /**
     * Recorder from the most recent successful start; stop and fetchRecordingTimestamp read it.
     */
    private var session: ScreenRecorderApi? = null
    /**
     * Set by the death recipient and reset on every bind.
     */
    private var binderDead: AtomicBoolean = AtomicBoolean(false)

    constructor() {
        ShowMakerLog.logInfoTagged(getTag(), "instance create")
    }

    override fun startCommand(service: Service?, intent: Intent, flags: Int, startId: Int) {
        val cmd = intent.getIntExtra(KEY_CMD, CMD_NONE)
        ShowMakerLog.logDebug("onRemoteServiceStartCommand: $intent, cmd: $cmd")
        // Commands arrive as an int extra, and a missing extra reads as CMD_NONE. Only start and
        // stop change the foreground state.
        when (cmd) {
            CMD_START -> {
                startForegroundService(service)
            }

            CMD_STOP -> {
                stopForegroundService(service)
            }
            else -> {
                ShowMakerLog.logDebug("Receive undefine Cmd[$cmd], ignore!")
            }
        }
    }

    private fun startForegroundService(service: Service?) {
        service ?: return
        if (!foregroundStarted) {
            val notification = ShowMakerNotificationHelper.createNotification(
                service.application,
                RecordTextUtils.getRecordingTitle()
            )
            // If no notification could be built, the service stays in the background and the flag
            // stays false, so a later call tries again.
            if (notification != null) {
                service.startForeground(211, notification)
                foregroundStarted = true
            }
        }
    }

    private fun stopForegroundService(service: Service?) {
        service ?: return
        if (foregroundStarted) {
            service.stopForeground(true)
            foregroundStarted = false
        }
        // This runs even when the foreground was never entered, so the remote service hears false
        // on every stop.
        ShowMakerRemoteService.updateForegroundState(this, false)
    }

    override fun bind(service: Service?, intent: Intent?): IBinder {
        this.service = service
        val debugMode = intent?.getBooleanExtra(KEY_DEBUG, false) ?: false
        MakerGlobals.debugMode = debugMode
        // The death link lets deathRecipient tear everything down when the client process dies; a
        // missing binder leaves the client null.
        recorderClient = intent?.getBundleExtra(KEY_CLIENT)?.getBinder(KEY_CLIENT)?.let {
            ShowMakerLog.logInfoTagged(getTag(), "service get screen recorder client: ${it.hashCode()}")
            it.linkToDeath(deathRecipient, 0)
            IScreenRecorderClient.Stub.asInterface(it)
        }
        // A fresh client binding starts out alive.
        binderDead.set(false)
        return binder.asBinder()
    }

    override fun destroy() {
        // A forced teardown runs while the Service is still known, so the foreground can be left
        // before the reference is dropped.
        doStopService(service, STATE_FORCE_STOP)
        service = null
    }

    private fun doStopService(service: Service?, from: Int) {
        ShowMakerLog.logInfoTagged(getTag(), "stop doStopService: $service, from:$from")
        // The recorder is stopped before the projection it records from is released.
        session?.stop()
        mediaProjection?.run {
            stop()
            mediaProjection = null
        }
        // The session and the projection are released even without a Service; only leaving the
        // foreground needs one.
        service ?: return
        stopForegroundService(service)
    }

    fun checkIntentReuse(intent: Intent?): Boolean {
        // Returns false when there is no Service or no application context.
        return service?.run {
            applicationContext?.run {
                canReuseIntent(this, intent)
            }
        } ?: false
    }

    private fun canReuseIntent(context: Context, intent: Intent?): Boolean {
        intent ?: return false
        // start raises this count each time it creates a projection from the intent. A count of 0
        // means the grant has never been used, so it is accepted without a probe.
        val useCount = intent.getIntExtra(KEY_INTENT_USE_COUNT, 0)
        if (useCount == 0) {
            return true
        }
        // check has tested
        if (intent.hasExtra(KEY_CHECK_INTENT_SUPPORT_REUSE)) {
            // An earlier probe cached its verdict on the intent, so a completed or failed probe is
            // never repeated for the same intent.
            return intent.getBooleanExtra(KEY_CHECK_INTENT_SUPPORT_REUSE, false)
        }
        // the probe would disturb an active projection, so it is not run while one is held
        if (mediaProjection != null) {
            return false
        }
        // probe whether the intent can create a projection more than once
        var reuse = false
        // The probe enters the foreground, creates two projections from the same intent and stops
        // each one. The intent counts as reusable only if the second creation also succeeds.
        try {
            startForegroundService(service)
            val mediaProjectionService = (context.getSystemService(Context.MEDIA_PROJECTION_SERVICE)
                ?: return false) as MediaProjectionManager
            val mediaProjection = mediaProjectionService.getMediaProjection(Activity.RESULT_OK, intent)
            mediaProjection.stop()
            mediaProjectionService.getMediaProjection(Activity.RESULT_OK, intent).stop()
            reuse = true
            intent.putExtra(KEY_CHECK_INTENT_SUPPORT_REUSE, reuse)
        } catch (e: Throwable) {
            // A failure is cached as false, so later checks of this intent return false without
            // probing again.
            intent.putExtra(KEY_CHECK_INTENT_SUPPORT_REUSE, reuse)
            ShowMakerLog.logWarnTagged(ScreenRecorderService.getTag(), "check reuse media projection intent error", e)
        } finally {
            // The foreground is left whether the probe succeeds or throws; start enters it again
            // before creating the real projection.
            stopForegroundService(service)
        }
        return reuse
    }

    private val binder = object : IScreenRecorder.Stub() {
        override fun start(
            token: String?,
            quality: Int,
            fps: Int,
            bitRate: Int,
            screenWidth: Int,
            screenHeight: Int,
            videoPath: String?
        ) {
            ShowMakerLog.logInfoTagged(getTag(), "screen record service start: token=$token")
            var errorCode: Int
            var errorMsg: String? = null
            // The checks run in order. For example, a start with token "b" while "a" is recording
            // skips this branch and fails the next one, which sets the error to 12115.
            if (token.isNullOrEmpty() || token == this@ScreenRecorderService.token) {
                errorCode = 12114
                errorMsg = if (token.isNullOrEmpty()) {
                    "token is null or empty"
                } else {
                    "token has been recording"
                }
            } else if (this@ScreenRecorderService.token != null) {
                errorCode = 12115
                errorMsg = "recording with another token"
            } else if (videoPath.isNullOrEmpty()) {
                errorCode = 12113
                errorMsg = "video path is null or empty"
            } else {
                var mediaProjectionIntent: Intent? = sharedIntent
                // Example: on the first start after a grant, the use count is 0, so the check
                // passes, and the count becomes 1 below. The next start with the same intent runs
                // the probe.
                val checkReuseIntent: Boolean = checkIntentReuse(mediaProjectionIntent)
                if (!checkReuseIntent) {
                    errorCode = 12101
                    errorMsg = "no permission"
                } else {
                    val service = service
                    if (service == null) {
                        errorCode = 12105
                        errorMsg = "system service handle is null"
                    } else {
                        startForegroundService(service)
                        errorCode = 0
                        val mediaProjectionService = (service.application
                            .getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager)
                        try {
                            mediaProjectionIntent = mediaProjectionIntent!!
                            mediaProjectionIntent.putExtra(KEY_INTENT_USE_COUNT, mediaProjectionIntent.getIntExtra(KEY_INTENT_USE_COUNT, 0) + 1)
                            // A null projection is turned into an exception, so it is caught and
                            // reported as 12106 like any other failure.
                            mediaProjection = mediaProjectionService.getMediaProjection(Activity.RESULT_OK, mediaProjectionIntent)
                                ?: throw IllegalStateException("no media projection for the grant")
                        } catch (e: Throwable) {
                            errorCode = 12106
                            errorMsg = "get media projection error: ${e.message}"
                        }
                        if (errorCode == 0) {
                            // The token is set only after a projection exists, so every earlier
                            // failure leaves the token null and goes to the full-teardown branch
                            // below.
                            this@ScreenRecorderService.token = token
                            val recorder = ScreenRecorder(mediaProjection!!)
                            recorder.start(
                                videoPath!!,
                                when (quality) {
                                    VideoQuality.R_360P.ordinal -> VideoQuality.R_360P
                                    VideoQuality.R_540P.ordinal -> VideoQuality.R_540P
                                    VideoQuality.R_720P.ordinal -> VideoQuality.R_720P
                                    else -> VideoQuality.R_540P
                                },
                                screenWidth,
                                screenHeight,
                                fps,
                                bitRate,
                                object : ScreenRecorderApi.RecorderCallback {
                                    override fun onFinished(
                                        isSuccess: Boolean,
                                        path: String?,
                                        error: Int,
                                        message: String?
                                    ) {
                                        if (isSuccess) {
                                            // session holds this recorder once start has returned;
                                            // its timestamps are copied into the success JSON.
                                            val timestamps = session?.getTimestamps()
                                            notifyResult(RESULT_OK, JSONObject().apply {
                                                put(KEY_IS_SUCCESS, true)
                                                put(KEY_PATH, path)
                                                put(KEY_FIRST_TIMESTAMP_US, timestamps?.get(KEY_FIRST_TIMESTAMP_US))
                                                put(KEY_LAST_TIMESTAMP_US, timestamps?.get(KEY_LAST_TIMESTAMP_US))
                                                put(KEY_ERROR, error)
                                                if (message != null) {
                                                    put(KEY_MESSAGE, message)
                                                }
                                            }.toString())
                                            // The result is sent before the teardown, and the
                                            // token is still set at that point, so it goes out
                                            // under the finished recording's token.
                                            doStopService(this@ScreenRecorderService.service, STATE_RESULT)
                                        } else {
                                            notifyFailure(error, message)
                                            doStopService(this@ScreenRecorderService.service, STATE_STOPPING)
                                        }
                                        // The token is cleared last, so both notifications above
                                        // still carry it through the default parameter.
                                        this@ScreenRecorderService.token = null
                                    }

                                    override fun onError(error: Int, message: String?) {
                                        // Errors are forwarded as a raw code and message rather
                                        // than JSON, and they do not tear anything down.
                                        notifyResult(error, message)
                                    }

                                }
                            )
                            this@ScreenRecorderService.session = recorder
                            errorCode = 0
                        }
                    }
                }
            }

            // A start rejected while another recording is active is reported under the given token
            // and leaves that recording running. Any other rejected start reports the failure and
            // releases the session, the projection and the foreground state.
            if (errorCode != 0) {
                if (this@ScreenRecorderService.token != null) {
                    notifyFailure(errorCode, errorMsg, token)
                } else {
                    notifyFailure(errorCode, errorMsg)
                    doStopService(service, STATE_IDLE)
                }
            }
        }

        override fun fetchRecordingTimestamp(token: String?): Long {
            // A mismatched token is only logged; the current recorder's duration is returned
            // anyway, or 0 when there is no recorder.
            if (token != this@ScreenRecorderService.token) {
                ShowMakerLog.logWarnTagged(getTag(), "fetchRecordingTimestamp token is not equal current token", null)
            }
            return session?.getDuration() ?: 0
        }

        override fun stop(token: String?) {
            // A mismatched token is only logged, and the current session is stopped anyway.
            if (token != this@ScreenRecorderService.token) {
                ShowMakerLog.logWarnTagged(getTag(), "stop token is not equal current token", null)
            }
            session?.stop()

            // The timestamps are read after the recorder has stopped and are sent before the
            // projection is released.
            notifyStopped(session?.getTimestamps())

            doStopService(service, STATE_STOPPED)
        }

        override fun checkPermission(): Boolean {
            // This reports whether the stored grant passes the reuse check, which may run the
            // probe and briefly enter the foreground.
            return checkIntentReuse(sharedIntent)
        }
    }

    private val deathRecipient = object : IBinder.DeathRecipient {
        override fun binderDied() {
            binderDead.set(true)
            // Client death tears down the session, the projection and the foreground, but it
            // leaves the token untouched.
            doStopService(service, STATE_DIED)
        }
    }

    private fun notifyStopped(timestamps: Map<String, Any?>?) {
        // main process may be killed
        try {
            recorderClient?.onStop(token, timestamps)
        } catch (e: Exception) {
            ShowMakerLog.logErrorTagged(
                getTag(),
                "Failed to call back prepare result, maybe main process hes been killed",
                null
            )
        }
    }

    private fun notifyResult(
        result: Int,
        jsonResult: String?,
        resultToken: String? = token
    ) {
        // main process may be killed
        try {
            recorderClient?.onResult(resultToken, result, jsonResult)
        } catch (e: Exception) {
            ShowMakerLog.logErrorTagged(
                getTag(),
                "Failed to call back prepare result, maybe main process hes been killed",
                null
            )
        }
    }

    private fun notifyFailure(code: Int, message: String?, resultToken: String? = token) {
        // Failures still use RESULT_OK as the result code; the outcome is in the JSON. For
        // example, a missing path sends onResult(token, 0,
        // {"isSuccess":false,"error":12113,"message":"video path is null or empty"}).
        notifyResult(RESULT_OK, JSONObject().apply {
            put(KEY_IS_SUCCESS, false)
            put(KEY_ERROR, code)
            put(KEY_MESSAGE, message)
        }.toString(), resultToken)
    }

    companion object {
        const val SERVICE_NAME = "screen_recorder_service"
        const val KEY_CMD = "cmd"
        const val KEY_DEBUG = "debug"
        const val CMD_NONE = -1
        const val CMD_START = 1
        const val CMD_STOP = 3
        const val RESULT_OK = 0
        const val STATE_STOPPED = 1

        /**
         * These states are passed to doStopService, which only writes them to the log.
         */
        private const val STATE_IDLE = 0
        private const val STATE_STARTED = 1
        private const val STATE_RESULT = 2
        private const val STATE_STOPPING = 3
        private const val STATE_DIED = 4
        private const val STATE_FORCE_STOP = 5

        const val KEY_CLIENT = "client"
        const val KEY_FIRST_TIMESTAMP_US = "first_timestamp_us"
        const val KEY_LAST_TIMESTAMP_US = "last_timestamp_us"
        const val KEY_IS_SUCCESS = "isSuccess"
        const val KEY_PATH = "path"
        const val KEY_ERROR = "error"
        const val KEY_MESSAGE = "message"
        /**
         * Counts how many projections start has created from a grant intent; canReuseIntent reads
         * it.
         */
        const val KEY_INTENT_USE_COUNT = "intent_use_count"
        const val KEY_CHECK_INTENT_SUPPORT_REUSE = "check_intent_support_reuse"

        fun getTag() = TAG
        /**
         * Written by ScreenCaptureActivityHandler when the user grants capture, and read by start
         * and checkPermission.
         */
        var sharedIntent: Intent? = null

        private val TAG = ShowMakerLog.withTag("RecorderService")
    }
}
