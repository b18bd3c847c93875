/*
 * Builds the highlight pipeline's server calls as Rx chains. Most calls start from a seeded
 * just(0) moved to the IO scheduler, so their parameters are built at subscription time. They fill
 * a map from commonParams, or from taskParams for the task's role and server, and send it through
 * the INetApi returned by netApi(). Most then unwrap the BaseResponse envelope, turning a nonzero
 * code or null data into a PostProcessException with a per-call reason code. The instance calls
 * follow one task from key-moment or picture upload through fragment registration to the status
 * poll, which ends by downloading the made videos. The companion's calls need no task.
 */
package com.bytedance.ttgame.module.screenrecord.net

import android.util.Base64
import com.bytedance.ttgame.base.GSDKError
import com.bytedance.ttgame.module.screenrecord.CutInfo
import com.bytedance.ttgame.module.screenrecord.DownloadedVideo
import com.bytedance.ttgame.module.screenrecord.IProgressableInner
import com.bytedance.ttgame.module.screenrecord.NetCommonError
import com.bytedance.ttgame.module.screenrecord.PostProcessError
import com.bytedance.ttgame.module.screenrecord.PostProcessException
import com.bytedance.ttgame.module.screenrecord.TaskProcessException
import com.bytedance.ttgame.module.screenrecord.Util
import com.bytedance.ttgame.module.screenrecord.WrapperGSDKError
import com.bytedance.ttgame.module.screenrecord.api.ProcessConfig
import com.bytedance.ttgame.module.screenrecord.api.VideoInfoData
import com.bytedance.ttgame.module.screenrecord.lib.common.ReplayManager
import com.bytedance.ttgame.module.screenrecord.net.model.FetchMarketingResponse
import com.bytedance.ttgame.module.screenrecord.net.model.FetchOtherVideoInfoListResponse
import com.bytedance.ttgame.module.screenrecord.net.model.FetchVideoInfoListWithAliasIdsResponse
import com.bytedance.ttgame.module.screenrecord.api.ReplayVideoInfo
import com.bytedance.ttgame.module.screenrecord.process.PostRecordProcessor
import com.bytedance.ttgame.module.screenrecord.task.HighlightProcessTask
import com.bytedance.ttgame.module.screenrecord.uploader.FileUploadController
import com.bytedance.ttgame.module.screenrecord.uploader.UploadCallback
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref

/**
 * The highlight tasks' calls to the game server (gsdk/video_record/...), over [INetApi]. The
 * instance calls carry the task's [ProcessConfig] (role, server, cut mode); the companion holds
 * the calls that need no task.
 */
class VideoNet(private val config: ProcessConfig) {

    /** The parameters every request carries, plus the task's role and server. */
    private fun taskParams(): MutableMap<String, String> {
        // Starts from commonParams, so the role_id and server_id taken from the inner config are
        // overwritten with the task config's values; a null value is sent as the empty string.
        val params = commonParams()
        params["role_id"] = "${config.roleId ?: ""}"
        params["server_id"] = "${config.serverId ?: ""}"
        return params
    }

