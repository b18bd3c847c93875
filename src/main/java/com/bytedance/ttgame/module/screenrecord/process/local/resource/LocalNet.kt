/*
 * Checks the server for a newer editor resource archive, downloads and unzips it when the local
 * timestamp is older, and downloads batches of single resources. downloadVeResZip calls
 * requestNeedUpdate, which calls getEditorResource. The result is compared with timestamp.txt in
 * the resource root, which is rewritten only after a successful unzip. batchDownloadRes starts up
 * to five chains through innerBatchDownloadRes, each pulling (url, path) pairs from a shared
 * queue. mDownloadEventMap, guarded by mMapLock, lets concurrent requests for the same pair wait
 * on one downloadRes call, and onDownloadResult reports the outcome to every waiter.
 */
package com.bytedance.ttgame.module.screenrecord.process.local.resource

import com.bytedance.ttgame.module.screenrecord.Data
import com.bytedance.ttgame.module.screenrecord.NetCommonError
import com.bytedance.ttgame.module.screenrecord.PostProcessError
import com.bytedance.ttgame.module.screenrecord.PostProcessException
import com.bytedance.ttgame.module.screenrecord.Util
import com.bytedance.ttgame.module.screenrecord.WrapperGSDKError
import com.bytedance.ttgame.module.screenrecord.api.IProgressable
import com.bytedance.ttgame.module.screenrecord.lib.common.CommonUtil
import com.bytedance.ttgame.module.screenrecord.lib.common.ReplayManager
import com.bytedance.ttgame.module.screenrecord.net.GetEditorResResponse
import com.bytedance.ttgame.module.screenrecord.net.VEResZipInfo
import com.bytedance.ttgame.module.screenrecord.net.VEResZipStatus
import com.bytedance.ttgame.module.screenrecord.process.local.resource.model.DownloadResInfo
import com.bytedance.ttgame.module.screenrecord.process.local.resource.model.DownloadStatus
import com.google.gson.Gson

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicInteger

import timber.log.Timber

internal object LocalNet {

    private const val TAG: String = "LocalNet"

    private val mGSON: Gson = Gson()

    /**
     * These getters read from ReplayManager and fall back to an empty string when the app id or
     * open id is null, so the request parameters always hold a value.
     */
    private fun getAppId(): String {
        return ReplayManager.appId ?: ""
    }

    private fun getSdkOpenId(): String {
        return ReplayManager.innerConfig?.sdkOpenId ?: ""
    }

    private fun getIndieAccessToken(): String? {
        return ReplayManager.indieAccessToken
    }

    private fun getAuthType(): Int {
        return ReplayManager.authType
    }


    /**
     * 当前本地文件时间戳是否较新
     */
    fun requestNeedUpdate(): Observable<VEResZipInfo> {
        // Holds the timestamp of the last archive that was fully unzipped, stored as plain text.
        val timestampFile = File(VideoResManager.dirVeResRoot, "timestamp.txt")
        // 组装参数
        val params: MutableMap<String, String> = mutableMapOf()
        params["sdk_open_id"] = getSdkOpenId()
        params["auth_type"] = getAuthType().toString()
        params["aid"] = getAppId()
        params["app_id"] = getAppId()
        if (ReplayManager.authType == 1) {
            params["replay_sdk_version"] = ReplayManager.REPLAY_SDK_VERSION
            params["app_package"] = ReplayManager.getPackageName()
        }

        getIndieAccessToken()?.let { token ->
            params["access_token"] = token
        }
        params["protocol_version"] = "1"
        // The request runs on the io scheduler, and the map step turns the server response into a
        // VEResZipInfo with an update status.
        return getEditorResource().subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .map { response ->
                    val veResZipInfo = VEResZipInfo("", 0L, 0L, VEResZipStatus.UNKNOWN)
                    if (response.code == 0 && response.data != null) {
                        val timestamp = response.data!!.timestamp
                        veResZipInfo.url = response.data!!.url
                        veResZipInfo.timestamp = timestamp
                        veResZipInfo.veResZipStatus = VEResZipStatus.NEED_UPDATE
                        veResZipInfo.size = response.data!!.size
                        // 对比本地时间戳
                        if (timestampFile.exists()) {
                            val localTimestamp = timestampFile.readText()
                            // For example, a server timestamp of 100 with local text "120" gives
                            // NEWEST, while an empty file or local "90" leaves NEED_UPDATE. Text
                            // that is not a number makes toLong throw, and the stream then fails.
                            if (localTimestamp.isNotEmpty() && timestamp <= localTimestamp.toLong()) {
                                veResZipInfo.veResZipStatus = VEResZipStatus.NEWEST
                            }
                        }
                    } else {
                        // A non-zero code or missing data fails the stream with reason 132, and
                        // the GSDK error carries the server code, message and logId.
                        throw PostProcessException(
                                PostProcessError.OTHER_ERROR,
                                132,
                                gsdkError = NetCommonError.toGSDKError(response.code, response.message, response.logId)
                        )
                    }
                    veResZipInfo
                }
    }

