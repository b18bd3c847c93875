/*
 * Implements the recording API the game calls. init sets up storage and the recorder libraries
 * once, isSupportedDetail checks the OS version and free disk space, prepare picks or replaces the
 * recorder and attaches the activity, startRecord registers a round and starts it, and stopRecord
 * asks the recorder to stop. Results arrive asynchronously through recorderListener, which reports
 * metrics, hands each pending callback its result once and starts the sync timer on the first
 * frame. startRecord fails with ERROR_UN_PREPARE until prepare has made the recorder ready.
 */
package com.bytedance.game.showmaker.impl.record

import android.app.Activity
import android.content.Context
import android.os.Build
import com.bytedance.game.showmaker.api.core.model.MakerError
import com.bytedance.game.showmaker.api.record.IRecordInfoManager
import com.bytedance.game.showmaker.api.record.IRecordService
import com.bytedance.game.showmaker.api.record.RecordCallback
import com.bytedance.game.showmaker.api.record.RecordConfig
import com.bytedance.game.showmaker.api.record.RecordConstants
import com.bytedance.game.showmaker.api.record.RecordEventListener
import com.bytedance.game.showmaker.api.record.RecordResult
import com.bytedance.game.showmaker.api.record.RecorderEvent
import com.bytedance.game.showmaker.api.record.VideoQuality
import com.bytedance.game.showmaker.impl.record.base.RecordBridge
import com.bytedance.game.showmaker.impl.record.base.RecordBridgeListener
import com.bytedance.game.showmaker.impl.record.base.RecordSettings
import com.bytedance.game.showmaker.impl.record.base.RecordTimer
import com.bytedance.game.showmaker.impl.record.base.init
import com.bytedance.game.showmaker.impl.record.policy.ForceFpsPolicy
import com.bytedance.game.showmaker.impl.record.policy.StorageDowngradePolicy
import com.bytedance.game.showmaker.impl.record.utils.HandlerCountdownTimer
import com.bytedance.game.showmaker.impl.record.utils.StorageUtils
import com.bytedance.game.showmaker.lib.common.helper.ShowMakerLog
import com.bytedance.game.showmaker.lib.common.monitor.MonitorEventFactory
import com.bytedance.ttgame.audio.AudioHook

/**
 * The recording service MakerServiceManager creates for IRecordService. It picks the game
 * recorder (UlienRecorderProxy) when the settings say byteRec, else the MediaProjection recorder
 * (ScreenRecorderProxy), keeps one RecordInfo per round, and after the first frame sends sync-time
 * events (event 2) with the recording timestamp.
 */
class RecordService : IRecordService {
    /**
     * It stays null until init runs; a non-null value marks init as done.
     */
    var mAppCtx: Context? = null

    /**
     * Replaced in prepare when the settings switch recorder kind while nothing is recording.
     */
    private var recorder: RecordBridge? = null
    private var prepareCallback: RecordCallback<Boolean>? = null
    private var recordCallback: RecordCallback<RecordResult>? = null
    private var eventListener: RecordEventListener? = null
    private var syncTimer: HandlerCountdownTimer? = null

    /**
     * This one listener is shared by every recorder createRecorder makes.
     */
    private val recorderListener = object : RecordBridgeListener {
        override fun reportStatus(status: Int) {
            ShowMakerLog.logDebugTagged(TAG, "prepare result: $status")
            // stopAndMeasure pairs with the markStart in prepare, so the cost is the time from
            // attachActivity to this status.
            MonitorEventFactory.createSdkEvent(RecordTimer.RECORD_PREPARE_EVENT)
                .addCategory(RecordTimer.ERROR_CODE_KEY, status)
                .addMetric(RecordTimer.COST_KEY, RecordTimer.stopAndMeasure(RecordTimer.RECORD_PREPARE_EVENT))
                .report()
            // The callback is read and then cleared so it fires at most once; status 0 counts as
            // ready.
            val callback = prepareCallback
            prepareCallback = null
            callback?.onResult(status == 0)
        }

        override fun reportResult(cmd: String, code: Int, subCode: Int, message: String?) {
            ShowMakerLog.logDebugTagged(TAG, "record result: round=$cmd, code=$code, sub=$subCode, $message")
            // The sync timer is stopped first so no sync event follows the round's result.
            stopSyncTimer()
            // The duration runs from the markStart in startRecord to this result.
            MonitorEventFactory.createSdkEvent(RecordTimer.RECORD_STOP_EVENT)
                .addCategory(RecordTimer.ERROR_CODE_KEY, code)
                .addCategory(RecordTimer.SUB_ERROR_KEY, subCode)
                .addMetric(RecordTimer.DURATION_KEY, RecordTimer.stopAndMeasure(RecordTimer.RECORD_START_EVENT))
                .addExtra(RecordTimer.ROUND_ID_KEY, cmd)
                .report()
            val callback = recordCallback
            recordCallback = null
            // The message comes from codeDesc(code), and the recorder's subCode and message are
            // passed along inside the MakerError.
            callback?.onResult(RecordResult(cmd, MakerError(code, RecordConstants.codeDesc(code), subCode, message)))
        }

        override fun reportEvent(eventName: String, record: RecorderEvent) {
            // Event 1 is handled as the first frame: it reports the time since start and starts
            // the sync timer, then it is forwarded like any other event.
            if (record.event == 1) {
                MonitorEventFactory.createSdkEvent(RecordTimer.RECORD_FIRST_FRAME_EVENT)
                    .addMetric(RecordTimer.COST_KEY, RecordTimer.elapsedSince(RecordTimer.RECORD_START_EVENT))
                    .report()
                startSyncTimer()
            }
            eventListener?.onRecordEvent(record)
        }
    }