    /**
     * Uploads the game's key-moment JSON for the recording at mp4Path; the server answers with the
     * ranges to cut (AI), the client patterns (CLIENT) or the collection (COLLECTION). A server
     * code -5000 (no highlight) fails with reason -5000.
     */
    fun uploadCpJson(
        cpJson: String,
        mp4Path: String,
        taskId: String,
        traceId: String,
        bizType: Any?,
        extraInfo: String = "{}",
        task: HighlightProcessTask? = null
    ): Observable<AiBuildInfoList> {
        // The map is filled inside flatMap, so it is built on the IO thread when the chain is
        // subscribed, not when the method is called; the recording's duration is read at that
        // point too.
        return Observable.just(0).observeOn(Schedulers.io()).flatMap {
            val params = taskParams()
            params["cp_json"] = cpJson
            params["round_id"] = taskId
            params["trace_id"] = traceId
            // A null bizType is sent as the empty string, otherwise as its toString text.
            params["biz_type"] = bizType?.toString() ?: ""
            params["extra_info"] = extraInfo
            params["cut_mode"] = "${config.cutMode ?: ""}"
            params["video_duration"] = Util.getLocalVideoDuration(mp4Path).toString()
            Util.debugMonitor("upload_cp_json", -1, params = "round_id: $taskId")
            netApi().uploadCpJson(params)
        }.map { response ->
            val data = response.data
            // Null data counts as failure even with code 0, so the value passed downstream is
            // never null.
            if (response.code != 0 || data == null) {
                Util.debugMonitor("upload_cp_json", 1, reasonCode = response.code, params = response.message)
                // When the server code equals CODE_NO_HIGH_LIGHT_ERROR, both the error and the
                // reason code name the no-highlight case; every other failure becomes
                // GET_AI_JSON_ERROR with reason 103.
                throw PostProcessException(
                    if (response.code == NetCommonError.CODE_NO_HIGH_LIGHT_ERROR) PostProcessError.NO_HIGHLIGHT else PostProcessError.GET_AI_JSON_ERROR,
                    if (response.code == NetCommonError.CODE_NO_HIGH_LIGHT_ERROR) NetCommonError.CODE_NO_HIGH_LIGHT_ERROR else 103,
                    response.message,
                    NetCommonError.toGSDKError(response.code, response.message, response.logId)
                )
            }
            Util.debugMonitor("upload_cp_json", 0)
            data
        }
    }

    /**
     * Polls the server (gsdk/video_record/status) until the videos for queryId are made, then
     * downloads them into PostRecordProcessor.downloadDir. While a task is given, pausing or
     * deleting it stops the poll with a TaskProcessException.
     */
    fun queryProcessedVideos(
        queryId: String,
        task: HighlightProcessTask?,
        progress: IProgressableInner?
    ): Single<List<DownloadedVideo>> {
        // Single.create wraps a polling loop. The Ref holders are handed to
        // QueryProcessedVideosObserver before the loop's Disposable is assigned, so the observer
        // reads the Disposable through the holder once it is set.
        return Single.create { emitter ->
            val loopDisposable = Ref.ObjectRef<Disposable?>()
            val reasonCode = Ref.IntRef()
            val gsdkError = Ref.ObjectRef<WrapperGSDKError?>()
            // Without a task there is no observer, so nothing outside stops the poll; only a done
            // status, a failure, the timeout or disposal ends it.
            val observer = task?.let {
                QueryProcessedVideosObserver(
                    it, loopDisposable, reasonCode, gsdkError, emitter,
                    it.mTaskStatusChangedLiveData, it.mMainHandler
                )
            }
            // The clock starts before the first request, so the processing cap counts from this
            // call, not from when the server began work.
            val startMs = System.currentTimeMillis()
            val params = taskParams()
            params["query_id"] = queryId
            observer?.startObserve()
            // interval(0, 1000 ms) fires at once and then every second. concatMap starts each
            // status request only after the previous one has finished, so requests never overlap
            // and slow replies push later ones back.
            loopDisposable.element = Observable.interval(0, POLL_INTERVAL_MS, TimeUnit.MILLISECONDS, Schedulers.io())
                .concatMap { netApi().queryProcessedVideos(params) }
                .map { response ->
                    val data = unwrap(response, 108, PostProcessError.UPLOAD_TO_SERVER_CONVERT_ERROR)
                    // Any status other than 0 or 1 is a server-side failure and ends the loop with
                    // reason 108.
                    if (data.status != STATUS_PROCESSING && data.status != STATUS_DONE) {
                        throw PostProcessException(
                            PostProcessError.UPLOAD_TO_SERVER_CONVERT_ERROR, 108,
                            "server failed to make videos, status: ${data.status}",
                            WrapperGSDKError(-129999, extraErrorCode = -1009)
                        )
                    }
                    // The cap applies only while processing: a status-0 reply after 600000 ms
                    // fails with reason 109, while a done reply at that point still goes on to
                    // download.
                    if (data.status == STATUS_PROCESSING && System.currentTimeMillis() - startMs > QUERY_TIMEOUT_MS) {
                        throw PostProcessException(
                            PostProcessError.UPLOAD_TO_SERVER_TIME_OUT, 109, "query timeout",
                            WrapperGSDKError(-129999, extraErrorCode = -1009)
                        )
                    }
                    data
                }
                .takeUntil { it.status == STATUS_DONE }
                .filter {
                    // Progress is forwarded only for processing replies. takeUntil has already
                    // completed the stream after the done reply, which alone passes the filter to
                    // the download step.
                    if (it.status != STATUS_DONE) {
                        progress?.onProgress(it.progress)
                    }
                    it.status == STATUS_DONE
                }
                .map { data -> downloadVideos(queryId, data.videoList.orEmpty(), progress) }
                .subscribe({ list ->
                    observer?.endObserve()
                    // The full 1f is reported only after every download, since downloadVideos
                    // stops its scale at 0.99.
                    progress?.onProgress(1f)
                    emitter.onSuccess(list)
                }, { e ->
                    observer?.endObserve()
                    Util.debugMonitor("event_query", 1, reasonCode = WrapperGSDKError.getPostProcessReasonCode(e))
                    // tryOnError does nothing if the Single has already been disposed, instead of
                    // raising an undeliverable error.
                    emitter.tryOnError(e)
                })
            // Disposing the Single ends observation of the task and disposes the loop, so no
            // further status requests are started.
            emitter.setCancellable {
                observer?.endObserve()
                loopDisposable.element?.dispose()
            }
        }
    }