    private fun getEditorResource(): Observable<GetEditorResResponse> {
        // Appended to ReplayManager.getHost() to form the full request URL.
        val apiUrl = "gsdk/video_record/local/resource"
        // 组装参数
        val params: MutableMap<String, String> = mutableMapOf()
        params["sdk_open_id"] = getSdkOpenId()
        params["auth_type"] = getAuthType().toString()
        params["aid"] = getAppId()
        params["app_id"] = getAppId()
        // The SDK version and package name are sent only when authType is 1.
        if (ReplayManager.authType == 1) {
            params["replay_sdk_version"] = ReplayManager.REPLAY_SDK_VERSION
            params["app_package"] = ReplayManager.getPackageName()
        }

        getIndieAccessToken()?.let { token ->
            params["access_token"] = token
        }
        params["protocol_version"] = "1"
        // Type -1 is logged before the request, 0 on a zero server code and 1 on any failure.
        Util.debugMonitor("get_resource", -1, params = "params: $params")
        // just(1) only triggers the chain so that the blocking get runs on an io thread. If
        // sNetClient is unset, the !! throws there and the stream fails with that exception.
        return Observable.just(1).observeOn(Schedulers.io()).map {
            val result = ReplayManager.sNetClient!!.get(
                    ReplayManager.getHost() + apiUrl,
                    params,
                    null
            )
            // The body is cast to String and parsed with Gson. A non-string body or bad JSON fails
            // the stream and reaches doOnError.
            mGSON.fromJson(result.data as String, GetEditorResResponse::class.java)
        }.doOnError { error ->
            error.printStackTrace()
            Util.debugMonitor("get_resource", 1,
                    params = "catch error: ${Util.throwableToMsg(error)}",
                    code = Data.FAIL_REASON_CODE_CLIENT_NET_ERROR
            )
        }.doOnNext { response ->
            if (response.code == 0) {
                Util.debugMonitor("get_resource", 0, params = "logId: ${response.logId}")
            } else {
                // Here the server code is non-zero, so coverServerCode2ReasonCode returns it
                // unchanged as the logged reason code.
                Util.debugMonitor("get_resource", 1,
                        params = "logId: ${response.logId}",
                        code = coverServerCode2ReasonCode(response.code)
                )
            }
        }
    }

