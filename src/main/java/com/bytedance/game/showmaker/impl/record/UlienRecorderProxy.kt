/*
 * Wraps the GameRecorder engine behind the RecordBridge interface and runs one recording at a time
 * through an atomic state field. attachActivity moves IDLE to READY once the engine exists, and
 * startRecording moves READY to STARTING after building a RecordConfig2 from the caller's config
 * and RecordSettings. The listener's event code 5 then moves STARTING to RECORDING, and
 * stopRecording moves RECORDING to STOPPING. onResult or onError store the video and audio files
 * as entries in the RecordInfo for the current roundId and set the state back to IDLE, so the next
 * recording needs another attachActivity. Results, events and status go back through the optional
 * callback, tagged with roundId.
 */
package com.bytedance.game.showmaker.impl.record

import android.app.Activity
import android.os.SystemClock
import android.util.Log
import com.bytedance.game.showmaker.api.record.AudioOption
import com.bytedance.game.showmaker.api.record.MixMediaType
import com.bytedance.game.showmaker.api.record.RecordConfig
import com.bytedance.game.showmaker.api.record.RecorderEvent
import com.bytedance.game.showmaker.api.record.VideoQuality
import com.bytedance.game.showmaker.impl.record.RecordInfoManager.RecordEntry
import com.bytedance.game.showmaker.impl.record.RecordInfoManager.RecordInfo
import com.bytedance.game.showmaker.impl.record.base.RecordBridge
import com.bytedance.game.showmaker.impl.record.base.RecordBridgeListener
import com.bytedance.game.showmaker.impl.record.base.RecordSettings
import com.bytedance.game.showmaker.lib.common.MakerExecutors
import com.bytedance.game.showmaker.lib.common.helper.MakerGlobals
import com.bytedance.game.showmaker.lib.common.helper.ShowMakerLog
import com.bytedance.game.showmaker.lib.common.monitor.MonitorEventFactory
import com.bytedance.game.showmaker.lib.common.remote.FFmpegRemoteProxy
import com.bytedance.game.showmaker.lib.common.url.MakerUrlManager
import com.bytedance.game.showmaker.lib.common.util.FileUtils
import com.bytedance.gamerecord.monitor.UlienDefaultMonitorImpl
import com.bytedance.ttgame.audio.AudioHook
import com.bytedance.ttgame.record.GameRecorder
import com.bytedance.ttgame.record.RecordConfig2
import com.bytedance.ttgame.record.RecordListener
import com.bytedance.ttgame.record.RecordMode
import com.bytedance.ttgame.record.RecordSession
import com.bytedance.ttgame.record.video.CaptureGlobalManager
import com.bytedance.ttgame.record.video.SettingsManager
import com.bytedance.ttgame.record.video.UlienError
import com.bytedance.ttgame.record.video.UlienEvent
import com.bytedance.ttgame.record.video.VFrameRate
import com.bytedance.ttgame.record.video.base.LibsLoader
import com.bytedance.ttgame.record.video.codec.Quality
import com.bytedance.ttgame.record.video.codec.UlienRecordEvent
import com.bytedance.ttgame.record.video.patch.UlienPatch
import com.bytedance.ttgame.record.video.utils.FPSMonitor
import com.bytedance.ttgame.record.video.utils.UlienLog
import org.json.JSONObject
import java.io.File
import java.util.concurrent.atomic.AtomicInteger

/**
 * When callback is null, results, events and status are dropped without any other effect.
 */
internal class UlienRecorderProxy(private val callback: RecordBridgeListener?) : RecordBridge {

