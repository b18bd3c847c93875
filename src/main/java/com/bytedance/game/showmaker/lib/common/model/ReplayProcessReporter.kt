/*
 * Sends monitoring events for each stage of a replay-making task: check, collection and picture
 * checks, mix, cut, concat, upload, process, total and cover. Most stages have a start/end pair.
 * The start method stores the current wall-clock time in that stage's own field and sends a
 * status-0 event. The end method subtracts that time to get elapsed milliseconds and sends a
 * status-2 event carrying the error's codes. Every stage event is assembled from three maps
 * (categories, metrics, extras) and sent under one shared event name; templateId and editMode are
 * read each time an event is built, so they should be set before the first start call. reportRate
 * and the companion's methods send separate, self-contained events.
 */
package com.bytedance.game.showmaker.lib.common.model

import com.bytedance.game.showmaker.api.core.model.MakerError
import com.bytedance.game.showmaker.lib.common.monitor.MonitorEventFactory

/**
 * 回放流程打点上报
 */
class ReplayProcessReporter(private val task: MakerTask) {
    /**
     * Each stage has its own start field, so stages can overlap; total, for example, can span the
     * others. A field stays 0 until its start method runs, so calling an end method first yields
     * elapsed equal to the current epoch milliseconds.
     */
    private var checkStartTime: Long = 0
    private var checkCollectionStartTime: Long = 0
    private var checkPictureStartTime: Long = 0
    private var mixStartTime: Long = 0
    private var cutStartTime: Long = 0
    private var concatStartTime: Long = 0
    private var uploadStartTime: Long = 0
    /**
     * startProcess and endProcess share this one field whatever name they are given, so two
     * differently named processes must not be timed at the same time.
     */
    private var processStartTime: Long = 0
    private var totalStartTime: Long = 0
    private var coverStartTime: Long = 0
    /**
     * Public and mutable, and read at build time rather than at construction, so a change only
     * affects events sent afterwards.
     */
    var templateId = ""
    var editMode = EditMode.REMOTE_EDIT

    /**
     * Sent as its ordinal (REMOTE_EDIT 0, LIGHT_EDIT 1, FALLBACK_REMOTE_EDIT 2), so reordering the
     * constants changes the reported values.
     */
    enum class EditMode {
        REMOTE_EDIT, LIGHT_EDIT,
        FALLBACK_REMOTE_EDIT
    }

    /**
     * Builds the categories map that identifies the stage and the task. result_code and extra_code
     * appear only when an error is passed, which every end method does and no start method does.
     */
    private fun buildEventParams(
            eventName: String,
            status: Int,
            makerError: MakerError? = null): HashMap<String, Any> {
        return hashMapOf<String, Any>().apply {
            put("event_name", eventName)
            put("status", status)//0 start; 2 end
            put("template_id", templateId)
            put("task_edit_status", editMode.ordinal)
            put("process_type", task.taskType)
            makerError?.let {
                put("result_code", it.code)
                put("extra_code", it.extraErrorCode)
            }
        }
    }

    /**
     * Builds the metrics map from two task counters; duration is added only when given, so start
     * events carry no duration key.
     */
    private fun buildPerformanceParams(duration: Long? = null): HashMap<String, Any> {
        return hashMapOf<String, Any>().apply {
            put("pause_times", task.totalCount)
            put("retry_times", task.finishedCount)
            duration?.let { put("duration", it) }
        }
    }

    /**
     * Builds the extras map; a null extraInfo is replaced so the extra_info key is always present.
     * The other two values come from the task's paths.
     */
    private fun buildExtraParams(extraInfo: String? = null): HashMap<String, Any> {
        return hashMapOf<String, Any>().apply {
            put("extra_info", extraInfo ?: "")
            put("round_id", task.outputPath)
            put("replay_trace_id", task.tempDir)
        }
    }

    /**
     * All stage events go out under this single event name, so monitoring tells stages apart only
     * by the event_name category.
     */
    private fun report(categories: HashMap<String, Any>,
                       metrics: HashMap<String, Any>,
                       attributes: HashMap<String, Any>) {
        MonitorEventFactory.createStatisticsEvent("gsdk_replay_process_info").addCategories(categories).addMetrics(metrics).addExtras(
                attributes).report()
    }

