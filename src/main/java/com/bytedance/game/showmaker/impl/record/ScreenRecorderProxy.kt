/*
 * Drives screen recording in a remote process through a bound ScreenRecorderService, tracked by
 * one atomic state. attachActivity moves IDLE to PREPARING, then binds the service or reuses a
 * cached recorder, and either launches a permission activity or reports readiness;
 * ScreenRecorderClient callbacks then set PREPARED or IDLE. startRecording needs PREPARED,
 * stopRecording needs RECORDING or STARTED, and remote events move state to STARTED on the first
 * frame or back to IDLE at the end. The client and recorder are cached softly in the companion for
 * later proxies, and listener calls are posted to the main thread.
 */
package com.bytedance.game.showmaker.impl.record

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import com.bytedance.game.showmaker.api.record.RecordConfig
import com.bytedance.game.showmaker.api.record.RecorderEvent
import com.bytedance.game.showmaker.impl.record.base.RecordBridge
import com.bytedance.game.showmaker.impl.record.base.RecordBridgeListener
import com.bytedance.game.showmaker.impl.record.remote.ScreenCaptureActivityHandler
import com.bytedance.game.showmaker.impl.record.remote.ScreenRecorderService
import com.bytedance.game.showmaker.lib.common.helper.MakerGlobals
import com.bytedance.game.showmaker.lib.common.helper.ShowMakerLog
import com.bytedance.game.showmaker.lib.common.monitor.MonitorEventFactory
import com.bytedance.game.showmaker.service.BinderCallback
import com.bytedance.game.showmaker.service.ShowMakerRemoteActivity
import com.bytedance.game.showmaker.service.ShowMakerRemoteService
import org.json.JSONObject
import java.lang.ref.SoftReference
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicInteger

internal class ScreenRecorderProxy(private var listener: RecordBridgeListener?) : RecordBridge {

    companion object {

        private val TAG = ShowMakerLog.withTag("ScreenRecorderProxy")

        /**
         * Shared by all instances: once a device lacks a media projection service, later
         * attachActivity calls report 12103 without checking again.
         */
        var mediaProjectionUnsupported = false

        /**
         * Shared across proxy instances and held softly, so the garbage collector may clear them
         * under memory pressure and a fresh client is then created.
         */
        var cachedClient: SoftReference<ScreenRecorderClient>? = null
        var cachedRecorder: SoftReference<IScreenRecorder>? = null

        private const val STATE_IDLE = 0
        private const val STATE_STOPPING = 1
        private const val STATE_PREPARING = 2
        private const val STATE_PREPARED = 3
        private const val STATE_RECORDING = 4
        private const val STATE_STARTED = 5
    }

    /**
     * Moves IDLE to PREPARING in attachActivity, then to PREPARED or IDLE in onPrepareResult,
     * PREPARED to RECORDING in startRecording, to STARTED on the first-frame event, to STOPPING in
     * stopRecording, and back to IDLE on onStop or the finish event.
     */
    private val state = AtomicInteger(STATE_IDLE)
    private val client: IScreenRecorderClient
    private var recorder: IScreenRecorder?
    @Volatile
    private var roundId: String? = null