    override fun isSupported(context: Context): Boolean {
        // Only ERROR_SUCCESS counts as supported.
        return isSupportedDetail(context) == RecordConstants.ERROR_SUCCESS
    }

    /**
     * MediaProjection needs Android 5.0; recording needs the free space the storage settings ask
     * for (3 GB unless set).
     */
    override fun isSupportedDetail(context: Context): Int {
        // init runs first so that StorageUtils has been set up before getDiskRemaining is read.
        init(context)
        RecordSettings.refresh()
        // The OS check comes first, so an old device reports the version error even when it is
        // also short of space.
        val result = when {
            Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP -> RecordConstants.ERROR_UNSUPPORTED_ANDROID_VERSION
            StorageUtils.getDiskRemaining() < StorageDowngradePolicy.getMinRequiredSize() -> RecordConstants.ERROR_NO_ENOUGH_SPACE
            else -> RecordConstants.ERROR_SUCCESS
        }
        MonitorEventFactory.createSdkEvent(RecordTimer.REPLAY_IS_SUPPORTED_RESULT)
            .addCategory(RecordTimer.RESULT_KEY, result)
            .addCategory(RecordTimer.RECORDER_TYPE_KEY, if (RecordSettings.isUseByteRec) 1 else 0)
            .report()
        return result
    }

    override fun isSupportVideoInnerRecord(): Boolean {
        RecordSettings.refresh()
        return RecordSettings.isUseByteRec
    }

    override fun isSupportAudioInnerRecord(): Boolean {
        RecordSettings.refresh()
        // Both must hold: the in-game recorder is chosen and the audio hook's detail check returns
        // 0.
        return RecordSettings.isUseByteRec && AudioHook.isSupportAudioCaptureDetail() == 0
    }

    /**
     * Only the first call sets up: storage, settings, the recorder's libraries and the audio hook
     * and patch switches the settings hand out once per version.
     */
    override fun init(context: Context) {
        // Later calls, even with another context, change nothing.
        if (mAppCtx != null) return
        // Only the application context is kept, so an activity passed in is not held.
        val appCtx = context.applicationContext
        mAppCtx = appCtx
        RecordTimer.markStart(RecordTimer.RECORD_SERVICE_INIT_EVENT)
        StorageUtils.initStorage(appCtx)
        RecordSettings.refresh()
        UlienRecorderProxy.loadLibraries()
        val (enableHook, disableHook) = RecordSettings.audioHookConfig
        UlienRecorderProxy.setAudioHookEnabled(enableHook)
        UlienRecorderProxy.forceDisableAudioHook(disableHook)
        UlienRecorderProxy.setPatchEnabled(RecordSettings.patchDisableAngle)
        MonitorEventFactory.createSdkEvent(RecordTimer.RECORD_SERVICE_INIT_EVENT)
            .addMetric(RecordTimer.COST_KEY, RecordTimer.stopAndMeasure(RecordTimer.RECORD_SERVICE_INIT_EVENT))
            .report()
    }

    /**
     * Reads the custom bitrates from the activity's intent, sizes the qualities, then prepares the
     * recorder the settings ask for (a new one when they changed while it was not recording); the
     * callback gets true once it is ready. A recorder that is already ready answers at once; one
     * that is recording answers false.
     */
    override fun prepare(activity: Activity, callback: RecordCallback<Boolean>) {
        // prepare calls init itself, so callers do not need to.
        init(activity)
        RecordSettings.refresh()
        RecordSettings.loadFromIntent(activity.intent)
        VideoQuality.init(activity.applicationContext)
        var current = recorder
        // A new recorder is built when there is none, or when the current one is idle and its kind
        // no longer matches the settings. For example, a ScreenRecorderProxy that is not
        // recording, with isUseByteRec now true, is replaced by a UlienRecorderProxy. While
        // recording, the current recorder is kept whatever the settings say.
        if (current == null || (!current.isRecording() && (current is UlienRecorderProxy) != RecordSettings.isUseByteRec)) {
            current = createRecorder()
            recorder = current
        }
        when {
            current.isReady() -> callback.onResult(true)
            current.isRecording() -> callback.onResult(false)
            else -> {
                // The callback waits here until reportStatus; a second prepare before then
                // replaces it, and the first caller is never answered.
                prepareCallback = callback
                // Timing starts before attachActivity so reportStatus measures the whole prepare.
                RecordTimer.markStart(RecordTimer.RECORD_PREPARE_EVENT)
                current.attachActivity(activity)
            }
        }
    }