    /**
     * Set by each startRecording. reportResult and reportEvent dereference it with !!, so they
     * depend on startRecording having run first.
     */
    private var roundId: String? = null
    /**
     * Read in onEvent. When false, the video start stays -1 and updateVideoTimer takes it from the
     * system clock instead of from the event data.
     */
    private var recordAudio = true
    /**
     * The four time fields use -1 to mean unset. They are volatile because listener callbacks
     * write them and the mixing task on MakerExecutors.executor reads them.
     */
    @Volatile
    private var videoStartTimeUs = -1L
    @Volatile
    private var videoCurrentTimeUs = -1L
    @Volatile
    private var audioStartTimeUs = -1L
    @Volatile
    private var audioCurrentTimeUs = -1L
    /**
     * Holds one of the STATE_ constants. Transitions use compareAndSet, so two concurrent start or
     * stop calls cannot both pass their check.
     */
    private var state = AtomicInteger(STATE_IDLE)

    /**
     * Created once in attachActivity and kept for later recordings, so re-attaching after a result
     * only moves the state back to READY.
     */
    private var ulienRecorder: GameRecorder? = null
    /**
     * The last config passed to the engine. onMediaResult reads its audioCodec to choose how audio
     * entries are stored.
     */
    private var recordParams: RecordConfig2? = null