    /**
     * Listener callbacks are posted here, so they run on the main thread whichever thread
     * delivered the remote callback.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    init {
        client = (cachedClient?.get()?.also {
            ShowMakerLog.logDebugTagged(TAG, "using screen recorder client cache")
        } ?: ScreenRecorderClient().also {
            cachedClient = SoftReference(it)
        }).apply {
            // Binding replaces the client's proxy reference, so a reused client now drives this
            // instance and an earlier proxy stops receiving callbacks.
            bind(this@ScreenRecorderProxy)
        }
        recorder = cachedRecorder?.get()?.also {
            ShowMakerLog.logDebugTagged(TAG, "using screen recorder service cache")
        }
    }

    override fun pauseRecording(): Boolean {
        return false
    }

    override fun resumeRecording(): Boolean {
        return false
    }

    override fun isRecording(): Boolean {
        return state.get() == STATE_RECORDING || state.get() == STATE_STARTED
    }

    override fun isReady(): Boolean {
        return state.get() == STATE_PREPARED
    }

    override fun stopRecording(): Boolean {
        // With no round started on this proxy, stop returns false whatever the state.
        val roundId = this.roundId ?: return false
        return when (state.get()) {
            STATE_RECORDING,
            STATE_STARTED -> {
                // STOPPING is set before the remote stop, so repeated calls return false; onStop
                // or the finish event later returns the state to IDLE.
                state.set(STATE_STOPPING)
                recorder?.stop(roundId)
                true
            }
            else -> false
        }
    }

    override fun getDuration(): Long {
        // Returns 0 when no recorder is bound.
        return recorder?.fetchRecordingTimestamp(roundId) ?: 0L
    }

    override fun attachActivity(activity: Activity) {
        // Only one preparation can run at a time; a call made while not IDLE returns without any
        // callback.
        if (!state.compareAndSet(STATE_IDLE, STATE_PREPARING)) {
            return
        }
        if (mediaProjectionUnsupported || activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE) == null) {
            mediaProjectionUnsupported = true
            // Reported through the client, so the state returns to IDLE and the listener receives
            // 12103 like any other prepare result.
            client.onPrepareResult(false, 12103)
            return
        }

        // A recorder reused from an earlier bind skips binding; if permission is already granted
        // it reports 0, which sets PREPARED.
        recorder?.let {
            if (!it.checkPermission()) {
                showPermissionPopup(activity)
            } else {
                client.onPrepareResult(false, 0)
            }
            return
        }

        val params = Intent(activity, ShowMakerRemoteService::class.java)
        params.putExtra("debug", MakerGlobals.debugMode)
        val packer = Bundle().apply {
            // The client binder travels in a Bundle extra so the remote side can call back into
            // this process.
            putBinder("client", client.asBinder())
        }
        params.putExtra("client", packer)

        val connect = ShowMakerRemoteService.bindService(
            context = activity,
            intent = params,
            tag = "screen_recorder_service",
            clazz = ScreenRecorderService::class.java,
            connection = object : BinderCallback {
                override fun onBinderReceived(binder: IBinder?) {
                    ShowMakerLog.logDebugTagged(TAG, "remote service connected, binder: ${binder?.hashCode() ?: 0}")
                    // The recorder is stored before the permission check, so startRecording finds
                    // it once the state reaches PREPARED.
                    recorder = IScreenRecorder.Stub.asInterface(binder)
                    if (!recorder!!.checkPermission()) {
                        showPermissionPopup(activity)
                    } else {
                        client.onPrepareResult(false, 0)
                    }
                }
            }
        )
        // If binding cannot start, 12116 goes through the client callback, which resets the state
        // to IDLE and notifies the listener.
        if (!connect) {
            client.onPrepareResult(false, 12116)
        }
    }

    override fun startRecording(config: RecordConfig, videoPath: String, roundId: String): Int {
        // Returns 12006 unless prepared; on success the state stays RECORDING until the
        // first-frame event switches it to STARTED.
        if (!state.compareAndSet(STATE_PREPARED, STATE_RECORDING)) {
            return 12006
        }
        // Prepared but with no recorder: the state is reset so attachActivity can run again, and
        // 12117 is returned.
        if (recorder == null) {
            state.set(STATE_IDLE)
            return 12117
        }
        try {
            // Set before the remote start, so callbacks for this round carry a matching token; a
            // mismatch is only logged.
            this.roundId = roundId
            recorder?.start(this.roundId,
                    config.videoQuality.ordinal,
                    config.captureFPS,
                    config.videoQuality.customBitrate,
                    config.videoQuality.width,
                    config.videoQuality.height,
                    videoPath
            )
        } catch (e: Exception) {
            ShowMakerLog.logDebugTagged(TAG, "start with exception. ", e)
            e.printStackTrace()
            // A failed remote start returns to IDLE, so the proxy must be attached again before
            // another start.
            state.set(STATE_IDLE)
            return 12006
        }
        return 0
    }

    private fun showPermissionPopup(activity: Activity) {
        // Passes the same client binder, so the permission outcome comes back through
        // onPrepareResult.
        val params = Intent(activity, ShowMakerRemoteActivity::class.java)
        params.putExtra("debug", MakerGlobals.debugMode)
        val packer = Bundle().apply {
            putBinder("client", client.asBinder())
        }
        params.putExtra("client", packer)
        // 弹窗监控
        MonitorEventFactory.createTrackEvent("hl_permission_pop_show").send()

        ShowMakerRemoteActivity.launch(activity, params, ScreenCaptureActivityHandler::class.java)
    }

    class ScreenRecorderClient : IScreenRecorderClient.Stub() {

        /**
         * Weak so that the client cached in the companion does not keep a finished proxy alive;
         * callbacks are dropped once the proxy is collected.
         */
        private var mProxyRef: WeakReference<ScreenRecorderProxy>? = null