    private fun createRecorder(): RecordBridge {
        return if (RecordSettings.isUseByteRec) {
            UlienRecorderProxy(recorderListener)
        } else {
            ScreenRecorderProxy(recorderListener)
        }
    }

    /**
     * Applies the storage downgrade and forced-FPS policies to the config, records into
     * StorageUtils' path for the round and returns the round id; "" when the recorder refused, in
     * which case the callback has the error.
     */
    override fun startRecord(config: RecordConfig, callback: RecordCallback<RecordResult>?): String {
        val current = recorder
        if (current == null || !current.isReady()) {
            callback?.onResult(RecordResult("", error(RecordConstants.ERROR_UN_PREPARE)))
            return ""
        }
        // The round id is the wall-clock time in milliseconds as a decimal string; it also names
        // the round's storage path.
        val roundId = System.currentTimeMillis().toString()
        // The storage policy runs first because the FPS policy reads the quality it settled on.
        config.videoQuality = StorageDowngradePolicy.apply(config.videoQuality)
        config.captureFPS = ForceFpsPolicy.apply(config.videoQuality, config.captureFPS)
        // The round is registered before starting so the recorder can add entries to it.
        RecordInfoManager.createRecordInfo(roundId, config)
        // The callback is stored before startRecording so that a result reported right away finds
        // it.
        recordCallback = callback
        RecordTimer.markStart(RecordTimer.RECORD_START_EVENT)
        val code = current.startRecording(config, StorageUtils.getScreenRecordPath(roundId), roundId)
        MonitorEventFactory.createSdkEvent(RecordTimer.RECORD_START_EVENT)
            .addCategory(RecordTimer.ERROR_CODE_KEY, code)
            .addCategory(RecordTimer.VIDEO_QUALITY_KEY, config.videoQuality.ordinal)
            .addCategory(RecordTimer.AUDIO_OPTION_KEY, config.audioOption.toInt())
            .addMetric(RecordTimer.CAPTURE_FPS_KEY, config.captureFPS)
            .addMetric(RecordTimer.TARGET_FPS_KEY, config.targetGameFPS)
            .report()
        // On a nonzero start code the pending callback is cleared, the round and its files are
        // dropped, and the caller gets the error with the round id while the method returns "".
        if (code != 0) {
            recordCallback = null
            RecordInfoManager.INSTANCE.deleteRecordInfo(roundId)
            callback?.onResult(RecordResult(roundId, error(code)))
            return ""
        }
        return roundId
    }

    override fun stopRecord() {
        // A missing recorder or a false return only logs a warning.
        if (recorder?.stopRecording() != true) {
            ShowMakerLog.logWarnTagged(TAG, "stopRecord: not recording", null)
        }
    }

    override fun getRecordInfoManager(): IRecordInfoManager {
        return RecordInfoManager.INSTANCE
    }

    override fun isRecording(): Boolean {
        return recorder?.isRecording() ?: false
    }

    override fun setRecordEventListener(listener: RecordEventListener?) {
        eventListener = listener
    }

    override fun fetchCurrentRecordingTimestamp(): Long {
        // Without a recorder the timestamp is 0.
        return recorder?.getDuration() ?: 0L
    }

    /**
     * The first sync event comes firstFrameSyncDelayMs after the first frame, then one every
     * sendSyncIntervalMs; with no interval set only the first one is sent.
     */
    private fun startSyncTimer() {
        // Any running timer is cancelled first so only one timer posts sync events.
        stopSyncTimer()
        // A total of Long.MAX_VALUE means the timer never finishes on its own; it ends only
        // through stopSyncTimer, which reportResult calls.
        syncTimer = object : HandlerCountdownTimer(Long.MAX_VALUE, RecordSettings.sendSyncIntervalMs) {
            override fun onTick(millisUntilFinished: Long, obj: Any?) {
                // Each tick sends event 2 with the recorder's current duration.
                eventListener?.onRecordEvent(RecorderEvent(2, fetchCurrentRecordingTimestamp()))
            }
        }.start(RecordSettings.firstFrameSyncDelayMs)
    }

    private fun stopSyncTimer() {
        syncTimer?.cancel()
        syncTimer = null
    }

    private fun error(code: Int): MakerError {
        return MakerError(code, RecordConstants.codeDesc(code))
    }

    companion object {
        private val TAG = ShowMakerLog.withTag("RecordService")
    }
}