    /**
     * 录制结果回调监听
     */
    private val recordListener = object : RecordListener {

        // A successful session yields a type-1 video entry plus any audio entries. A failed
        // session only resets the state and reports 12997/12998.
        override fun onResult(result: RecordSession) {
            if (result.isSuccess) {
                if (MakerGlobals.debugMode) {
                    ShowMakerLog.logDebugTagged(TAG, "video path=" + result.mainFilePath)
                    if (result.audioResult != null) {
                        ShowMakerLog.logDebugTagged(TAG, "audio path=" + result.audioResult!!.toJson())
                    }
                }
                // If no RecordInfo exists for this round, there is nowhere to store entries, so
                // success is reported and nothing is added.
                val recordInfo = RecordInfoManager.getRecordInfo(roundId!!) ?:
                    run {
                        state.set(STATE_IDLE)
                        reportResult(0, 0, "success")
                        return
                    }
                recordInfo.setRecording(true)
                // The video entry uses this proxy's own timer range together with the session's
                // paused time.
                recordInfo.addEntry(
                    RecordEntry(
                        1,
                        result.mainFilePath,
                        videoStartTimeUs,
                        videoCurrentTimeUs,
                        result.pausedTime
                    )
                )
                // Without usable audio, only the video entry is kept and setFinished is not called
                // on this path.
                if (!result.isAudioSuccess || result.audioResult == null) {
                    // 无声视频
                    state.set(STATE_IDLE)
                    reportResult(0, 0, "success")
                    return
                }
                onMediaResult(recordInfo, result)
            } else {
                state.set(STATE_IDLE)
                // 返回录制结果
                reportResult(
                    12997,
                    12998,
                    "ulien recording result exception"
                )
            }
        }

        // Picks one of three paths: mix PCM tracks into one file, store each PCM track as type 4,
        // or store each track as type 2. Every path ends with the state at IDLE and a success
        // report; the mix path does this later, on the main handler.
        private fun onMediaResult(recordInfo: RecordInfo, result: RecordSession) {
            val entries: MutableList<RecordEntry> = recordInfo.entries
            val audioResult = result.audioResult
            // audioCount is 0 when filePaths is null or empty, so the loops below then add no
            // entries.
            val audioCount = if (audioResult!!.filePaths != null && audioResult.filePaths
                    .isNotEmpty()
            ) audioResult.filePaths.size else 0
            // recordParams.audioCodec holds the mapped value, so CODEC_PCM here means the settings
            // codec was neither 1 nor 2. Only that codec produces type-4 audio entries and may
            // trigger mixing; other codecs store each track as a type-2 entry.
            if (recordParams != null && recordParams!!.audioCodec == RecordConfig2.CODEC_PCM) {
                // 打开开关，且多于一段音频
                if (RecordSettings.isMultiAudioMixEnabled && audioCount >= 2) {
                    // Taken before the task is queued, so the reported cost includes time spent
                    // waiting in the executor.
                    val startTime = SystemClock.elapsedRealtime()
                    val event = MonitorEventFactory.createSdkEvent("sm_mix_audio")
                        .addMetric("audio_count", audioCount)
                        .addExtra("audio_meta", audioResult.metas.map { it.toJson() })
                    // Mixing runs on the executor, so entries and recordInfo are modified from
                    // that thread, not from the listener's thread.
                    MakerExecutors.executor.execute {
                        // Read when the task runs and used only to name the output. For example,
                        // round r1 writes org_audio_r1 plus the WAV suffix into the video file's
                        // folder.
                        val roundId = this@UlienRecorderProxy.roundId
                        val file = File(result.mainFilePath)
                        val srcPaths = audioResult.filePaths
                        // Converts each track offset from microseconds to milliseconds, so
                        // 1,500,000 becomes 1500.
                        val offset = audioResult.metas.map {
                            it.trackOffsetUs / 1000
                        }
                        val dstFilePath = File(file.parentFile, "org_audio_" + roundId + "." + MixMediaType.WAV.suffix).absolutePath
                        try {
                            FFmpegRemoteProxy.mixAudio(srcPaths, offset, dstFilePath)
                            // setFinished is called on both outcomes, so the RecordInfo finishes
                            // whether or not mixing works.
                            recordInfo.setFinished(true)
                            ShowMakerLog.logDebugTagged(TAG, "mix cost: ${SystemClock.elapsedRealtime() - startTime}ms")
                            event.addCategory("success", true).addMetric("cost", SystemClock.elapsedRealtime() - startTime).report()
                            // The mixed file becomes one type-4 entry spanning the audio timer
                            // range. If mixing fails, no audio entry is added and the source
                            // tracks stay on disk.
                            entries.add(RecordEntry(4, dstFilePath, audioStartTimeUs, audioCurrentTimeUs, result.duration))
                            // The source tracks are deleted only after a successful mix and only
                            // outside debug mode.
                            if (MakerGlobals.debugMode.not()) {
                                for (i in 0 until audioCount) {
                                    FileUtils.deleteRecursively(audioResult.filePaths[i])
                                }
                            }
                        } catch (e: Throwable) {
                            recordInfo.setFinished(true)
                            event.addCategory("success", false).addMetric("cost", SystemClock.elapsedRealtime() - startTime)
                                .addExtra("extra_msg", e.message + ":" + Log.getStackTraceString(e))
                                .report()
                            ShowMakerLog.warnTagged(TAG, "Failed to mix video and audio", e)
                        }
                        // Both outcomes post success. A failed mix shows up only in the monitor
                        // event and the warning log.
                        RecordInfoManager.mMainHandler.post {
                            state.set(STATE_IDLE)
                            reportResult(0, 0, "success")
                        }
                    }
                } else {
                    // Each track gets its own type-4 entry. Index i assumes metas has at least as
                    // many items as filePaths.
                    recordInfo.setFinished(true)
                    for (i in 0 until audioCount) {
                        entries.add(RecordEntry(4,
                                audioResult.filePaths[i],
                                audioResult.metas[i].firstFrameTimeUs,
                                audioResult.metas[i].lastFrameTimeUs,
                            result.getAudioOffset(i)))
                    }
                    state.set(STATE_IDLE)
                    reportResult(0, 0, "success")
                }
            } else {
                // For codecs other than PCM, each track is stored as a type-2 entry with its own
                // frame times and offset.
                recordInfo.setFinished(true)
                for (i in 0 until audioCount) {
                    entries.add(RecordEntry(
                            2,
                            audioResult.filePaths[i],
                            audioResult.metas[i].firstFrameTimeUs,
                            audioResult.metas[i].lastFrameTimeUs,
                        result.getAudioOffset(i)))
                }
                state.set(STATE_IDLE)
                reportResult(0, 0, "success")
            }
        }

        // The engine's own code is passed as the second value, after 12997.
        override fun onError(error: UlienError) {
            ShowMakerLog.warnTagged(TAG, "onError:code= " + error.code + ", desc:" + error.message, null)
            state.set(STATE_IDLE)
            // 返回错误
            reportResult(12997, error.code, error.message)
        }

        override fun onEvent(event: UlienEvent) {
            when (event.code) {
                // The compareAndSet means only the first code 5 after startRecording acts; repeats
                // do not reset the start time.
                5 -> if (state.compareAndSet(STATE_STARTING, STATE_RECORDING)) {
                    videoStartTimeUs = if (recordAudio.not()) {
                        -1L
                    } else {
                        val e = event as UlienRecordEvent
                        // Divides the event data by 1000. For example, 5,000,000 becomes 5,000.
                        e.data.toLong() / 1000L
                    }
                    // With a start already set, this records the current time. With -1, it takes
                    // the start from the clock.
                    updateVideoTimer()
                    reportEvent(1, "")
                }
                200 -> {
                    updateVideoTimer()
                }
                130001, 130003 ->           // 更新音频时间戳
                    updateAudioTimer()
            }
        }
    }