        fun bind(proxy: ScreenRecorderProxy) {
            mProxyRef = WeakReference(proxy)
        }

        override fun onPrepareResult(requestPermissions: Boolean, result: Int) {
            mProxyRef?.get()?.apply {
                // Result 0 means ready and any other code returns to IDLE; for example, 12116
                // after a failed bind. Either way the code reaches the listener.
                if (result == 0) {
                    state.set(STATE_PREPARED)
                } else {
                    state.set(STATE_IDLE)
                }
                // When requestPermissions is set, the outcome is tracked as "1" for result 0 and
                // "0" for any other code.
                if (requestPermissions) {
                    MonitorEventFactory.createTrackEvent("hl_permission_pop_result")
                        .addParam("result", if (result == 0) "1" else "0")
                        .send()
                }
                notifyResult(result)
            }
        }

        override fun onStop(token: String?, videoInfo: MutableMap<Any?, Any?>?) {
            mProxyRef?.get()?.apply {
                // A token mismatch is only logged; the callback still changes the current state.
                if (roundId != token) {
                    ShowMakerLog.logWarnTagged(TAG, "onEvent token[$token] is not equal current roundId:$roundId", null)
                }
                ShowMakerLog.logDebugTagged(TAG, "onStop: result=$token")
                state.set(STATE_IDLE)
            }
        }

        override fun onResult(token: String?, event: Int, data: String?) {
            mProxyRef?.get()?.apply {
                if (roundId != token) {
                    ShowMakerLog.logWarnTagged(TAG, "onEvent token[$token] is not equal current roundId:$roundId", null)
                }
                ShowMakerLog.logDebugTagged(TAG, "onEvent: token=$token, event=$event, data=$data")
                // Event 0 ends the round with a JSON summary, and event 1 marks the first video
                // frame; other event values are ignored.
                when (event) {
                    0 -> {
                        state.set(STATE_IDLE)
                        // Null data parses as an empty object, so isSuccess reads false and the
                        // listener gets error 0 with an empty message.
                        val jsonObject = data?.let { JSONObject(it) } ?: JSONObject()
                        val result = jsonObject.optBoolean("isSuccess", false)
                        if (result) {
                            val path = jsonObject.optString("path", null)
                            val startTimeUs = jsonObject.optLong("first_timestamp_us")
                            val timeStampUs = jsonObject.optLong("last_timestamp_us")
                            // On success the file path and the first and last timestamps in
                            // microseconds are added as entry type 1, only if the round has a
                            // RecordInfo.
                            RecordInfoManager.getRecordInfo(roundId!!)?.also {
                                it.setSuccess(true)
                                it.addRecordEntry(RecordInfoManager.RecordEntry(1, path,
                                        startTimeUs, timeStampUs))
                            }
                            notifyMessage(0, "success")
                        } else {
                            val error = jsonObject.optInt("error")
                            val msg = jsonObject.optString("message")
                            notifyMessage(error, msg)
                        }
                    }
                    1 -> {
                        state.set(STATE_STARTED)
                        notifyEvent(1, "video first frame")
                    }
                }
            }
        }
    }

    private fun notifyResult(result: Int) {
        mainHandler.post {
            listener?.reportStatus(result)
        }
    }

    private fun notifyMessage(result: Int, message: String) {
        mainHandler.post {
            // roundId is read when the posted task runs, so it reflects the value at that moment,
            // not when the message was posted.
            listener?.reportResult(roundId!!, result, 12999, message)
        }
    }

    private fun notifyEvent(event: Int, data: Any?) {
        mainHandler.post {
            listener?.reportEvent(roundId!!, RecorderEvent(type = event, data = data))
        }
    }
}
