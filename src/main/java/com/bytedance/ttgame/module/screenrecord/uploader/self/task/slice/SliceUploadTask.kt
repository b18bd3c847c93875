/*
 * Uploads a video file in slices. The constructor cuts the file into byte ranges, and each range
 * gets a SliceState in the sorted slices map. start opens a thread pool whose first job calls the
 * init API to get uploadId and objectId, then queues one transfer job per unfinished slice on the
 * same pool. After each transfer, the worker checks every slice state. The first worker to see all
 * slices succeeded merges them and reports success; once every slice has either succeeded or
 * failed, a failure is reported instead. stop and close drop the pool, but the ids and slice
 * states are kept, so a later start resumes.
 */
package com.bytedance.ttgame.module.screenrecord.uploader.self.task.slice

import com.bytedance.ttgame.module.screenrecord.uploader.IVideoUploaderListener
import com.bytedance.ttgame.module.screenrecord.uploader.model.VideoUploadConfig
import com.bytedance.ttgame.module.screenrecord.uploader.self.api.SliceUploadTransferData
import com.bytedance.ttgame.module.screenrecord.uploader.self.api.isSuccessful
import com.bytedance.ttgame.module.screenrecord.uploader.self.task.BaseUploadTask
import java.io.File
import java.util.SortedMap
import java.util.TreeMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.min

