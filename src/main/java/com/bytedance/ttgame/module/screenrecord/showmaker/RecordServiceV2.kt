/*
 * Adapts a recorder service obtained from MakerServiceManager to the IRecordService interface its
 * callers use, translating configs, results and events between the two APIs' types. init looks up
 * the backing service once and keeps it in a field. Every later call forwards to that service
 * through a null-safe call, and falls back to a default (false, 0, an empty id or an error result)
 * when no service was found. The expected order is init (which isSupportedDetail also runs), then
 * prepare, which registers the result callback, then startScreenRecord and stopScreenRecord, with
 * file lookups by round id afterwards. Bitrates and the event listener are only stored in fields;
 * they take effect later, at prepare and at a successful start respectively.
 */
package com.bytedance.ttgame.module.screenrecord.showmaker

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.bytedance.game.showmaker.api.core.MakerServiceManager
import com.bytedance.game.showmaker.api.record.RecordCallback
import com.bytedance.game.showmaker.api.record.RecordResult
import com.bytedance.game.showmaker.api.record.RecorderEvent
import com.bytedance.game.showmaker.api.record.VideoQuality
import com.bytedance.game.showmaker.impl.record.base.RecordSettings
import com.bytedance.ttgame.base.GSDKError
import com.bytedance.ttgame.module.apimonitor.ModuleApiMonitor
import com.bytedance.ttgame.module.screenrecord.WrapperGSDKError
import com.bytedance.ttgame.module.screenrecord.api.GetRecordVideoCallback
import com.bytedance.ttgame.module.screenrecord.api.IRecordService
import com.bytedance.ttgame.module.screenrecord.api.RecordAudioResult
import com.bytedance.ttgame.module.screenrecord.api.RecordConfig
import com.bytedance.ttgame.module.screenrecord.api.RecordEventListener
import com.bytedance.ttgame.module.screenrecord.api.RecordVideoResult
import com.bytedance.ttgame.module.screenrecord.api.ScreenRecordCallback
import com.bytedance.ttgame.module.screenrecord.lib.common.StorageManager

import timber.log.Timber

/**
 * Keeps its state per instance, except the inner-record switch, which lives in the RecordSettings
 * global and is shared with anything else that reads it.
 */
class RecordServiceV2 : IRecordService {

    /**
     * Exposed as a plain Java field. Each override calls onApiEnter first and onApiExit before
     * each of its returns, passing the same module, interface, class, method, parameter-type and
     * return-type strings to both.
     */
    @JvmField
    val moduleApiMonitor = ModuleApiMonitor()