    /** The server's upload signature for videos (gsdk/video_record/upload_sign). */
    fun fetchVCloudConfig(taskId: String): Single<FetchVCloudConfigResponseData> {
        // The signature is requested per round through round_id; a nonzero code or null data fails
        // with reason 104.
        return Single.just(0).observeOn(Schedulers.io()).flatMap {
            val params = taskParams()
            params["round_id"] = taskId
            netApi().fetchVCloudConfig(params).singleOrError()
        }.map { unwrap(it, 104) }
    }

    /**
     * Registers the uploaded fragments (one id per cut, in cut order, with the cut's range) with
     * the server (gsdk/video_record/fragments); save marks a video the user keeps. The answer is
     * the id to query the videos with.
     */
    fun uploadVids(
        taskId: String,
        aliasId: String,
        vids: List<String>,
        cutInfoList: List<CutInfo>,
        save: Boolean
    ): Single<String> {
        return Single.just(0).observeOn(Schedulers.io()).flatMap {
            val params = taskParams()
            val fragments = JSONArray()
            // Fragments pair vids with cutInfoList by index. With 3 vids and 2 cuts, the third
            // fragment carries only its vid, and any cut beyond the last vid is ignored.
            vids.forEachIndexed { i, vid ->
                val fragment = JSONObject().put("vid", vid)
                cutInfoList.getOrNull(i)?.let {
                    fragment.put("start", it.st.toDouble()).put("end", it.ed.toDouble()).put("name", it.uniqueName)
                }
                fragments.put(fragment)
            }
            params["round_id"] = taskId
            params["alias_id"] = aliasId
            params["fragments"] = fragments.toString()
            params["save"] = if (save) "1" else "0"
            // A null extraInfo is sent as an empty JSON object.
            params["extra_info"] = config.extraInfo ?: "{}"
            netApi().uploadVids(params).singleOrError()
        }.map { unwrap(it, 106).queryId }
    }

    /** The server's upload signature for pictures (gsdk/video_record/pic_upload_sign). */
    fun fetchPictureUploadConfig(task: HighlightProcessTask): Single<PictureUploadConfigResponseData> {
        return Single.just(0).observeOn(Schedulers.io()).flatMap {
            val params = taskParams()
            params["round_id"] = task.mTaskId
            // count is the number of pictures the game handed in, or 0 when the map is null.
            params["count"] = (config.picturePathMap?.size ?: 0).toString()
            netApi().fetchPictureUploadConfig(params)
        }.map { unwrap(it, 141) }
    }