    /**
     * Sends its own event with freshly built categories and metrics; only the extras come from
     * buildExtraParams, which leaves extra_info empty here.
     */
    fun reportRate(isVersion3: Boolean,
                   duration: Long,
                   totalSize: Long,
                   totalImageCount: Int,
                   successImageCount: Int,
                   tosKeyList: List<String>) {
        val categories = hashMapOf<String, Any>().apply {
            put("version", if (isVersion3) 3 else 2)
            put("limit_speed", 0)
            put("speed", 0)
            // Records 1 only when the two counts match exactly.
            put("total_image_success",
                if (totalImageCount == successImageCount) 1 else 0) //所有图片成功与否
        }

        val metrics = hashMapOf<String, Any>().apply {
            put("duration", duration)
            put("total_size", totalSize)
            put("total_image_count", totalImageCount) //总图片数
            put("success_image_count", successImageCount) //成功的总图片数
            // With size in bytes and duration in ms this yields KB/s; for example, 2,048,000 bytes
            // over 1000 ms gives 2,048,000 × 1000 / 1024 / 1000 = 2000. The guard reports 0 when
            // duration is zero instead of dividing by it.
            put("avg_speed",
                if (duration != 0L) (totalSize.toFloat() * 1000 / 1024) / duration.toFloat()
                else 0f)
        }

        val attributes = buildExtraParams().apply {
            put("tok_key_list", tosKeyList)
        }

        MonitorEventFactory.createStatisticsEvent("gsdk_replay_rate").addCategories(categories).addMetrics(metrics).addExtras(
                attributes).report()
    }

    fun startCheck() {
        checkStartTime = System.currentTimeMillis()
        report(buildEventParams("check", 0), buildPerformanceParams(), buildExtraParams())
    }

    /**
     * The success flag becomes result 1 or 0 independently of the error, whose codes are reported
     * as well and whose toString goes into extra_info.
     */
    fun endCheck(success: Boolean, error: MakerError) {
        val elapsed = System.currentTimeMillis() - checkStartTime
        val eventParams = buildEventParams("check", 2, error).apply {
            put("result", if (success) 1 else 0)
        }
        report(eventParams, buildPerformanceParams(elapsed), buildExtraParams(error.toString()))
    }

    fun startCheckCollection() {
        checkCollectionStartTime = System.currentTimeMillis()
        report(buildEventParams("check_collection", 0), buildPerformanceParams(), buildExtraParams())
    }

    fun endCheckCollection(success: Boolean, error: MakerError) {
        val elapsed = System.currentTimeMillis() - checkCollectionStartTime
        val eventParams = buildEventParams("check_collection", 2, error).apply {
            put("result", if (success) 1 else 0)
        }
        report(eventParams, buildPerformanceParams(elapsed), buildExtraParams(error.toString()))
    }

    fun startCheckPicture() {
        checkPictureStartTime = System.currentTimeMillis()
        report(buildEventParams("check_picture", 0), buildPerformanceParams(), buildExtraParams())
    }

    fun endCheckPicture(success: Boolean, error: MakerError) {
        val elapsed = System.currentTimeMillis() - checkPictureStartTime
        val eventParams = buildEventParams("check_picture", 2, error).apply {
            put("result", if (success) 1 else 0)
        }
        report(eventParams, buildPerformanceParams(elapsed), buildExtraParams(error.toString()))
    }

    fun startMix() {
        mixStartTime = System.currentTimeMillis()
        report(buildEventParams("mix", 0), buildPerformanceParams(), buildExtraParams())
    }

    /**
     * Unlike the check stages, mix, cut and concat send no result flag, so their outcome shows
     * only through result_code and extra_code.
     */
    fun endMix(error: MakerError) {
        val elapsed = System.currentTimeMillis() - mixStartTime
        report(buildEventParams("mix", 2, error),
            buildPerformanceParams(elapsed),
            buildExtraParams(error.toString()))
    }

    fun startCut() {
        cutStartTime = System.currentTimeMillis()
        report(buildEventParams("cut", 0), buildPerformanceParams(), buildExtraParams())
    }

    fun endCut(error: MakerError) {
        val elapsed = System.currentTimeMillis() - cutStartTime
        report(buildEventParams("cut", 2, error),
            buildPerformanceParams(elapsed),
            buildExtraParams(error.toString()))
    }

    fun startConcat() {
        concatStartTime = System.currentTimeMillis()
        report(buildEventParams("concat", 0), buildPerformanceParams(), buildExtraParams())
    }

    fun endConcat(error: MakerError) {
        val elapsed = System.currentTimeMillis() - concatStartTime
        report(buildEventParams("concat", 2, error),
            buildPerformanceParams(elapsed),
            buildExtraParams(error.toString()))
    }

    fun startUpload() {
        uploadStartTime = System.currentTimeMillis()
        report(buildEventParams("upload", 0), buildPerformanceParams(), buildExtraParams())
    }