    override fun init(context: Context) {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:record",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordService",
            "com.bytedance.ttgame.module.screenrecord.showmaker.RecordServiceV2",
            "init",
            arrayOf("android.content.Context"),
            "void")
        // The lookup runs only while no backing service is held, so calls after a successful
        // lookup do nothing new. When getService returns null the field stays null, and the next
        // init call tries again.
        if (mRecordServiceImpl == null) {
            // The application context is kept rather than the passed one, so no Activity is held.
            // getRecordSourceVideo returns at once until this field is set.
            mAppCtx = context.applicationContext
            mRecordServiceImpl = MakerServiceManager.getService(com.bytedance.game.showmaker.api.record.IRecordService::class.java)
            if (mRecordServiceImpl == null) {
                // Records why later fallbacks fail: 6 means the lookup found nothing. The field's
                // initial 7 stays when init has never run or when the lookup succeeded.
                mInitResult = 6
            }
            // Runs only right after a successful lookup, so the backing service is initialised
            // once per instance, with the context given on that call.
            mRecordServiceImpl?.init(context)
        }
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:record",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordService",
            "com.bytedance.ttgame.module.screenrecord.showmaker.RecordServiceV2",
            "init",
            arrayOf("android.content.Context"),
            "void")
    }

    override fun isSupported(activity: Activity): Boolean {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:record",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordService",
            "com.bytedance.ttgame.module.screenrecord.showmaker.RecordServiceV2",
            "isSupported",
            arrayOf("android.app.Activity"),
            "boolean")
        // Collapses the detailed code: only 0 counts as supported, and any other reason code gives
        // false.
        val result = isSupportedDetail(activity) == 0
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:record",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordService",
            "com.bytedance.ttgame.module.screenrecord.showmaker.RecordServiceV2",
            "isSupported",
            arrayOf("android.app.Activity"),
            "boolean")
        return result
    }

    override fun isSupportedDetail(activity: Activity): Int {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:record",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordService",
            "com.bytedance.ttgame.module.screenrecord.showmaker.RecordServiceV2",
            "isSupportedDetail",
            arrayOf("android.app.Activity"),
            "int")
        // Calls init itself, so support can be queried before any explicit init. Once a service is
        // held, this does no new lookup.
        init(activity.applicationContext)
        // Storage directories are set up from the application context the first time they are
        // missing, before the backing service checks support.
        if (StorageManager.rootDir == null) {
            StorageManager.initDirs(activity.applicationContext)
        }
        // Without a backing service the reason is mInitResult, for example 6 after a failed
        // lookup. That value goes through the same translation as a real answer from the service.
        var result = mRecordServiceImpl?.isSupportedDetail(activity) ?: mInitResult
        result = transformUnSupportedReason(result)
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:record",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordService",
            "com.bytedance.ttgame.module.screenrecord.showmaker.RecordServiceV2",
            "isSupportedDetail",
            arrayOf("android.app.Activity"),
            "int")
        return result
    }

    override fun isRecording(): Boolean {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:record",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordService",
            "com.bytedance.ttgame.module.screenrecord.showmaker.RecordServiceV2",
            "isRecording",
            arrayOf(),
            "boolean")
        // Reports false when there is no backing service.
        val result = mRecordServiceImpl?.isRecording() ?: false
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:record",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordService",
            "com.bytedance.ttgame.module.screenrecord.showmaker.RecordServiceV2",
            "isRecording",
            arrayOf(),
            "boolean")
        return result
    }

    override fun prepare(activity: Activity, callback: ScreenRecordCallback) {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:record",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordService",
            "com.bytedance.ttgame.module.screenrecord.showmaker.RecordServiceV2",
            "prepare",
            arrayOf(
                "android.app.Activity",
                "com.bytedance.ttgame.module.screenrecord.api.ScreenRecordCallback"),
            "void")
        // The custom bitrates reach the recorder through the activity's intent while prepare runs
        val originalIntent: Intent? = activity.intent
        // An activity with no intent gets a fresh empty one, so there is somewhere to attach the
        // extras.
        val currentIntent: Intent = originalIntent ?: Intent()
        activity.intent = currentIntent
        val bundle = Bundle()
        // The bitrates are those last given to setRecordBitrate, or 0 for each one if it was never
        // called.
        bundle.putInt("custom_high_bit_rate", mCustomHighBitrate)
        bundle.putInt("custom_base_bit_rate", mCustomBaseBitrate)
        bundle.putInt("custom_low_bit_rate", mCustomLowBitrate)
        currentIntent.putExtra("show_maker_gsdk_compact_bundle", bundle)

        // The finally block strips the extra and restores the original intent even if prepare
        // throws. The bundle is therefore visible only while prepare itself runs, and a recorder
        // that reads it after prepare returns will not find it.
        try {
            // With no backing service nothing inside runs, and the callback is never answered.
            mRecordServiceImpl?.prepare(activity, object : RecordCallback<Boolean> {
                override fun onResult(result: Boolean) {
                    if (result) {
                        // Only a successful prepare installs this callback. startScreenRecord
                        // forwards its results to whichever callback the last successful prepare
                        // stored.
                        mServiceCallback = callback
                    }
                    // The caller is told the outcome whether it is true or false.
                    callback.onPrepareResult(result)
                }
            })
        } finally {
            currentIntent.removeExtra("show_maker_gsdk_compact_bundle")
            // Puts back the activity's own intent, which is null again if the activity had none.
            activity.intent = originalIntent
            moduleApiMonitor.onApiExit(
                "screenrecord:impl:record",
                "com.bytedance.ttgame.module.screenrecord.api.IRecordService",
                "com.bytedance.ttgame.module.screenrecord.showmaker.RecordServiceV2",
                "prepare",
                arrayOf(
                    "android.app.Activity",
                    "com.bytedance.ttgame.module.screenrecord.api.ScreenRecordCallback"),
                "void")
        }
    }

    override fun setRecordEventListener(listener: RecordEventListener?) {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:record",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordService",
            "com.bytedance.ttgame.module.screenrecord.showmaker.RecordServiceV2",
            "setRecordEventListener",
            arrayOf("com.bytedance.ttgame.module.screenrecord.api.RecordEventListener"),
            "void")
        // Only stored here. The wrapper installed by startScreenRecord reads this field each time
        // an event arrives, so replacing or clearing the listener later affects all following
        // events.
        mEventListener = listener
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:record",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordService",
            "com.bytedance.ttgame.module.screenrecord.showmaker.RecordServiceV2",
            "setRecordEventListener",
            arrayOf("com.bytedance.ttgame.module.screenrecord.api.RecordEventListener"),
            "void")
    }

    override fun startScreenRecord(config: RecordConfig): String {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:record",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordService",
            "com.bytedance.ttgame.module.screenrecord.showmaker.RecordServiceV2",
            "startScreenRecord",
            arrayOf("com.bytedance.ttgame.module.screenrecord.api.RecordConfig"),
            "java.lang.String")
        // A null quality becomes R_540P. The other settings are copied across, and the audio
        // engine type is translated to the backing API's type.
        val internalConfig = com.bytedance.game.showmaker.api.record.RecordConfig(
            config.quality?.transform() ?: VideoQuality.R_540P,
            config.captureFPS,
            config.audioEngineType.transform(),
            config.audioPath,
            config.audioOffset,
            config.targetGameFPS
        )
        // mRoundId becomes an empty string when no backing service is held or when its startRecord
        // returns null, and that empty id is what the caller receives.
        mRoundId = mRecordServiceImpl?.startRecord(internalConfig, object : RecordCallback<RecordResult> {
            override fun onResult(result: RecordResult) {
                // Results reach the caller only through the callback stored by a successful
                // prepare; without one, they are dropped.
                mServiceCallback?.onResult(result.transform())
            }
        }) ?: ""
        // The event bridge is installed only after a start that yielded an id, so events before
        // the first successful start are not forwarded.
        if (mRoundId.isNotEmpty()) {
            mRecordServiceImpl?.setRecordEventListener(object : com.bytedance.game.showmaker.api.record.RecordEventListener {
                override fun onRecordEvent(event: RecorderEvent) {
                    // Events that translate to null are skipped. A null payload is replaced with a
                    // new Any, so listeners always receive a non-null object.
                    event.transform()?.let { recordEvent ->
                        mEventListener?.onEvent(recordEvent, event.data ?: Any())
                    }
                }
            })
        }
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:record",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordService",
            "com.bytedance.ttgame.module.screenrecord.showmaker.RecordServiceV2",
            "startScreenRecord",
            arrayOf("com.bytedance.ttgame.module.screenrecord.api.RecordConfig"),
            "java.lang.String")
        return mRoundId
    }

    override fun fetchCurrentRecordingTimestamp(): Long {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:record",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordService",
            "com.bytedance.ttgame.module.screenrecord.showmaker.RecordServiceV2",
            "fetchCurrentRecordingTimestamp",
            arrayOf(),
            "long")
        // Returns 0 when there is no backing service.
        val result = mRecordServiceImpl?.fetchCurrentRecordingTimestamp() ?: 0L
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:record",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordService",
            "com.bytedance.ttgame.module.screenrecord.showmaker.RecordServiceV2",
            "fetchCurrentRecordingTimestamp",
            arrayOf(),
            "long")
        return result
    }

    override fun stopScreenRecord() {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:record",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordService",
            "com.bytedance.ttgame.module.screenrecord.showmaker.RecordServiceV2",
            "stopScreenRecord",
            arrayOf(),
            "void")
        // Does nothing when no backing service is held.
        mRecordServiceImpl?.stopRecord()
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:record",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordService",
            "com.bytedance.ttgame.module.screenrecord.showmaker.RecordServiceV2",
            "stopScreenRecord",
            arrayOf(),
            "void")
    }

    override fun getRecordSourceVideo(
        roundId: String?,
        callback: GetRecordVideoCallback?
    ) {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:record",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordService",
            "com.bytedance.ttgame.module.screenrecord.showmaker.RecordServiceV2",
            "getRecordSourceVideo",
            arrayOf(
                "java.lang.String",
                "com.bytedance.ttgame.module.screenrecord.api.GetRecordVideoCallback"),
            "void")
        // Without a stored application context, that is before init, the method returns at once
        // and the callback is never called.
        val appCtx = mAppCtx ?: run {
            moduleApiMonitor.onApiExit(
                "screenrecord:impl:record",
                "com.bytedance.ttgame.module.screenrecord.api.IRecordService",
                "com.bytedance.ttgame.module.screenrecord.showmaker.RecordServiceV2",
                "getRecordSourceVideo",
                arrayOf(
                    "java.lang.String",
                    "com.bytedance.ttgame.module.screenrecord.api.GetRecordVideoCallback"),
                "void")
            return
        }
        // A null round id is answered with an empty result that carries error -120004.
        if (roundId == null) {
            Timber.tag("screenrecord-debug").d("call getRecordSourceVideo, roundId = $roundId not associate with a record!")
            callback?.onResult(
                RecordVideoResult("", "", 0L, WrapperGSDKError(-120004))
            )
            moduleApiMonitor.onApiExit(
                "screenrecord:impl:record",
                "com.bytedance.ttgame.module.screenrecord.api.IRecordService",
                "com.bytedance.ttgame.module.screenrecord.showmaker.RecordServiceV2",
                "getRecordSourceVideo",
                arrayOf(
                    "java.lang.String",
                    "com.bytedance.ttgame.module.screenrecord.api.GetRecordVideoCallback"),
                "void")
            return
        }
        // Video is checked first, and a failed video lookup is passed to the callback unchanged.
        val videoResult = getPureRecordVideo(roundId)
        if (!videoResult.gsdkError.isSuccess()) {
            callback?.onResult(videoResult)
            moduleApiMonitor.onApiExit(
                "screenrecord:impl:record",
                "com.bytedance.ttgame.module.screenrecord.api.IRecordService",
                "com.bytedance.ttgame.module.screenrecord.showmaker.RecordServiceV2",
                "getRecordSourceVideo",
                arrayOf(
                    "java.lang.String",
                    "com.bytedance.ttgame.module.screenrecord.api.GetRecordVideoCallback"),
                "void")
            return
        }
        // Reached only when the video lookup succeeded.
        val audioResult = getPureRecordAudio(roundId)
        if (!audioResult.gsdkError.isSuccess()) {
            // When the audio lookup fails, the callback receives the successful video result, so
            // the caller gets the recording without audio mixed in.
            callback?.onResult(videoResult)
            moduleApiMonitor.onApiExit(
                "screenrecord:impl:record",
                "com.bytedance.ttgame.module.screenrecord.api.IRecordService",
                "com.bytedance.ttgame.module.screenrecord.showmaker.RecordServiceV2",
                "getRecordSourceVideo",
                arrayOf(
                    "java.lang.String",
                    "com.bytedance.ttgame.module.screenrecord.api.GetRecordVideoCallback"),
                "void")
            return
        }
        // Mixing, and delivering the final result to the callback, are left to MediaUtils.
        MediaUtils.mixVideoAndAudio(appCtx, roundId, videoResult, audioResult, callback)
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:record",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordService",
            "com.bytedance.ttgame.module.screenrecord.showmaker.RecordServiceV2",
            "getRecordSourceVideo",
            arrayOf(
                "java.lang.String",
                "com.bytedance.ttgame.module.screenrecord.api.GetRecordVideoCallback"),
            "void")
    }

    override fun getPureRecordVideo(roundId: String?): RecordVideoResult {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:record",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordService",
            "com.bytedance.ttgame.module.screenrecord.showmaker.RecordServiceV2",
            "getPureRecordVideo",
            arrayOf("java.lang.String"),
            "com.bytedance.ttgame.module.screenrecord.api.RecordVideoResult")
        // Any missing link (no service, no info manager or no file) yields the fallback: the round
        // id, or an empty string for null, then an empty string and 0, with error -129999 whose
        // detail is mInitResult and its description. For example, after a failed lookup the detail
        // is 6; with a live service but no file for that id, it is the initial 7.
        val result = mRecordServiceImpl?.getRecordInfoManager()?.getRecordVideoFile(roundId)?.transformVideo(roundId) ?:
            RecordVideoResult(roundId ?: "", "", 0L,
                GSDKError(-129999, "", mInitResult, RecordConstants.error2Desc(mInitResult)))
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:record",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordService",
            "com.bytedance.ttgame.module.screenrecord.showmaker.RecordServiceV2",
            "getPureRecordVideo",
            arrayOf("java.lang.String"),
            "com.bytedance.ttgame.module.screenrecord.api.RecordVideoResult")
        return result
    }

    override fun getPureRecordAudio(roundId: String?): RecordAudioResult {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:record",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordService",
            "com.bytedance.ttgame.module.screenrecord.showmaker.RecordServiceV2",
            "getPureRecordAudio",
            arrayOf("java.lang.String"),
            "com.bytedance.ttgame.module.screenrecord.api.RecordAudioResult")
        // Uses the same fallback rule as getPureRecordVideo, applied to the audio file of the
        // round.
        val result = mRecordServiceImpl?.getRecordInfoManager()?.getRecordAudioFile(roundId)?.transformAudio(roundId) ?:
            RecordAudioResult(roundId ?: "", "", 0L,
                GSDKError(-129999, "", mInitResult, RecordConstants.error2Desc(mInitResult)))
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:record",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordService",
            "com.bytedance.ttgame.module.screenrecord.showmaker.RecordServiceV2",
            "getPureRecordAudio",
            arrayOf("java.lang.String"),
            "com.bytedance.ttgame.module.screenrecord.api.RecordAudioResult")
        return result
    }

    override fun setUsingInnerRecord(usingInnerRecord: Boolean) {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:record",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordService",
            "com.bytedance.ttgame.module.screenrecord.showmaker.RecordServiceV2",
            "setUsingInnerRecord",
            arrayOf("boolean"),
            "void")
        // Writes a global setting rather than instance state, so it affects every reader of
        // RecordSettings, including isSupportInnerRecord.
        RecordSettings.setForceEnableByteRec(usingInnerRecord)
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:record",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordService",
            "com.bytedance.ttgame.module.screenrecord.showmaker.RecordServiceV2",
            "setUsingInnerRecord",
            arrayOf("boolean"),
            "void")
    }

    override fun isSupportInnerRecord(): Boolean {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:record",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordService",
            "com.bytedance.ttgame.module.screenrecord.showmaker.RecordServiceV2",
            "isSupportInnerRecord",
            arrayOf(),
            "boolean")
        // Reads the same global setting that setUsingInnerRecord writes, as the last update left it.
        RecordSettings.refresh()
        val result = RecordSettings.isUseByteRec
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:record",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordService",
            "com.bytedance.ttgame.module.screenrecord.showmaker.RecordServiceV2",
            "isSupportInnerRecord",
            arrayOf(),
            "boolean")
        return result
    }

    override fun deleteRecordSourceVideo(roundId: String?) {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:record",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordService",
            "com.bytedance.ttgame.module.screenrecord.showmaker.RecordServiceV2",
            "deleteRecordSourceVideo",
            arrayOf("java.lang.String"),
            "void")
        // Does nothing when there is no backing service or no info manager, and no outcome is
        // reported to the caller either way.
        mRecordServiceImpl?.apply {
            getRecordInfoManager()?.deleteRecordInfo(roundId)
        }
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:record",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordService",
            "com.bytedance.ttgame.module.screenrecord.showmaker.RecordServiceV2",
            "deleteRecordSourceVideo",
            arrayOf("java.lang.String"),
            "void")
    }

    override fun isSupportAudioInnerRecord(): Boolean {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:record",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordService",
            "com.bytedance.ttgame.module.screenrecord.showmaker.RecordServiceV2",
            "isSupportAudioInnerRecord",
            arrayOf(),
            "boolean")
        // Returns false when there is no backing service.
        val result = mRecordServiceImpl?.isSupportAudioInnerRecord() ?: false
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:record",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordService",
            "com.bytedance.ttgame.module.screenrecord.showmaker.RecordServiceV2",
            "isSupportAudioInnerRecord",
            arrayOf(),
            "boolean")
        return result
    }

    override fun setRecordBitrate(highBitrate: Int, baseBitrate: Int, lowBitrate: Int) {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:record",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordService",
            "com.bytedance.ttgame.module.screenrecord.showmaker.RecordServiceV2",
            "setRecordBitrate",
            arrayOf("int", "int", "int"),
            "void")
        // The values are only stored and reach the recorder at the next prepare call. Calling this
        // after prepare has no effect on the recorder until prepare runs again.
        mCustomHighBitrate = highBitrate
        mCustomBaseBitrate = baseBitrate
        mCustomLowBitrate = lowBitrate
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:record",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordService",
            "com.bytedance.ttgame.module.screenrecord.showmaker.RecordServiceV2",
            "setRecordBitrate",
            arrayOf("int", "int", "int"),
            "void")
    }

    /**
     * The backing recorder. It stays null until an init lookup succeeds, and every forwarding call
     * treats null as not available.
     */
    private var mRecordServiceImpl: com.bytedance.game.showmaker.api.record.IRecordService? = null
    /**
     * Set by init; getRecordSourceVideo needs it to be non-null.
     */
    private var mAppCtx: Context? = null
    /**
     * Set only by a successful prepare, and used as the target of recording results.
     */
    private var mServiceCallback: ScreenRecordCallback? = null
    /**
     * The caller's listener, read at the moment each backing event arrives.
     */
    private var mEventListener: RecordEventListener? = null
    /**
     * Each bitrate stays 0 until setRecordBitrate is called, and that 0 is what prepare passes on.
     */
    private var mCustomBaseBitrate: Int = 0
    private var mCustomHighBitrate: Int = 0
    private var mCustomLowBitrate: Int = 0
    /**
     * The id returned by the last startScreenRecord call, or an empty string when it yielded none.
     */
    private var mRoundId = ""
    /**
     * The reason code used by fallbacks. It starts at 7, becomes 6 when the lookup fails and is
     * never reset.
     */
    private var mInitResult: Int = 7
}