    fun downloadVeResZip(progressable: IProgressable): Observable<Boolean> {
        // Emits true exactly once, both when the local copy is already newest and after a
        // successful download and unzip.
        return Observable.create { emitter ->
            val timestampFile = File(VideoResManager.dirVeResRoot, "timestamp.txt")
            if (!timestampFile.exists()) {
                timestampFile.createNewFile()
            }
            requestNeedUpdate().subscribe({ veResZipInfo ->
                if (veResZipInfo.veResZipStatus != VEResZipStatus.NEWEST) {
                    Util.debugMonitor("download_res", -1)
                    // 删除本地文件
                    val veResFolder = VideoResManager.dirVeResRoot
                    // Wiping and recreating the root also removes timestamp.txt. The writeText
                    // call after unzip recreates it inside the new directory.
                    Util.removeDir(veResFolder.absolutePath)
                    veResFolder.mkdirs()
                    // 下载文件

                    val veResFile = File(VideoResManager.dirVeResRoot, "res.zip")
                    if (veResFile.exists()) {
                        Util.saveDeleteFile(veResFile)
                    } else {
                        veResFile.createNewFile()
                    }
                    // The archive is written to res.zip inside the resource root, logged under the
                    // download_res tag.
                    downloadRes(veResZipInfo.url, veResFile.parent, veResFile.name, progressable, "download_res")
                        .subscribe({
                        // The timestamp is written only after unzip returns. If the unzip throws,
                        // the error branch runs, so a half-applied update is never marked as
                        // current.
                        LocalUtil.unzipFile(veResFile, veResFolder)
                        // 写入时间戳
                        timestampFile.writeText(veResZipInfo.timestamp.toString())
                        veResFile.delete()
                        emitter.onNext(true)
                        emitter.onComplete()
                    }, {
                        it.printStackTrace()
                        // Without the timestamp file, the next requestNeedUpdate reports
                        // NEED_UPDATE and the archive is downloaded again.
                        if (timestampFile.exists()) {
                            timestampFile.delete()
                        }
                        emitter.tryOnError(it)
                    })
                } else {
                    // The local copy is current, so nothing is downloaded and the caller still
                    // gets success.
                    emitter.onNext(true)
                    emitter.onComplete()
                }
            }, {
                it.printStackTrace()
                // tryOnError does not throw if the downstream was already disposed.
                emitter.tryOnError(it)
            })
        }
    }

    /**
     * Shared by every batch and keyed by (url, path), so two batches asking for the same file
     * share one download. Entries are not removed in this object.
     */
    private val mDownloadEventMap = ConcurrentHashMap<Pair<String, String>, DownloadResInfo>()
    /**
     * Lets the status check, the observer registration and the DOING transition happen as one
     * step.
     */
    private val mMapLock = Object()

    /**
     * Emits 1 once, after every pair has been downloaded or found valid on disk, and fails on the
     * first download error.
     */
    fun batchDownloadRes(needDownloadResList: List<Pair<String, String>>, progressable: IProgressable? = null, debugTag: String? = null): Observable<Int> {
        return Observable.create<Int> { emitter ->
            val currentDownloadCount = AtomicInteger(0)
            val totalCount = needDownloadResList.size
            // Progress accumulates as each file finishes. With 4 files, every success adds 0.25,
            // so the caller sees 0.25, 0.5, 0.75 and 1.0.
            val progressListener = object : IProgressable {

                var p = 0f

                override fun onProgress(progress: Float) {
                    p += progress
                    progressable?.onProgress(p)
                }

            }
            // A concurrent queue lets the five chains poll without taking the same pair twice.
            val resListQueue = ConcurrentLinkedQueue<Pair<String, String>>().apply { addAll(needDownloadResList) }
            // An empty list completes at once, since no callback would ever reach the completion
            // check.
            if (totalCount == 0) {
                emitter.onNext(1)
                emitter.onComplete()
            } else {
                // 启动多个线程去下载
                repeat(5) {
                    innerBatchDownloadRes(resListQueue, emitter, totalCount, currentDownloadCount, progressListener, debugTag)
                }
            }
        }
    }

