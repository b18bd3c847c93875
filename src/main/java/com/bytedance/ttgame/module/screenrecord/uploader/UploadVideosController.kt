/*
 * Uploads a list of recorded video files with one uploader per file. It reports the video ids,
 * scaled progress and a single failure to inCb. start builds every uploader through
 * performUploadVideo and skips files that already have a saved vid. It then starts either one
 * uploader or a capped batch, and each success starts the next queued uploader. uploaders holds
 * uploaders not yet started, startedUploaders holds running or skipped ones, and results maps file
 * index to vid. The controller object is the lock shared by success, error and speed-change
 * handling.
 */
package com.bytedance.ttgame.module.screenrecord.uploader

import com.bytedance.ttgame.module.screenrecord.IProcessTask
import com.bytedance.ttgame.module.screenrecord.Util
import com.bytedance.ttgame.module.screenrecord.lib.common.ReplayManager
import com.bytedance.ttgame.module.screenrecord.lib.common.settings.ScreenRecordSettings
import com.bytedance.ttgame.module.screenrecord.net.FetchVCloudConfigResponseData
import com.bytedance.ttgame.module.screenrecord.process.PostRecordProcessor
import com.bytedance.ttgame.module.screenrecord.uploader.self.SelfVideoUploader

import java.io.File
import java.util.LinkedList
import java.util.concurrent.atomic.AtomicBoolean

import timber.log.Timber

/**
 * Values compared against version: V1 always builds V1VideoUploader, while V2 loads its uploader
 * by class name and falls back to V1.
 */
val UPLOAD_VIDEO_TYPE_V1 = 0
val UPLOAD_VIDEO_TYPE_V2 = 1

/**
 * Selects SelfVideoUploader in performUploadVideo.
 */
val UPLOAD_VIDEO_TYPE_SELF = 2