    /** Uploads the picture files; the result maps each path to its storage key. */
    fun uploadPictures(
        paths: List<String>,
        uploadConfig: PictureUploadConfigResponseData,
        task: HighlightProcessTask,
        progress: IProgressableInner?
    ): Single<HashMap<String, String>> {
        // The Single completes from the upload controller's callbacks, not from this lambda; it
        // ends on the first of success, error or interrupt.
        return Single.create { emitter ->
            val controller = FileUploadController(paths, task, object : UploadCallback {
                override fun onSuccess(filePath2TosKeyMap: HashMap<String, String>) {
                    // A copy of the path-to-key map is kept on the task, and uploadPictureIds
                    // reads this copy before any other map.
                    task.mPicturePath2TosKeyMap = HashMap(filePath2TosKeyMap)
                    emitter.onSuccess(filePath2TosKeyMap)
                }

                override fun onError(errorCode: Long, errorMsg: String) {
                    emitter.tryOnError(
                        PostProcessException(
                            PostProcessError.UPLOAD_TO_VCLOUD_ERROR, 104, errorMsg,
                            WrapperGSDKError(-129999, extraErrorCode = -1005, additionalInfo = "upload code: $errorCode")
                        )
                    )
                }

                override fun onInterrupt() {
                    // An interrupt fails with a TaskProcessException carrying the task's current
                    // highlight status.
                    emitter.tryOnError(TaskProcessException(task.mTaskHighlightStatus))
                }

                override fun onProgress(value: Float) {
                    progress?.onProgress(value)
                }
            })
            controller.startUploadImageList(uploadConfig)
        }
    }

    /** Asks the server which pictures to use for the game's key moments (gsdk/video_record/pic_cut). */
    fun pickPictures(task: HighlightProcessTask): Single<PicturePickResponseData> {
        return Single.just(0).observeOn(Schedulers.io()).flatMap {
            val params = taskParams()
            params["round_id"] = task.mTaskId
            params["trace_id"] = task.mReplayTraceId
            params["cp_json"] = task.mCpJson
            // pic_names are the keys of picturePathMap, the names the server picks from; an absent
            // map sends an empty JSON array.
            params["pic_names"] = JSONArray(config.picturePathMap?.keys?.toList() ?: emptyList<String>()).toString()
            params["extra_info"] = config.extraInfo ?: "{}"
            netApi().pickPictures(params)
        }.map { unwrap(it, 140) }
    }

    /**
     * Registers the uploaded pictures (picked name to storage key) with the server
     * (gsdk/video_record/pic_fragments); the answer is the id to query the videos with.
     */
    fun uploadPictureIds(task: HighlightProcessTask): Single<String> {
        return Single.just(0).observeOn(Schedulers.io()).flatMap {
            val params = taskParams()
            val pictures = JSONObject()
            // The copy made in uploadPictures is used first; mUploadCompletedMap is read only when
            // that copy is null.
            val pathToKey = task.mPicturePath2TosKeyMap ?: task.mUploadCompletedMap
            // Only picked names with both a path and a storage key are sent. If the pick is [a,
            // b], a maps to p1 with key k1 and b has no path, then pictures is {"a":"k1"} and b is
            // dropped.
            task.mPickPictureResponse?.toPictureNameList()?.forEach { name ->
                config.picturePathMap?.get(name)?.let { path -> pathToKey[path]?.let { pictures.put(name, it) } }
            }
            params["round_id"] = task.mTaskId
            // Without a pick response the alias id is sent empty.
            params["alias_id"] = task.mPickPictureResponse?.aliasId ?: ""
            params["pictures"] = pictures.toString()
            params["extra_info"] = config.extraInfo ?: "{}"
            netApi().uploadPictureIds(params)
        }.map { unwrap(it, 142).queryId }
    }

    /** Hands the game's activity info to the server (gsdk/video_record/activity_fragments). */
    fun uploadActivityInfo(task: HighlightProcessTask): Single<String> {
        return Single.just(0).observeOn(Schedulers.io()).flatMap {
            val params = taskParams()
            params["round_id"] = task.mTaskId
            params["trace_id"] = task.mReplayTraceId
            params["cp_json"] = task.mCpJson
            params["extra_info"] = config.extraInfo ?: "{}"
            netApi().uploadActivityInfo(params)
        }.map { unwrap(it, 143).queryId }
    }