    private fun innerBatchDownloadRes(resListQueue: ConcurrentLinkedQueue<Pair<String, String>>, emitter: ObservableEmitter<Int>, totalCount: Int, currentDownloadCount: AtomicInteger, progressable: IProgressable? = null, debugTag: String? = null) {
        // Several chains can reach this check once the count is met. The create emitter ignores
        // onNext and onComplete after the first completion.
        if (totalCount == currentDownloadCount.get()) {
            emitter.onNext(1)
            emitter.onComplete()
            return
        }
        // When the queue is empty, poll returns null, the apply block is skipped and this chain
        // ends.
        val urlAndPathPair = resListQueue.poll()

        // On success, the callback adds progress, bumps the shared count and recurses to take the
        // next pair. On failure, the whole batch fails with the error given by onDownloadResult.
        val callbackFun = { result: Boolean, e: Throwable? ->
            Timber.tag("screenrecord-debug").d("innerBatchDownloadRes callbackFun: result = $result, e = $e".toString())
            if (result) {
                progressable?.onProgress(1f / totalCount)
                currentDownloadCount.incrementAndGet()
                innerBatchDownloadRes(resListQueue, emitter, totalCount, currentDownloadCount, progressable, debugTag)
            } else {
                emitter.tryOnError(e!!)
            }
            Unit
        }

        urlAndPathPair?.apply {
            synchronized(mMapLock) {
                var info = mDownloadEventMap[this]
                if (info == null) {
                    info = DownloadResInfo()
                    mDownloadEventMap[this] = info
                }
                // The callback is registered before the status check. If another download of this
                // pair is running, onDownloadResult will call it when that download ends.
                info.observerList.add(callbackFun)
                CommonUtil.debugLog("innerBatchDownloadRes: $info")
                when (info.status) {
                    DownloadStatus.DOING -> {
                        return
                    }
                    // A finished entry is trusted only if the file is still valid. Images must
                    // give a parsed size, and other files must pass isAvailable. If the file is
                    // invalid or the check throws, control falls through to a fresh download.
                    DownloadStatus.FINISH -> {
                        try {
                            val available = when {
                                second.endsWith("png", true)
                                        || second.endsWith("jpg", true) -> {
                                    LocalUtil.parseImageSize(second) != null
                                }
                                else -> {
                                    LocalUtil.isAvailable(second)
                                }
                            }
                            if (available) {
                                CommonUtil.debugLog(
                                    "innerBatchDownloadRes: downloadStatus is FINISH and res is available !"
                                )
                                // The callback runs only if it is still registered, so it cannot
                                // be invoked twice.
                                if (info.observerList.remove(callbackFun)) {
                                    callbackFun(true, null)
                                }
                                return
                            }
                        } catch (e: Throwable) {
                            e.printStackTrace()
                        }
                    }
                    else -> {
                    }
                }
                // New, FAILED and invalid FINISH entries all become DOING here, and this caller
                // performs the download outside the lock.
                info.status = DownloadStatus.DOING
            }

            val path = File(second)
            // No progress listener is passed, so batch progress moves only in whole-file steps.
            downloadRes(first, path.parent, path.name, debugTag = debugTag)
                    .subscribe({
                        onDownloadResult(this, true, null)
                    }, { e ->
                        e.printStackTrace()
                        // A failure is reported to all waiters with reason 134 and a GSDK error
                        // naming the pair.
                        onDownloadResult(
                                this, false, PostProcessException(
                                PostProcessError.OTHER_ERROR,
                                134,
                                e.message ?: "",
                                WrapperGSDKError.toOther("$this, e: ${Util.throwableToMsg(e)}")
                        )
                        )
                    })
        }
    }

    /**
     * Sets the final status, then invokes and removes every waiting callback with the same result.
     * Callbacks run while the lock is held. Their recursion into innerBatchDownloadRes re-enters
     * the same monitor on the same thread, which Java allows.
     */
    private fun onDownloadResult(urlAndPathPair: Pair<String, String>, result: Boolean, e: Throwable? = null) {
        Timber.tag("screenrecord-debug").d("LocalNet onDownloadResult() called with: urlAndPathPair = $urlAndPathPair, result = $result, e = $e".toString())
        synchronized(mMapLock) {
            mDownloadEventMap[urlAndPathPair]?.also { info ->
                if (result) {
                    info.status = DownloadStatus.FINISH
                } else {
                    info.status = DownloadStatus.FAILED
                }
                val iterator = info.observerList.iterator()
                while (iterator.hasNext()) {
                    iterator.next().invoke(result, e)
                    iterator.remove()
                }
            }
        }
    }

