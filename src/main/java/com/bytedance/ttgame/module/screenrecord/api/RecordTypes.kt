package com.bytedance.ttgame.module.screenrecord.api

import com.bytedance.ttgame.base.GSDKError

/** How a round is cut into highlights; GpmProcessType reads the ordinals (AI = 0 … ACTIVITY = 5). */
enum class CutMode {
    AI, CLIENT, SIMPLE, PICTURE, COLLECTION, ACTIVITY
}

/** What a traffic estimate is for. */
enum class FuncType {
    PROCESS, SAVE_TO_SERVER
}

/** Where the game's audio comes from while recording. */
enum class AudioEngineType {
    DEFAULT, UNITY, WWISE, CRIWARE, REALTIME
}

/** Events a running recording reports. */
enum class RecordEvent {
    FIRST_FRAME, SYNC_TIME
}

/** Recording quality. */
enum class Quality {
    LOW, MEDIUM, HIGH
}

/** A recording request. */
class RecordConfig @JvmOverloads constructor(
    var quality: Quality? = null,
    var captureFPS: Int = 30,
    var audioEngineType: AudioEngineType = AudioEngineType.DEFAULT,
    var audioPath: String = "",
    var audioOffset: Long = 0,
    var targetGameFPS: Int = 30,
)

interface RecordEventListener {
    fun onEvent(event: RecordEvent, data: Any)
}

interface ScreenRecordCallback {
    fun onPrepareResult(success: Boolean)
    fun onResult(result: ScreenRecordResult)
}

class ScreenRecordResult(val gsdkError: GSDKError) {
    override fun toString(): String = "ScreenRecordResult(gsdkError=$gsdkError)"
}

data class RecordVideoResult(
    val roundId: String,
    val videoPath: String,
    val offsetMs: Long,
    val gsdkError: GSDKError,
)

data class RecordAudioResult(
    val roundId: String,
    val audioPath: String,
    val offsetMs: Long,
    val gsdkError: GSDKError,
)

/** The settings of one highlight task (the recording it works on and how to cut it). */
data class Config(
    var quality: Quality?,
    var cutMode: CutMode?,
    var serverId: Int,
    var roleId: String?,
    var audioEngineType: AudioEngineType,
    var audioPath: String?,
    var videoOffset: Long,
    var audioOffset: Long,
    var uploadMaxSpeed: Int,
    var captureFPS: Int,
)

/** What the game asks a highlight task to do. */
class ProcessConfig @JvmOverloads constructor(
    var infoJson: String? = "",
    var cutMode: CutMode? = null,
    var audioPath: String? = null,
    var videoPath: String? = null,
    var serverId: Int = 0,
    var roleId: String? = "",
    var uploadMaxSpeed: Int = 0,
) {
    var videoOffset: Long = 0
    var audioOffset: Long = 0
    var bizType: Int = 0
    var extraInfo: String? = null
    var picturePathMap: Map<String, String>? = null
    var localExtraInfo: String? = null
}

/** One highlight range of a recording (start and end in seconds), with its name and the server's ids. */
class ReplayRangeInfo @JvmOverloads constructor(
    startTime: Number,
    endTime: Number,
    var name: String? = null,
    var aliasId: String? = null,
    var highlightName: String? = null,
) : java.io.Serializable {
    var startTime: Float = startTime.toFloat()
    var endTime: Float = endTime.toFloat()

    override fun toString(): String =
        "ReplayRangeInfo(startTime=$startTime, endTime=$endTime, name=$name, aliasId=$aliasId, highlightName=$highlightName)"
}

/** A processed video as the game gets it. */
data class ConvertResult(
    var aid: String?,
    var shareId: String?,
    var vid: String?,
    var taskId: String?,
    var url: String?,
    var localPath: String?,
    var type: Int,
    var coverUrl: String?,
    var coverPath: String?,
    var templateExtra: String?,
    var md5: String?,
)

class PostProcessResult @JvmOverloads constructor(
    var taskId: String,
    var gsdkError: GSDKError,
    var videos: Array<ConvertResult>? = null,
) {
    override fun toString(): String = "PostProcessResult(taskId=$taskId, gsdkError=$gsdkError, videos=${videos?.contentToString()})"
}

interface PostProcessCallback {
    fun onResult(result: PostProcessResult)
    fun onProgress(progress: Float) {}
}

class SaveToServerResult(val gsdkError: GSDKError)

interface SaveToServerCallback {
    fun onResult(result: SaveToServerResult)
    fun onProgress(current: Float) {}
}

interface QueryKeyMomentCallback {
    fun onResult(
        gsdkError: GSDKError,
        hasKeyMoment: Boolean,
        templateExtras: List<String>,
        coverInfoList: List<String>,
        rangeList: List<ReplayRangeInfo>,
    )
}

interface QueryCollectionCallback {
    fun onResult(
        gsdkError: GSDKError,
        hasCollection: Boolean,
        aliasId: String = "",
        coverInfo: String = "",
        collectionList: List<ReplayRangeInfo> = listOf(),
    )
}

interface QueryPictureListCallback {
    fun onResult(
        gsdkError: GSDKError,
        matchSuccess: Boolean,
        aliasId: String = "",
        pictureNameList: List<String> = listOf(),
    )
}

interface WebTrafficCallback {
    fun onResult(success: Boolean, webTraffic: Float)
}

/** Where a downloaded video goes. */
data class VideoFileInfo @JvmOverloads constructor(
    var aliasId: String,
    var maxSpeed: Int = 0,
    var parentPath: String = "",
    var fileName: String = "",
)

/** A download's state: status 0 started, 1 running, 2 done, 3 failed, 4 deleted. */
data class VideoStatusInfo @JvmOverloads constructor(
    var aliasId: String? = null,
    var status: Int = 0,
    var progress: Float = 0f,
    var coverUrl: String? = null,
    var videoUrl: String? = null,
    var videoFilePath: String? = null,
    var gsdkError: GSDKError? = null,
    var downloadedSize: Long = 0,
    var totalSize: Long = 0,
)

interface IVideoDownloadHandler {
    fun start()
    fun delete()
    fun subscribe(callback: IDownloadCallback)
    fun unSubscribe()
    fun queryDownloadInfo(): VideoStatusInfo?
}