    companion object {
        private const val STATUS_PROCESSING = 0
        private const val STATUS_DONE = 1
        private const val POLL_INTERVAL_MS = 1000L
        /**
         * 10 * 60 * 1000 = 600000 ms, a ten-minute cap on how long the server may report
         * processing.
         */
        private const val QUERY_TIMEOUT_MS = 10 * 60 * 1000L

        /**
         * Shared by all instances; it is set by init or created on first use.
         */
        private var sNetApi: INetApi? = null

        fun init(netApi: INetApi) {
            sNetApi = netApi
        }

        /**
         * Without init, the first call builds a NetApiDefaultImpl over ReplayManager.sNetClient,
         * which must be non-null by then, and caches it for every later call.
         */
        private fun netApi(): INetApi =
            sNetApi ?: NetApiDefaultImpl(ReplayManager.sNetClient!!).also { sNetApi = it }

        /** aid, auth type, open id and, for the indie auth, token, SDK version and package. */
        fun commonParams(): MutableMap<String, String> {
            val params = mutableMapOf<String, String>()
            params["aid"] = ReplayManager.appId ?: ""
            params["auth_type"] = ReplayManager.authType.toString()
            params["sdk_open_id"] = ReplayManager.innerConfig?.sdkOpenId ?: ""
            // These role and server values come from the module's inner config; taskParams
            // replaces them for task calls.
            params["role_id"] = ReplayManager.innerConfig?.roleId ?: ""
            // A missing server id is sent as 0, not as an empty string.
            params["server_id"] = (ReplayManager.innerConfig?.serverId ?: 0).toString()
            // Only indie auth adds the access token, SDK version and package name.
            if (ReplayManager.authType == ReplayManager.AUTH_TYPE_INDIE) {
                params["access_token"] = ReplayManager.indieAccessToken ?: ""
                params["replay_sdk_version"] = ReplayManager.REPLAY_SDK_VERSION
                params["app_package"] = ReplayManager.getPackageName()
            }
            return params
        }

        /**
         * The common envelope check: code 0 with non-null data returns the data. Anything else
         * throws a PostProcessException with the given reason code and error, which defaults to a
         * network error, and carries the server's code, message and log id.
         */
        private fun <T> unwrap(
            response: BaseResponse<T>, reasonCode: Int,
            error: PostProcessError = PostProcessError.UPLOAD_TO_SERVER_NETWORK_ERROR
        ): T {
            val data = response.data
            if (response.code != 0 || data == null) {
                throw PostProcessException(
                    error, reasonCode, response.message,
                    NetCommonError.toGSDKError(response.code, response.message, response.logId)
                )
            }
            return data
        }

        /**
         * Null values are left out, and caller keys replace commonParams keys of the same name.
         * For example, {count: 5, x: null} adds count as "5" and leaves x out.
         */
        private fun toStringMap(params: Map<String, Any?>?): MutableMap<String, String> {
            val map = commonParams()
            params?.forEach { (k, v) -> if (v != null) map[k] = v.toString() }
            return map
        }

        /** Downloads url into file (kept when already there); false when it could not be had. */
        private fun download(url: String, file: File): Boolean {
            // A non-empty file already on disk counts as downloaded, so a repeated call reuses it
            // without fetching the url.
            if (file.exists() && file.length() > 0) return true
            if (url.isEmpty()) return false
            // Writing first to a sibling with a .tp suffix, such as abc.mp4.tp, keeps a partial
            // file from passing the existence check above.
            val tmp = File(file.parentFile, file.name + ".tp")
            return try {
                ReplayManager.sNetClient!!.getInputStreamWrapper(url).use { wrapper ->
                    wrapper.inputStream.use { input -> tmp.outputStream().use { input.copyTo(it) } }
                    // When the wrapper reports a positive length, a shorter temporary file means
                    // the stream ended early; a length of 0 or less skips this check.
                    if (wrapper.length > 0 && tmp.length() < wrapper.length) throw IOException("stream ended before ${wrapper.length} bytes")
                }
                // The result is renameTo's own result, so a failed rename counts as a failed
                // download.
                tmp.renameTo(file)
            } catch (e: Exception) {
                Util.errorLog("download $url failed", e)
                tmp.delete()
                false
            }
        }

        /** Downloads the made videos (and covers) and describes them as DownloadedVideo. */
        private fun downloadVideos(
            queryId: String,
            videos: List<ProcessedVideos>,
            progress: IProgressableInner?
        ): List<DownloadedVideo> {
            // With no download directory the call fails at once with reason 110, before any file
            // is touched.
            val dir = PostRecordProcessor.downloadDir
                ?: throw PostProcessException(PostProcessError.UPLOAD_TO_SERVER_DOWNLOAD_ERROR, 110, "no download dir")
            dir.mkdirs()
            return videos.mapIndexed { index, video ->
                val url = String(Base64.decode(video.url, Base64.DEFAULT), Charsets.UTF_8)
                // The url has already been decoded from Base64 as UTF-8. Files are named by vid,
                // or by aid when vid is empty, so two videos with the same name share one file.
                val name = video.vid.ifEmpty { video.aid }
                val file = File(dir, "$name.mp4")
                // A failed video download ends the whole list with reason 110, while a failed
                // cover only leaves coverPath empty.
                if (!download(url, file)) {
                    throw PostProcessException(
                        PostProcessError.UPLOAD_TO_SERVER_DOWNLOAD_ERROR, 110, "download failed: $url",
                        WrapperGSDKError(-129999, extraErrorCode = -1009)
                    )
                }
                var coverPath = ""
                if (video.coverUrl.isNotEmpty()) {
                    val cover = File(dir, "$name.jpg")
                    if (download(video.coverUrl, cover)) coverPath = cover.absolutePath
                }
                // Progress scales up to 0.99: with 4 videos, finishing the second reports 2 / 4 *
                // 0.99 = 0.495.
                progress?.onProgress((index + 1f) / videos.size * 0.99f)
                DownloadedVideo(
                    aid = video.aid, shareId = video.shareId, vid = video.vid, taskId = queryId,
                    url = url, localPath = file.absolutePath, type = video.type, coverUrl = video.coverUrl,
                    coverPath = coverPath, templateExtra = video.templateExtra, md5 = video.md5
                )
            }
        }

        /** The share text and id for a video (gsdk/video_record/share_info). */
        fun queryShareInfo(mediaId: String?, roomId: Int, gameId: String?, extra: JSONObject?): Single<ShareInfoResponseData> {
            return Single.just(0).observeOn(Schedulers.io()).flatMap {
                val params = commonParams()
                params["media_id"] = mediaId ?: ""
                params["room_id"] = roomId.toString()
                params["game_id"] = gameId ?: ""
                // A null extra is sent as an empty JSON object; failures use reason 144.
                params["extra"] = (extra ?: JSONObject()).toString()
                netApi().queryShareInfo(params)
            }.map { unwrap(it, 144) }
        }

        /** The local editor's licence (gsdk/video_record/ve_token). */
        fun getVESDKAuthParam(): Observable<VESDKAuthParamResponse> {
            val params = commonParams()
            // app_id repeats the value already sent as aid.
            params["app_id"] = ReplayManager.appId ?: ""
            // The envelope is passed on unchecked, so the subscriber must test its code and data.
            return Observable.just(0).observeOn(Schedulers.io()).flatMap { netApi().getVESDKAuthParam(params) }
        }

        /** Deletes videos from the user's list (gsdk/video_record/del). */
        fun deleteVideoRecord(params: Map<String, Any?>?): Single<GSDKError> {
            return Single.just(0).observeOn(Schedulers.io()).flatMap {
                netApi().deleteVideoRecord(toStringMap(params))
            }.map { body ->
                val json = JSONObject(body)
                // The raw body is parsed here. Code 0 becomes a success error object; any other
                // code, including -1 for a missing one, is mapped through NetCommonError; a body
                // that is not JSON ends the Single with onError.
                val code = json.optInt("code", -1)
                if (code == 0) WrapperGSDKError.toSuccess()
                else NetCommonError.toGSDKError(code, json.optString("message"), json.optString("log_id"))
            }
        }

        /** The user's video list on the server (gsdk/video_record/list). */
        fun fetchUserVideoList(params: Map<String, Any?>?): Observable<FetchMarketingResponse> {
            // The body is parsed with Gson and no code check is made here, so the subscriber reads
            // the envelope itself.
            return Observable.just(0).observeOn(Schedulers.io()).flatMap {
                netApi().fetchUserVideoList(toStringMap(params))
            }.map { JsonUtil.gson.fromJson(it, FetchMarketingResponse::class.java) }
        }

        /** One status request for the videos of aliasId; emits the made videos once they exist. */
        fun queryProcessedVideoOnce(aliasId: String?, progress: IProgressableInner?): Observable<MutableList<ProcessedVideos>> {
            // Unlike queryProcessedVideos, this sends one request keyed by alias_id and no query
            // id, with no loop, timeout or download.
            return Observable.just(0).observeOn(Schedulers.io()).flatMap {
                val params = commonParams()
                params["alias_id"] = aliasId ?: ""
                netApi().queryProcessedVideo(params)
            }.flatMap { response ->
                val data = unwrap(response, 108, PostProcessError.UPLOAD_TO_SERVER_CONVERT_ERROR)
                when (data.status) {
                    STATUS_DONE -> {
                        progress?.onProgress(1f)
                        Observable.just(data.videoList.orEmpty().toMutableList())
                    }
                    STATUS_PROCESSING -> {
                        progress?.onProgress(data.progress)
                        // While processing, it reports progress and completes without emitting, so
                        // a subscriber that wants the videos must subscribe again later.
                        Observable.empty()
                    }
                    else -> throw PostProcessException(
                        PostProcessError.UPLOAD_TO_SERVER_CONVERT_ERROR, 108,
                        "server failed to make videos, status: ${data.status}",
                        WrapperGSDKError(-129999, extraErrorCode = -1009)
                    )
                }
            }
        }

        /** Other players' videos, a page at a time (gsdk/video_record/other_list). */
        fun fetchOtherVideoList(
            count: Int, offsetAid: String?, state: Int, eventName: String?, roleId: String?, page: Int
        ): Single<VideoInfoData> {
            // fromCallable has no scheduler of its own, so the blocking get runs on the
            // subscribing thread unless the caller adds one. The call goes to sNetClient directly,
            // not through INetApi, and fails with reason 145.
            return Single.fromCallable {
                val params = commonParams()
                params["count"] = count.toString()
                params["offset_aid"] = offsetAid ?: ""
                params["state"] = state.toString()
                params["event_name"] = eventName ?: ""
                params["other_role_id"] = roleId ?: ""
                params["page"] = page.toString()
                val body = ReplayManager.sNetClient!!.get(ReplayManager.getHost() + "gsdk/video_record/other_list", params, null).data
                val response = JsonUtil.gson.fromJson(body, FetchOtherVideoInfoListResponse::class.java)
                val data = response.data
                if (response.code != 0 || data == null) {
                    throw PostProcessException(
                        PostProcessError.UPLOAD_TO_SERVER_NETWORK_ERROR, 145, response.message,
                        NetCommonError.toGSDKError(response.code, response.message, response.logId)
                    )
                }
                // A null page token or video list becomes an empty value; hasMore is passed as
                // parsed.
                VideoInfoData(data.pageToken ?: "", data.hasMore, data.videoList ?: emptyList())
            }
        }

        /** The videos of the given alias ids (gsdk/video_record/alias_list). */
        fun fetchVideoListWidthAliasIds(
            opponentRoleId: Int, myRoleId: String?, aliasIdList: List<String>
        ): Single<List<ReplayVideoInfo>> {
            return Single.fromCallable {
                val params = commonParams()
                params["opponent_role_id"] = opponentRoleId.toString()
                params["my_role_id"] = myRoleId ?: ""
                // Alias ids go out comma-joined: [a1, a2] is sent as "a1,a2", and an empty list
                // sends an empty string.
                params["alias_ids"] = aliasIdList.joinToString(",")
                val body = ReplayManager.sNetClient!!.get(ReplayManager.getHost() + "gsdk/video_record/alias_list", params, null).data
                val response = JsonUtil.gson.fromJson(body, FetchVideoInfoListWithAliasIdsResponse::class.java)
                val data = response.data
                // Failures here use reason 145, the same as fetchOtherVideoList, so the two cannot
                // be told apart by reason code.
                if (response.code != 0 || data == null) {
                    throw PostProcessException(
                        PostProcessError.UPLOAD_TO_SERVER_NETWORK_ERROR, 145, response.message,
                        NetCommonError.toGSDKError(response.code, response.message, response.logId)
                    )
                }
                data.videoList ?: emptyList()
            }
        }
    }
}