internal class SliceUploadTask(
    config: VideoUploadConfig,
    file: File,
    listener: IVideoUploaderListener?
) : BaseUploadTask(config, file, listener) {

    // 分片状态：0 待上传，1 上传中，2 上传成功，3 上传失败
    val slices: SortedMap<Slice, SliceState> = TreeMap()

    /**
     * Written by initUpload on a pool thread and read by slice jobs. It survives stop, so a
     * restart reuses the same upload session instead of calling init again.
     */
    @Volatile
    private var uploadId: String? = null

    @Volatile
    private var objectId: String? = null

    @Volatile
    private var executor: ExecutorService? = null

    /**
     * Two workers can both see every slice finished at once; compareAndSet lets only the first of
     * them start the merge.
     */
    private val mergeStarted = AtomicBoolean(false)

    init {
        // Without a configured slice size, the whole file becomes a single slice.
        val sliceSize = config.sliceSize?.toLong() ?: file.length()
        for (slice in splitSlices(file, sliceSize)) {
            this.slices[slice] = SliceState()
        }
    }

    override fun start() {
        // A non-null executor means an upload is already running. stop and close clear it so start
        // can be called again.
        if (executor != null) {
            return
        }
        super.start()

        // A socketNumber that is null or at most 1 gives a single thread, so slices then upload
        // one at a time.
        executor = Executors.newFixedThreadPool(config.socketNumber?.takeIf { it > 1 } ?: 1)
        executor?.submit {
            if (uploadId.isNullOrEmpty() || objectId.isNullOrEmpty()) {
                // On init failure the listener has already been notified, so this job ends with no
                // slices queued.
                if (!initUpload()) {
                    return@submit
                }
            }
            // Every slice not yet uploaded is queued; on a restart after stop, slices left uploading
            // or failed are sent again.
            val states = slices.filterValues {
                it.state != 2
            }
            for (slice in states.keys) {
                executor?.submit {
                    uploadSliceAndMergeIfPossible(slice, objectId!!, uploadId!!)
                }
            }
        }
    }

    override fun stop() {
        executor?.shutdownNow()
        executor = null
    }

    override fun close() {
        executor?.shutdownNow()
        executor = null
    }

    private fun splitSlices(videoFile: File, sliceSize: Long): List<Slice> {
        var position = 0L
        var offset: Long
        val slices = mutableListOf<Slice>()
        do {
            offset = position
            position = min(videoFile.length(), offset + sliceSize)

            // Example: a 250-byte file with slice size 100 yields (offset 0, size 100), (100, 100)
            // and (200, 50).
            val slice = Slice(videoFile, slices.size, offset, (position - offset).toInt())
            slices.add(slice)
        } while (position < videoFile.length())

        // 最后一个分片比配置值小时则与前一个分片合并
        if (slices.size > 1 && slices.last().size < sliceSize) {
            val lastSlice = slices.removeLast()
            val secondLastSlice = slices.removeLast()
            slices.add(
                Slice(
                    videoFile,
                    secondLastSlice.num,
                    secondLastSlice.offset,
                    secondLastSlice.size + lastSlice.size
                )
            )
        }
        return slices
    }

    private fun initUpload(): Boolean {
        var errorCode = 0
        var errorMessage: String? = ""
        // errorMessage takes the response message on each attempt and the exception text when an
        // attempt throws, so the failure report carries whichever came last.
        val isSuccessful = doWithRetry(retryCount, {
            val resp = api.sliceUploadInit(width, height)
            val uploadId = resp?.data?.uploadId
            val objectId = resp?.data?.objectId
            errorMessage = resp?.message
            if (resp.isSuccessful() && uploadId != null && objectId != null) {
                this.uploadId = uploadId
                this.objectId = objectId
                true
            } else {
                errorCode = resp?.code ?: 0
                monitor.monitorApiError(errorCode, resp?.message, "sliceUploadInit")
                false
            }
        }, {
            errorMessage = getErrorMsg(it)
            monitor.monitorException(STAGE_INIT, it)
        })

        if (!isSuccessful) {
            // The ids may still be null here, since only a successful response sets them.
            notifyUploadFailed(STAGE_INIT, errorCode, errorMessage, objectId, uploadId)
        }
        return isSuccessful
    }

    private fun uploadSliceAndMergeIfPossible(slice: Slice, objectId: String, uploadId: String) {
        uploadSlice(slice, objectId, uploadId)
        when {
            // Only the job whose slice completes the set gets past this check. The values come out
            // in slice-key order, so mergeSlices receives the transfer results in that order.
            // shutdown lets queued jobs drain rather than interrupting them.
            slices.values.all { it.state == 2 } -> if (mergeStarted.compareAndSet(false, true)) {
                mergeSlices(
                    objectId,
                    uploadId,
                    slices.values.mapNotNull {
                        it.resultData
                    }
                )
                executor?.shutdown()
            }

            slices.values.all { it.state == 2 || it.state == 3 } -> {
                // Reaching this branch means not every slice is 2 but each is 2 or 3, so at least
                // one is 3 and first cannot throw. If any slice is still pending or uploading,
                // both checks are false and this job simply ends.
                val slice = slices.values.first { it.state == 3 }
                notifyUploadFailed(
                    STAGE_UPLOAD,
                    slice.errorCode,
                    slice.errorMessage,
                    objectId,
                    uploadId
                )
                executor?.shutdownNow()
            }
        }
    }

    private fun uploadSlice(slice: Slice, objectId: String, uploadId: String): Boolean {
        slices[slice]?.changeState(1)
        // A null or non-positive value gives 0 retries.
        val sliceRetryCount = config.sliceRetryCount?.takeIf { it > 0 } ?: 0
        var progress = 0F
        var errorCode = 0
        var errorMessage: String? = ""
        val isSuccessful = doWithRetry(sliceRetryCount, {
            // Reset on each attempt, so a failed attempt's monitoring reports how far that attempt
            // got.
            progress = 0F
            // Part numbers sent to the server are one-based, hence num + 1.
            val resp = api.sliceUploadTransfer(objectId, uploadId, slice.num + 1, slice) {
                progress = it
            }
            val mergeData = resp?.data
            errorMessage = resp?.message
            if (resp.isSuccessful() && mergeData != null) {
                slices[slice]?.changeState(2, mergeData)
                notifyCallback {
                    // Progress is the fraction of succeeded slices, not of bytes sent: 3 of 4
                    // slices done gives 0.75.
                    val completeSize =
                        slices.filterValues { state -> state.state == 2 }.size * 1.0F
                    it.onProgress(completeSize / slices.size)
                }
                true
            } else {
                errorCode = resp?.code ?: 0
                monitor.monitorApiError(
                    errorCode,
                    resp?.message,
                    "sliceUploadTransfer",
                    progress,
                    slice.num
                )
                false
            }
        }, {
            errorMessage = getErrorMsg(it)
            monitor.monitorException(STAGE_UPLOAD, it, progress, slice.num)
        })
        // Storing state 3 with the last error lets uploadSliceAndMergeIfPossible find a failed
        // slice and report its code and message.
        if (!isSuccessful) {
            slices[slice]?.changeState(
                3,
                null,
                errorCode,
                errorMessage
            )
        }
        return isSuccessful
    }

    private fun mergeSlices(
        objectId: String,
        uploadId: String,
        mergeDatas: Collection<SliceUploadTransferData>
    ): Boolean {
        var errorCode = 0
        var errorMessage: String? = ""
        val isSuccessful = doWithRetry(retryCount, {
            val resp = api.sliceUploadMerge(objectId, uploadId, mergeDatas)
            if (resp.isSuccessful()) {
                true
            } else {
                errorCode = resp?.code ?: 0
                errorMessage = resp?.message
                monitor.monitorApiError(errorCode, resp?.message, "sliceUploadMerge")
                false
            }
        }, {
            errorMessage = getErrorMsg(it)
            monitor.monitorException(STAGE_MERGE, it)
        })
        if (isSuccessful) {
            // Merge is the last stage; in this class, this is the only place the upload is
            // reported as complete.
            notifyUploadSuccess(objectId, uploadId)
        } else {
            notifyUploadFailed(STAGE_MERGE, errorCode, errorMessage, objectId, uploadId)
        }
        return isSuccessful
    }

}
