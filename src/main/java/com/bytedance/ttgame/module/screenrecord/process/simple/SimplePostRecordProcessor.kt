/*
 * Post-processes one recorded mp4 on the RxJava IO scheduler and reports the outcome to an
 * Observer as an InnerSampleResult. processSimple cuts the requested ranges with
 * FFmpegWorker.crop. When a usable audio file is configured, it muxes matching audio ranges under
 * each cut, and with needConcat it joins the cuts. lightProcess hands its inputs to a
 * MediaEditorProxy and keeps it so cancelAddSticker can stop it. Both methods record the final
 * path in dataHolder and write output into the shared resultDir, which initDirs sets.
 */
package com.bytedance.ttgame.module.screenrecord.process.simple

import android.content.Context
import com.bytedance.ttgame.module.screenrecord.CutInfo
import com.bytedance.ttgame.module.screenrecord.IProcessTask
import com.bytedance.ttgame.module.screenrecord.IProgressableInner
import com.bytedance.ttgame.module.screenrecord.PostProcessError
import com.bytedance.ttgame.module.screenrecord.PostProcessException
import com.bytedance.ttgame.module.screenrecord.TaskProcessException
import com.bytedance.ttgame.module.screenrecord.WrapperGSDKError
import com.bytedance.ttgame.module.screenrecord.api.Config
import com.bytedance.ttgame.module.screenrecord.api.LightProcessInfo
import com.bytedance.ttgame.module.screenrecord.process.FFmpegWorker
import com.bytedance.ttgame.module.screenrecord.process.IVECompileListener
import com.bytedance.ttgame.module.screenrecord.process.PostRecordProcessor
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.schedulers.Schedulers
import java.io.File

/**
 * Simple processing of one recording with FFmpeg (cut the ranges, put a separate audio file
 * under them, optionally join them) and light processing through the media editor in the worker
 * process.
 */