class UploadVideosController(
    val version: Int,
    val config: FetchVCloudConfigResponseData,
    val files: List<File>,
    var inCb: UploadVideosCallback,
    val roundId: String,
    val postRecordProcessor: PostRecordProcessor? = null
) {

    /**
     * One slot per file, in the same order as files; an empty string means no vid yet, which
     * checkUploadDone relies on. start may replace the array with results saved after an earlier
     * failure or cancel.
     */
    var results = Array(files.size) { "" }
    /**
     * Uploaders created but not started; they are taken from the front as earlier uploads succeed.
     */
    val uploaders = LinkedList<IVideoUploader>()
    /**
     * Every started or skipped uploader, kept so closeAllUploaders can stop and close them.
     */
    val startedUploaders = LinkedList<IVideoUploader>()
    private var isStarted = false

    var limitSpeed: Int = 0
    /**
     * Pushes the new limit to queued uploaders; a speed above 0 counts as limited.
     */
    fun setUploadSpeed(speed: Int) {
        if (version == UPLOAD_VIDEO_TYPE_V1) return // v1图文上传不支持动态限速
        limitSpeed = speed
        uploaders.forEach {
            it.setUploadSpeed(speed)
        }

        // 由限速切换到不限速时，开始并发上传等待中的文件
        val limitSpeed = speed > 0
        // Going from limited to unlimited after start launches the queued uploaders in parallel.
        // The isStarted check keeps this from happening before start has built and filtered the
        // queue.
        synchronized(this) {
            if (isStarted && isLimitSpeed.get() && !limitSpeed) {
                startParallelUpload()
            }
            isLimitSpeed.set(limitSpeed)
        }
    }

    /**
     * Counts files with a vid, including skipped ones; totalNeedUploadCount is reset in start to
     * the files still to upload and divides progress.
     */
    var uploadDoneCount = 0
    var totalNeedUploadCount = 1
    /**
     * Retries after a failure, so each file gets up to four attempts.
     */
    val RETRY_COUNT = 3

    fun start() {
        // 录制出错退出时会记录上一次请求上传结果
        postRecordProcessor?.dataHolder?.uploaderResults?.let {
            results = it
        }

        isStarted = true
        // Set once a failure or cancel is reported, so later callbacks from uploaders still
        // running are ignored.
        val allDone = AtomicBoolean(false)

        files.forEachIndexed { index, file ->
            var retryCount = 0
            // Newest uploader for this file, so onError can stop and drop it before building a
            // replacement.
            var tempUploader: IVideoUploader? = null

            // 记录指定文件的上一次的进度
            var lastProgress = 0f

            // 记录函数打点，上传完毕时输出
            val startUploadTime = System.currentTimeMillis()

            val cb = object : IVideoUploaderListener {
                override fun onSuccess(vid: String) {
                    // Locks the controller, so the callbacks of all files are serialized.
                    synchronized(this@UploadVideosController) {
                        if (allDone.get()) return
                        Timber.tag("screenrecord-debug").d("onNotify -> uploadV($version) success : vid = $vid , index = $index , fileName = ${file.name}")
                        Util.debugRateMonitor(version, if (isLimitSpeed.get()) 0 else 1, roundId, System.currentTimeMillis() - startUploadTime, file.length(), config.sliceSize ?: 524288, limitSpeed, 0)
                        results[index] = vid
                        uploadDoneCount++
                        if (uploadDoneCount == files.size) {
                            Timber.tag("screenrecord-debug").d("onNotify -> upload all success : $results")
                            inCb.onSuccess(results.toList())
                            closeAllUploaders()
                        } else {
                            // In V2, with the V1 speed option, or while uploaders remain queued,
                            // each success starts the next queued uploader. This keeps the number
                            // of running uploads steady; an empty queue polls null and starts
                            // nothing.
                            if (version == UPLOAD_VIDEO_TYPE_V2 || ScreenRecordSettings.optV1SpeedOptimize() || uploaders.isNotEmpty()) {
                                val uploader = uploaders.poll()
                                uploader?.let {
                                    it.start()
                                    startedUploaders.add(it)
                                }
                            }
                        }
                    }
                }

                override fun onError(errorCode: Long) {
                    synchronized(this@UploadVideosController) {
                        if (allDone.get()) return
                        // 未超过重试次数时，关闭旧的上传器并重新创建上传器重试
                        if (retryCount < RETRY_COUNT) {
                            Timber.tag("screenrecord-debug").d("onNotify -> upload retry, count = $retryCount")
                            retryCount++
                            tempUploader?.let {
                                try {
                                    it.stop()
                                    it.close()
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                uploaders.remove(it)
                                startedUploaders.remove(it)
                            }

                            // The replacement takes its max speed from the process task, not from
                            // limitSpeed.
                            val uploader = performUploadVideo(config, postRecordProcessor?.processTask?.mUploadMaxSpeed?.value ?: 0, file, this)
                            startedUploaders.add(uploader)
                            tempUploader = uploader
                            tempUploader?.start()
                        } else {
                            Timber.tag("screenrecord-debug").d("onNotify -> upload failed : $errorCode , index = $index , fileName = ${file.name}")
                            Util.debugRateMonitor(version, if (isLimitSpeed.get()) 1 else 0, roundId, System.currentTimeMillis() - startUploadTime, file.length(), config.sliceSize ?: 524288, limitSpeed, 1)
                            // Saves the partial vids so a later start can skip files that already
                            // succeeded.
                            postRecordProcessor?.dataHolder?.uploaderResults = results
                            closeAllUploaders()
                            inCb.onFail(errorCode)
                            allDone.compareAndSet(false, true)
                        }
                    }

                }

                override fun onProgress(progress: Float) {
                    synchronized(this) {
                        if (allDone.get()) return
                        // Reports only the growth since the last call, divided by the files left:
                        // with 3 files left, moving from 0.3 to 0.6 reports 0.1.
                        inCb.onProgress((progress - lastProgress) / totalNeedUploadCount)
                        lastProgress = progress
                        // 看下是否被中间cancel了，如果cancel了就直接返回了
                        postRecordProcessor?.let {
                            // Any status other than PROCESS counts as a cancel: results are saved,
                            // uploaders closed, and onFail gets the cancel flag.
                            if(it.processTask.mTaskStatus != IProcessTask.TaskStatus.PROCESS) {
                                it.dataHolder.uploaderResults = results
                                closeAllUploaders()
                                inCb.onFail(0L, true)
                                allDone.compareAndSet(false, true)
                            }
                        }
                    }

                }
            }
            // Built here but started later by start, startParallelUpload or a success callback.
            val uploader = performUploadVideo(config, postRecordProcessor?.processTask?.mUploadMaxSpeed?.value ?: 0, file, cb)
            uploaders.add(uploader)
            tempUploader = uploader

        }

        Timber.tag("screenrecord-debug").d("performUploadVideo -> start upload file, isLimitSpeed = ${isLimitSpeed.get()}")

        // 跳过已有上传结果的文件
        checkUploadDone()
        totalNeedUploadCount = files.size - uploadDoneCount

        // A speed-limited V2 upload runs one file at a time, and each success starts the next.
        if (version == UPLOAD_VIDEO_TYPE_V2 && isLimitSpeed.get()) {
            val uploader = uploaders.poll()
            uploader?.let {
                it.start()
                startedUploaders.add(it)
            }
        } else {
            startParallelUpload()
        }
    }


    private val isLimitSpeed = AtomicBoolean(false)

    /**
     * Walks the queue in file order to match results, which holds while nothing has been removed
     * yet, as in start. Files with a vid move to startedUploaders and count as done.
     */
    private fun checkUploadDone() {
        val iterator = uploaders.iterator()
        var index = 0
        while (iterator.hasNext()) {
            val uploader = iterator.next()
            if (results[index].isNotEmpty()) {
                iterator.remove()
                startedUploaders.add(uploader)
                uploadDoneCount++
            }
            index++
        }
    }

    /**
     * Caps how many queued uploaders start now. With 8 cores and concurrentFactor 0, the V2 speed
     * option and socketNum 4 give 8*2/4 = 4. Without that option, V2 gets 1*8+1 = 9 and V1 has
     * effectively no cap.
     */
    private fun startParallelUpload() {
        val cpuCoreNum = Runtime.getRuntime().availableProcessors()

        val concurrentFactor = ScreenRecordSettings.uploaderConcurrentFactor()
        val socketNum = ScreenRecordSettings.uploaderSocketNum()


        val maxConcurrentNum = if (ScreenRecordSettings.optV2SpeedOptimize()) {
            (cpuCoreNum * (if (concurrentFactor > 0) concurrentFactor else 2)) / socketNum
        } else {
            if (version == UPLOAD_VIDEO_TYPE_V2) {
                (if (concurrentFactor > 0) concurrentFactor else 1) * cpuCoreNum + 1
            } else {
                if (concurrentFactor > 0) {
                    concurrentFactor * cpuCoreNum
                } else {
                    // 默认不控制上传并发
                    Int.MAX_VALUE shr 1
                }
            }
        }.let {
            // 确保至少运行一个任务
            if (it < 1) {
                // Integer division can yield 0: 2 cores, factor 0 (so 2) and socketNum 8 give 4/8
                // = 0, raised here to 1.
                1
            } else {
                it
            }
        }

        Timber.tag("screenrecord-debug").d("startParallelUpload cpuCoreNum = $cpuCoreNum, maxConcurrentNum = $maxConcurrentNum, concurrentFactor = $concurrentFactor, socketNum = $socketNum")
        val iterator = uploaders.iterator()
        var uploaderIndex = 1
        while (iterator.hasNext()) {
            val uploader = iterator.next()
            if (uploaderIndex <= maxConcurrentNum) {
                uploader.start()
                startedUploaders.add(uploader)
                iterator.remove()
                uploaderIndex++
            }
        }
    }


    /**
     * Stops and closes queued and then started uploaders, then empties both lists. An exception
     * from any uploader ends the whole block and is only printed.
     */
    private fun closeAllUploaders() {
        try {
            uploaders.forEach {
                it.stop()
                it.close()
            }
            startedUploaders.forEach {
                it.stop()
                it.close()
            }
            uploaders.clear()
            startedUploaders.clear()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Picks the uploader class from version and initialises it with the config, max speed, file
     * and listener.
     */
    fun performUploadVideo(
        configData: FetchVCloudConfigResponseData,
        maxSpeed: Int,
        file: File,
        callback: IVideoUploaderListener
    ): IVideoUploader {
        val appId = ReplayManager.appId
        val deviceId = ReplayManager.getDeviceId()
        // Query-string style token; the config region fills both Region and StoreRegion.
        val storageToken = "Region=${configData.region}&StoreRegion=${configData.region}&appid=$appId&did=$deviceId"
        if (version == UPLOAD_VIDEO_TYPE_SELF) {
            val uploader = SelfVideoUploader()
            uploader.init(configData.toConfig(), storageToken, maxSpeed, file, callback)
            return uploader
        }

        if (version == UPLOAD_VIDEO_TYPE_V2) {
            try {
                // Loaded by name at run time; any Throwable, including a missing class, falls
                // through to V1VideoUploader.
                val uploader = Class.forName("com.bytedance.ttgame.module.screenrecord.uploader.V2VideoUploader").newInstance() as IVideoUploader
                uploader.init(configData.toConfig(), storageToken, maxSpeed, file, callback)

                return uploader
            } catch (t: Throwable) {
                if (ReplayManager.debug) {
                    t.printStackTrace()
                }
                Timber.tag("screenrecord-debug").d("load v2 uploader failed, fallback to v1")
            }
        }

        val uploader = V1VideoUploader()
        uploader.init(configData.toConfig(), storageToken, maxSpeed, file, callback)
        return uploader
    }
}