    /**
     * Streams the URL into a temp file, renames it into place, and emits the URL with the final
     * path.
     */
    fun downloadRes(url: String, downloadDir: String, fileName: String, progressable: IProgressable? = null, debugTag: String? = null): Observable<Pair<String, String>> {
        val startTime = System.currentTimeMillis()
        Util.debugMonitor(
                debugTag ?: "download_cover_res",
                -1,
                "url: $url, downloadDir: $downloadDir, fileName: $fileName"
        )
        return Observable.create<Pair<String, String>> {
            try {
                // A null wrapper means no connection, and the stream fails with reason 1022.
                val inputStreamWrapper = ReplayManager.sNetClient?.getInputStreamWrapper(url)
                if (inputStreamWrapper == null) {
                    it.tryOnError(PostProcessException(
                            msg = "Can't connect to resource !",
                            reasonCode = 1022
                    ))
                    return@create
                }
                inputStreamWrapper.use { wrapper ->
                    val inputStream = wrapper.inputStream
                    val contentLength = wrapper.length
                    // With an unknown or zero length, no progress is reported.
                    val hasContentLength = contentLength > 0
                    var currentLength = 0L
                    val tempFile = LocalUtil.createTempFile(downloadDir, fileName)
                    // For contentLength 1000, progress fires at 100, 200 and so on up to 1000
                    // bytes. For lengths under 10, the piece is 0, so every read reports progress.
                    val everyPieceLength = contentLength / 10
                    var goal = everyPieceLength
                    // 保存文件
                    try {
                    val outputStream = FileOutputStream(tempFile)
                    val buffer = ByteArray(4096)
                    var n: Int = -1
                    outputStream.use { os ->
                        while (true) {
                            n = inputStream.read(buffer)
                            // A read of 0 is treated like end of stream.
                            if (n <= 0) {
                                break
                            }
                            os.write(buffer, 0, n)
                            currentLength += n
                            if (hasContentLength && currentLength >= goal) {
                                progressable?.onProgress(currentLength * 1.0f / contentLength)
                                goal += everyPieceLength
                            }
                        }
                        // A body shorter than the announced length is treated as a failed
                        // download.
                        if (hasContentLength && currentLength < contentLength) {
                            throw PostProcessException(reasonCode = TTDownloadErrorCode.ERROR_CUR_NOT_EQUALS_TOTAL)
                        }
                        os.flush()
                    }
                    } catch (e: Throwable) {
                        tempFile.delete()
                        throw e
                    }
                    // The file is renamed only after a complete write, so the final path never
                    // holds a partial download.
                    val path = LocalUtil.renameTempFile(downloadDir, fileName, tempFile)
                    Util.debugMonitor(
                            baseType = debugTag ?: "download_cover_res",
                            type = 0,
                            duration = System.currentTimeMillis() - startTime
                    )
                    it.onNext(Pair(url, path))
                    it.onComplete()
                }
            } catch (e: Throwable) {
                it.tryOnError(PostProcessException(
                        msg = e.message ?: "",
                        reasonCode = 1022,
                        logStackTrace = Util.throwableToMsg(e)
                ))
            }
        }.subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).doOnError {
            Util.debugMonitor(
                    debugTag ?: "download_cover_res",
                    1,
                    Util.throwableToMsg(it),
                    duration = System.currentTimeMillis() - startTime,
                    code = if (it is PostProcessException) it.reasonCode else 130
            )
        }
    }

    /**
     * A non-zero code is returned unchanged. For a zero code, default wins when it is non-null (0
     * by default), then 83 when renderCnt is given, else 131. For example, (0, null, null) gives
     * 131.
     */
    private fun coverServerCode2ReasonCode(code: Int, default: Int? = 0, renderCnt: Boolean? = null): Int {
        var cd = code
        if (cd == 0) {
            cd = if (default != null) {
                default
            } else if (renderCnt != null) {
                83
            } else {
                131
            }
        }
        return cd
    }
}