class SimplePostRecordProcessor(
    private val context: Context,
    private val config: Config,
    private val orgMp4Path: String,
    private val firstTsUs: Long,
    private val lastTsUs: Long,
    private val task: SimpleProcessTask
) {
    /**
     * Per-instance state shared with callers: needEncoderAudio can be set before processSimple,
     * and the other fields can be read after a run.
     */
    class DataHolder {
        /** Whether the cut audio is encoded again (AAC) rather than copied. */
        var needEncoderAudio = true
        var videoCutInfoList: List<CutInfo> = emptyList()
        /**
         * Stays empty after processSimple without concat; otherwise it holds the joined file or
         * the light output.
         */
        var resultPath: String = ""
    }

    val dataHolder = DataHolder()
    private var mediaEditorProxy: MediaEditorProxy? = null

    /**
     * Throws once the task has left PROCESS. Inside fromCallable the exception reaches the
     * observer's onError, so calling this between stages stops the run before the next FFmpeg
     * step.
     */
    private fun checkRunning() {
        if (task.mTaskStatus != IProcessTask.TaskStatus.PROCESS) {
            throw TaskProcessException(task.mTaskHighlightStatus)
        }
    }

    /**
     * Returning Nothing ends the stage at the call site. The reason marks the stage (105 crop, 106
     * mux, 107 concat), and msg is carried both in the exception and in the wrapped error.
     */
    private fun fail(error: PostProcessError, reason: Int, msg: String): Nothing =
        throw PostProcessException(error, reason, msg, WrapperGSDKError(-129999, extraErrorCode = -1004, additionalInfo = msg))

    /**
     * Cuts videoCuts out of the recording (and audioCuts out of the configured audio file, put
     * under each video cut); with needConcat the cuts are joined into one file.
     */
    fun processSimple(
        videoCuts: List<CutInfo>,
        audioCuts: List<CutInfo>,
        needConcat: Boolean,
        observer: Observer<SimpleProcessTask.InnerSampleResult>,
        progress: IProgressableInner
    ) {
        Observable.fromCallable {
            checkRunning()
            dataHolder.videoCutInfoList = videoCuts
            val audioPath = config.audioPath
            // Audio is used only when the path is set, the file exists and there is exactly one
            // audio cut per video cut; otherwise video is cut straight to each final outPath.
            val withAudio = !audioPath.isNullOrEmpty() && File(audioPath).exists() && audioCuts.size == videoCuts.size
            val videoOnly = if (withAudio) videoCuts.map {
                // With audio, video first goes to a temporary sibling file that the mux later
                // turns into outPath, e.g. /x/c1.mp4 becomes /x/c1_v.mp4.
                CutInfo(it.st, it.ed, it.outPath.removeSuffix(".mp4") + "_v.mp4", it.priority, it.uniqueName)
            } else videoCuts
            // Null offsets count as 0. For example, videoOffset 1500 and audioOffset 500 give a
            // shift of 1.0, which moves an audio cut of 2.0 to 5.0 to 3.0 to 6.0.
            val shift = ((config.videoOffset ?: 0L).toLong() - (config.audioOffset ?: 0L).toLong()) / 1000f
            val shiftedAudio = audioCuts.map {
                // Clamping at 0 shortens cuts that would start too early: a shift of -1.0 turns
                // 0.5 to 3.0 into 0 to 2.0.
                CutInfo((it.st + shift).coerceAtLeast(0f), (it.ed + shift).coerceAtLeast(0f), it.outPath, it.priority, it.uniqueName)
            }
            val (code, msg) = PostRecordProcessor.awaitCompile(object : IProgressableInner {
                // The crop fills the first 60% of overall progress, so a crop report of 0.5
                // reaches the caller as 0.3.
                override fun onProgress(p: Float) = progress.onProgress(p * 0.6f)
            }) {
                FFmpegWorker.crop(
                    orgMp4Path, videoOnly, if (withAudio) audioPath else null, if (withAudio) shiftedAudio else null,
                    if (dataHolder.needEncoderAudio) "aac" else "copy", "pcm_s16le", true, it
                )
            }
            if (code != 0) fail(PostProcessError.CLIP_ERROR, 105, msg)
            checkRunning()
            if (withAudio) {
                // Pairs the i-th temporary video with the i-th shifted audio cut into the i-th
                // final outPath; this stage reports no progress.
                val (muxCode, muxMsg) = PostRecordProcessor.awaitCompile(null) {
                    FFmpegWorker.muxList(
                        videoOnly.map { it.outPath }, shiftedAudio.map { it.outPath }, videoCuts.map { it.outPath },
                        if (dataHolder.needEncoderAudio) "aac" else "copy", it
                    )
                }
                // Temporary files are removed before the mux result is checked, so they are gone
                // even when muxing fails.
                videoOnly.forEach { File(it.outPath).delete() }
                shiftedAudio.forEach { File(it.outPath).delete() }
                if (muxCode != 0) fail(PostProcessError.MUX_ERROR, 106, muxMsg)
            }
            progress.onProgress(0.8f)
            var resultPath = ""
            if (needConcat) {
                checkRunning()
                // Putting the task id and the current time in the name keeps repeated runs of one
                // task from overwriting each other.
                val out = File(resultDir, "s_concat_${task.mTaskId}_${System.currentTimeMillis()}.mp4").absolutePath
                val (concatCode, concatMsg) = PostRecordProcessor.awaitCompile(null) { FFmpegWorker.concat(context, videoCuts, out, it) }
                if (concatCode != 0) fail(PostProcessError.VIDEO_MERGE_ERROR, 107, concatMsg)
                // Cut files are deleted only after a successful concat, so a VIDEO_MERGE_ERROR
                // leaves them in place.
                videoCuts.forEach { File(it.outPath).delete() }
                resultPath = out
            }
            dataHolder.resultPath = resultPath
            progress.onProgress(1f)
            // With concat, the list is empty and the path is the joined file. Without concat, the
            // list holds each cut's outPath and the path is empty.
            SimpleProcessTask.InnerSampleResult(
                WrapperGSDKError.toSuccess(),
                if (needConcat) mutableListOf() else videoCuts.map { it.outPath }.toMutableList(),
                resultPath
            )
        }.subscribeOn(Schedulers.io()).subscribe(observer)
    }

    /** Joins the light process's inputs on the media editor (worker process) into one mp4. */
    fun lightProcess(
        info: LightProcessInfo,
        observer: Observer<SimpleProcessTask.InnerSampleResult>,
        progress: IProgressableInner
    ) {
        // Each call replaces the stored proxy, so cancelAddSticker reaches only the latest one.
        val proxy = MediaEditorProxy(context)
        mediaEditorProxy = proxy
        proxy.callback = progress
        val out = File(resultDir, "light_${task.mTaskId}_${System.currentTimeMillis()}.mp4").absolutePath
        proxy.lightProcess(true, task, info.videoInfoList, info.bgmInfoList, info.stickerInfoList, info.outputInfo, out)
            .map {
                dataHolder.resultPath = it
                SimpleProcessTask.InnerSampleResult(WrapperGSDKError.toSuccess(), mutableListOf(it), it)
            }
            .subscribeOn(Schedulers.io())
            .subscribe(observer)
    }

    /** Stops a running light process (sticker/BGM) in the worker process. */
    fun cancelAddSticker() {
        mediaEditorProxy?.cancelMediaEditor(task.mTaskId)
    }

    companion object {
        /**
         * Shared by all instances; initDirs sets rootDir to root/simple and resultDir to
         * root/simple/result.
         */
        var rootDir: File? = null
        var resultDir: File? = null

        fun initDirs(context: Context, root: File) {
            rootDir = File(root, "simple")
            resultDir = File(rootDir, "result")
            createResultDir(context)
        }

        fun createResultDir(context: Context) {
            resultDir?.mkdirs()
        }

        fun clearResultDir(context: Context?) {
            // Deletes everything inside resultDir but keeps the directory itself. It does nothing
            // when resultDir is unset or cannot be listed.
            resultDir?.listFiles()?.forEach { it.deleteRecursively() }
        }
    }
}