    /**
     * Returns 0 once the engine was asked to start. Returns 12006 when the state is not READY or
     * no recorder exists.
     */
    override fun startRecording(config: RecordConfig, videoPath: String, roundId: String): Int {
        if (!state.compareAndSet(STATE_READY, STATE_STARTING)) {
            return 12006
        }
        if (ulienRecorder != null) {
            this.roundId = roundId
            // Only the audio range is cleared here. The video start is set again by event code 5.
            audioStartTimeUs = -1L
            audioCurrentTimeUs = -1L
            val forceFps = RecordSettings.captureForceFps
            val captureCorrectionValue = RecordSettings.captureFpsCorrectionValue
            val codec = RecordSettings.recordAudioCodecType
            // A positive forced FPS overrides the caller's value and is written back into config.
            // For example, a force of 30 turns a configured 60 into 30.
            config.captureFPS = if (forceFps <= 0) config.captureFPS else forceFps

            val vFrameRate = VFrameRate.customize(config.captureFPS, captureCorrectionValue, config.targetGameFPS)
            var quality: Quality
            // 720P maps to High, 360P to Low, and 540P or anything else to Middle. Each case
            // copies customBitrate onto the chosen Quality.
            when (config.videoQuality) {
                VideoQuality.R_720P -> {
                    quality = Quality.High
                    quality.customBitRate = config.videoQuality.customBitrate
                }
                VideoQuality.R_360P -> {
                    quality = Quality.Low
                    quality.customBitRate = config.videoQuality.customBitrate
                }
                VideoQuality.R_540P -> {
                    quality = Quality.Middle
                    quality.customBitRate = config.videoQuality.customBitrate
                }
                else -> {
                    quality = Quality.Middle
                    quality.customBitRate = config.videoQuality.customBitrate
                }
            }

            // A result of 0 counts as supported. The result is reported to monitoring on every
            // start.
            val code = AudioHook.isSupportAudioCaptureDetail()
            val supported = code == 0
            MonitorEventFactory.createSdkEvent("gsdk_replay_ulien_audio_support")
                .addCategory("result", supported)
                .addCategory("error_code", code).report()
            // Audio is captured alongside the video only when REALTIME audio is requested and
            // capture is supported. Otherwise the mode is VIDEO_ONLY.
            val mode = if (config.audioOption == AudioOption.REALTIME && supported) RecordMode.VIDEO_FIRST else RecordMode.VIDEO_ONLY
            // Maps the settings' codec type to the recorder's codec value
            val audioCodec = when (codec) {
                1 -> RecordConfig2.CODEC_NONE
                2 -> RecordConfig2.CODEC_AAC
                else -> RecordConfig2.CODEC_PCM
            }
            // 构造录制参数
            val recordConfig = RecordConfig2.Builder().setOutputPath(videoPath)
                .setQuality(quality)
                .setFps(vFrameRate)
                .setMode(mode)
                .setListener(recordListener)
                .setAudioCodec(audioCodec)
                .build()

            // Stored before the engine starts so that onMediaResult can read the codec when the
            // result arrives.
            this.recordParams = recordConfig
            ulienRecorder?.startRecording(recordConfig)
        } else {
            return 12006
        }
        return 0
    }