    /**
     * Adds upload settings to the categories and size, slice count and speed limit to the metrics;
     * elapsed is measured from startUpload.
     */
    fun endUpload(totalSize: Long,
                  uploadVersion: Int,
                  uploadSliceNum: Int,
                  limitSpeed: Long,
                  socketNum: Int,
                  concurrentNum: Int,
                  error: MakerError) {
        val elapsed = System.currentTimeMillis() - uploadStartTime
        val eventParams = buildEventParams("upload", 2, error).apply {
            put("version", uploadVersion)
            put("socketNum", socketNum)
            put("concurrent_num", concurrentNum)
        }
        val performanceParams = buildPerformanceParams(elapsed).apply {
            put("total_size", totalSize) //上传总长度
            put("slice_num", uploadSliceNum)
            put("limit_speed", limitSpeed)
        }
        report(eventParams, performanceParams, buildExtraParams(error.toString()))
    }

    /**
     * A lighter upload end that also times from startUpload; it reports version as 1 or 0 and only
     * the total size.
     */
    fun endUploadSimple(totalSize: Long, isV1: Boolean, error: MakerError) {
        val elapsed = System.currentTimeMillis() - uploadStartTime
        val eventParams = buildEventParams("upload", 2, error).apply {
            put("version", if (isV1) 1 else 0)
        }
        val performanceParams = buildPerformanceParams(elapsed).apply {
            put("total_size", totalSize) //上传总长度
        }
        report(eventParams, performanceParams, buildExtraParams(error.toString()))
    }

    /**
     * The name only changes the event_name value; timing always uses processStartTime.
     */
    fun startProcess(name: String = "process") {
        processStartTime = System.currentTimeMillis()
        report(buildEventParams(name, 0), buildPerformanceParams(), buildExtraParams())
    }

    fun endProcess(name: String = "process", error: MakerError) {
        val elapsed = System.currentTimeMillis() - processStartTime
        report(buildEventParams(name, 2, error),
            buildPerformanceParams(elapsed),
            buildExtraParams(error.toString()))
    }

    fun startTotal() {
        totalStartTime = System.currentTimeMillis()
        report(buildEventParams("total", 0), buildPerformanceParams(), buildExtraParams())
    }

    /**
     * The result metrics are added only for a non-null, non-zero output duration, which avoids a
     * divide by zero. For example, elapsed 30000 ms for a 15000 ms output gives cost_per_result
     * 30000 × 1000 / 15000 = 2000.
     */
    fun endTotal(error: MakerError, outputVideoDuration: Long? = null) {
        val elapsed = System.currentTimeMillis() - totalStartTime
        val performanceParams = buildPerformanceParams(elapsed).apply {
            if (outputVideoDuration != null && outputVideoDuration != 0L) {
                put("result_duration", outputVideoDuration)
                put("cost_per_result", elapsed.toFloat() * 1000 / outputVideoDuration)
            }
        }
        report(buildEventParams("total", 2, error), performanceParams, buildExtraParams(
            error.toString()))
    }

    /**
     * Records no start time, unlike the other start events; the matching endCover takes its
     * duration as diffTime from the caller.
     */
    fun reportCover(extraInfo: String = "") {
        report(buildEventParams("cover", 0),
            buildPerformanceParams(),
            buildExtraParams(extraInfo))
    }

    fun endCover(diffTime: Long,
                 downloadCount: Int,
                 downloadSize: Long,
                 downloadDuration: Long,
                 error: MakerError) {
        val eventParams = buildEventParams("cover", 2, error)

        // diffTime is reported as the duration metric, alongside the download figures.
        val performanceParams = buildPerformanceParams(diffTime).apply {
            put("download_count", downloadCount)
            put("download_size", downloadSize)
            put("download_duration", downloadDuration)
        }
        report(eventParams, performanceParams, buildExtraParams(error.toString()))

    }

    /**
     * Uses MonitorEventFactory's track builder instead of statistics events, and needs no
     * instance, so these events carry neither templateId, editMode nor any task fields.
     */
    companion object VideoEventReporter {
        fun reportVideoDownloadStart(aliasId: String) {
            MonitorEventFactory.track("hl_video_download_start")
                .add("alias_id", aliasId)
                .send()
        }

        fun reportVideoDownloadResult(aliasId: String, result: String, duration: Long, errorCode: String) {
            MonitorEventFactory.track("hl_video_download_result")
                .add("alias_id", aliasId)
                .add("result", result)
                .add("duration", duration)
                .add("error_code", errorCode)
                .send()
        }

        fun reportTemplateResult(result: String, type: String, traceId: String) {
            MonitorEventFactory.track("hl_template_result")
                .add("trace_id", traceId)
                .add("result", result)
                .add("type", type)
                .send()
        }

        fun reportCollectionResult(result: String, type: String, traceId: String) {
            MonitorEventFactory.track("hl_collection_result")
                .add("trace_id", traceId)
                .add("result", result)
                .add("type", type)
                .send()
        }
    }
}