    override fun stopRecording(): Boolean {
        // Valid only from RECORDING. The state stays STOPPING until onResult or onError sets it to
        // IDLE.
        if (state.compareAndSet(STATE_RECORDING, STATE_STOPPING)) {
            ulienRecorder?.stopRecording()
            return ulienRecorder != null
        }
        return false
    }

    override fun resumeRecording(): Boolean {
        // Pause and resume leave the state unchanged; they only require RECORDING.
        if (state.get() == STATE_RECORDING) {
            ulienRecorder?.resumeRecording()
            return ulienRecorder != null
        }
        return false
    }

    override fun getDuration(): Long {
        // Integer division truncates, so 12,500,000 returns 12.
        return CaptureGlobalManager.getLastVideoCapturedFramePTS()/1000000
    }

    override fun isReady(): Boolean {
        // True only between a completed attachActivity and the next startRecording.
        return state.get() == STATE_READY
    }

    override fun isRecording(): Boolean {
        return state.get() == STATE_RECORDING
    }

    override fun pauseRecording(): Boolean {
        if (state.get() == STATE_RECORDING) {
            ulienRecorder?.pauseRecording()
            return ulienRecorder != null
        }
        return false
    }

    /**
     * 回调录制结果
     */
    private fun reportResult(i: Int, j: Int, str: String) {
        callback?.reportResult(roundId!!, i, j, str)
    }

    /**
     * 回调录制信息
     */
    private fun reportEvent(i: Int, obj: Any) {
        callback?.reportEvent(roundId!!, RecorderEvent(i, obj))
    }

    // Recorder Status
    private fun reportStatus(status: Int) {
        callback?.reportStatus(status)
    }

    /**
     * The first call stores the start and returns 0. Later calls return the elapsed value: a start
     * of 1,000,000 and a current of 3,500,000 gives 2,500,000. Callers here ignore the return
     * value.
     */
    private fun updateVideoTimer(): Long {
        if (videoStartTimeUs == -1L) {
            videoStartTimeUs = SystemClock.elapsedRealtimeNanos() / 1000
            return 0
        }
        videoCurrentTimeUs = SystemClock.elapsedRealtimeNanos() / 1000
        return videoCurrentTimeUs - videoStartTimeUs
    }

    /**
     * Works the same way as updateVideoTimer, for the audio range that events 130001 and 130003
     * drive.
     */
    private fun updateAudioTimer(): Long {
        if (audioStartTimeUs == -1L) {
            audioStartTimeUs = SystemClock.elapsedRealtimeNanos() / 1000
            return 0
        }
        audioCurrentTimeUs = SystemClock.elapsedRealtimeNanos() / 1000
        return audioCurrentTimeUs - audioStartTimeUs
    }

    override fun attachActivity(activity: Activity) {
        // Acts only from IDLE, so repeated calls while initializing, ready or recording are
        // ignored.
        if (state.compareAndSet(STATE_IDLE, STATE_INITIALIZING)) {
            // Engine-wide settings, logging, monitoring URLs and host info are applied only when
            // the recorder is first created.
            if (ulienRecorder == null) {
                val moduleSettings = RecordSettings.moduleSettings
                SettingsManager.customKeyFrameIntervalUs = 300000L
                SettingsManager.parseJSON(moduleSettings)
                FPSMonitor.parseJSON(moduleSettings)
                SettingsManager.enableSuspendRecord = RecordSettings.suspendCount > 0
                // The log level is 0 in debug mode and 3 otherwise.
                val level = if (MakerGlobals.debugMode) 0 else 3
                UlienLog.setLogLevel(level)
                UlienLog.setDebug(MakerGlobals.debugMode)

                UlienDefaultMonitorImpl.setMonitorConfigUrl(mutableListOf(MakerUrlManager.getMonitorConfigUrl()))
                UlienDefaultMonitorImpl.setMonitorReportUrl(mutableListOf(MakerUrlManager.getMonitorReportUrl()))
                GameRecorder.setDeviceId(MakerGlobals.makerConfig?.deviceId)
                val hostInfo = JSONObject()
                hostInfo.put("host_aid", MakerGlobals.makerConfig?.appId)
                hostInfo.put("report_tag", RecordSettings.monitorReportTag)
                GameRecorder.setHostInfo(hostInfo)
                GameRecorder.setLogTag("com.bytedance.ttgame.module.screenrecord.ReplaySubProcessInitCallback")
                // The flag lives in the companion, so the monitor is installed once for all
                // proxies.
                if (monitorInitialized.not()) {
                    GameRecorder.setMonitor(UlienDefaultMonitorImpl())
                    monitorInitialized = true
                }
                GameRecorder.init(activity.applicationContext)
                ulienRecorder = GameRecorder.getInstance()
            }
            // If getInstance gave null, the state goes back to IDLE with status 12100 so a later
            // attach can try again.
            if (ulienRecorder != null) {
                state.set(STATE_READY)
                reportStatus(0)
            } else {
                state.set(STATE_IDLE)
                reportStatus(12100)
            }
        }
    }

    companion object {
        /**
         * Only READY, STARTING and RECORDING have methods that act on them; IDLE is both the start
         * state and the state after each result.
         */
        private const val STATE_IDLE = 0
        private const val STATE_STOPPING = 1
        private const val STATE_INITIALIZING = 2
        private const val STATE_READY = 3
        private const val STATE_STARTING = 4
        private const val STATE_RECORDING = 5

        /**
         * Shared by every instance and not volatile; each flag only stops its setup from running
         * twice.
         */
        private var monitorInitialized = false
        private var libraryLoaded = false

        private val TAG = ShowMakerLog.withTag("UlienRecorderProxy")

        /**
         * The flag is set even when MakerGlobals.libraryLoader is null, so later calls install no
         * loader either.
         */
        fun loadLibraries() {
            if (libraryLoaded) return
            MakerGlobals.libraryLoader?.let {
                // The installed loader returns false for a null name or when loading throws, and
                // returns true otherwise.
                LibsLoader.sLibraryLoader = LibsLoader.Interface { library ->
                    if (library == null) {
                        return@Interface false
                    }
                    ShowMakerLog.logDebug("ShowMaker lib loader, loading: $library")
                    try {
                        it.loadLibrary(library)
                        true
                    } catch (e: Throwable) {
                        ShowMakerLog.logDebugTagged(TAG, "ShowMaker load lib: $library failed", e)
                        false
                    }
                }
            }
            libraryLoaded = true
        }

        fun setAudioHookEnabled(value: Int) {
            // A negative value leaves the hook unchanged, 0 disables it and any positive value
            // enables it.
            if (value >= 0) {
                AudioHook.enableHook(1001, value > 0)
            }
        }

        fun forceDisableAudioHook(value: Int) {
            // A positive value forces the hook off, 0 lifts that, and a negative value does
            // nothing.
            if (value > 0) {
                AudioHook.forceDisableHook(1001, true)
            } else if (value == 0) {
                AudioHook.forceDisableHook(1001, false)
            }
        }

        fun setPatchEnabled(value: Int) {
            // A negative value is ignored; any other value is passed on unchanged.
            if (value >= 0) {
                UlienPatch.setPatchEnable(0, value)
            }
        }
    }
}
