/*
 * Builds ffmpeg command lines that mux a video stream with a separate audio file, cut segments out
 * of a video or audio file, and join cut segments, then runs them through FFmpegCmd. Results go to
 * an IVECompileListener as 0 for success or a nonzero code with a message. executeCmd turns
 * FFmpegCmd's listener into that callback. Multi-step jobs such as muxListInner, accurateCrop and
 * crop's video-then-audio passes start each next command only from the previous command's success
 * callback, so steps run in order and the first failure ends the chain. getVideoInfo reads
 * duration and size, falling back to FFmpegCmd.parseMediaInfo for mkv files.
 */
package com.bytedance.ttgame.module.screenrecord.process

import android.content.Context
import android.media.MediaMetadataRetriever
import android.util.Log

import com.bytedance.game.gffmpeg.CmdList
import com.bytedance.game.gffmpeg.FFmpegCmd
import com.bytedance.ttgame.module.screenrecord.CutInfo
import com.bytedance.ttgame.module.screenrecord.Util
import com.bytedance.ttgame.module.screenrecord.VEVideoInfo
import com.bytedance.ttgame.module.screenrecord.lib.common.ReplayManager

import timber.log.Timber

object FFmpegWorker {

    /**
     * Turns FFmpegCmd's three-way listener into IVECompileListener calls. Success becomes
     * onCompileFinished(0, "success"), and a failure keeps ffmpeg's return code with the command
     * text and error message in the text. The final log level is verbose while ReplayManager.debug
     * is set and info otherwise.
     */
    private fun executeCmd(
        cmd: CmdList, callback: IVECompileListener, sourceVideoPath: String? = null,
        callbackLogLevel: Int = Log.INFO,
        logLevel: Int = Log.VERBOSE
    ) {
        FFmpegCmd.execCmd(
            sourceVideoPath,
            cmd,
            object : FFmpegCmd.OnCmdExecListener {
                override fun onSuccess() {
                    callback.onCompileFinished(0, "success")
                }

                override fun onFailure(ret: Int, errorMsg: String?) {
                    callback.onCompileFinished(ret, "execute: $cmd , Failed: $errorMsg")
                }

                override fun onProgress(progress: Float) {
                    callback.onProgress(progress)
                }
            },
            callbackLogLevel,
            if (ReplayManager.debug) Log.VERBOSE else Log.INFO
        )
    }

    /**
     * Each -ss comes before its -i, so it seeks that input only. The video stream from input 0 is
     * copied untouched, and only the audio from input 1 is encoded with audioEncoder. -y
     * overwrites an existing output.
     */
    private fun createMuxCmdList(
        orgVideoFile: String,
        wavFile: String,
        outputFile: String,
        audioSs: String = "0",
        videoSs: String = "0",
        audioEncoder: String
    ): CmdList {
        // Example: with video a.mp4, wav b.wav, output c.mp4, both offsets at their default and
        // encoder aac, the list is: ffmpeg -ss 0 -i a.mp4 -ss 0 -i b.wav -map 0:v -map 1:a -c:v
        // copy -c:a aac -y c.mp4.
        val muxCmdList = CmdList()
        muxCmdList.append("ffmpeg").append("-ss").append(videoSs)
            .append("-i").append(orgVideoFile)
            .append("-ss").append(audioSs).append("-i").append(wavFile)
            .append("-map").append("0:v")
            .append("-map").append("1:a")
            .append("-c:v").append("copy")
            .append("-c:a").append(audioEncoder)
            .append("-y").append(outputFile)
        return muxCmdList
    }

    fun mux(
        audioSs: String?,
        videoSs: String?,
        inVideoPath: String?,
        inAudioPath: String?,
        outPath: String?,
        audioEncoder: String?,
        callback: IVECompileListener
    ) {
        // Any null or empty argument is reported as -1 before any file is written.
        if (audioSs.isNullOrEmpty() ||
            videoSs.isNullOrEmpty() ||
            inVideoPath.isNullOrEmpty() ||
            inAudioPath.isNullOrEmpty() ||
            outPath.isNullOrEmpty() ||
            audioEncoder.isNullOrEmpty()
        ) {
            callback.onCompileFinished(-1, "mux error: invalid argument")
            return
        }
        // The offsets reach ffmpeg's -ss options as given, so the caller picks their time format.
        // The caller's callback is passed straight through, so it sees this command's progress and
        // result directly.
        val muxCmdList =
            createMuxCmdList(inVideoPath, inAudioPath, outPath, audioSs, videoSs, audioEncoder)
        Timber.tag("screenrecord-debug").d("mux: $muxCmdList")
        executeCmd(muxCmdList, callback)
    }

    fun muxList(
        videoPathList: List<String>,
        audioPathList: List<String>,
        outPathList: List<String>,
        audioEncoder: String?,
        callback: IVECompileListener
    ) {
        // Entry i of the video list is muxed with entry i of the audio list into entry i of the
        // output list, so all three lists must be the same length. Empty lists pass this check and
        // finish with 0 without running ffmpeg.
        if (videoPathList.size != outPathList.size || audioPathList.size != outPathList.size
        ) {
            callback.onCompileFinished(-1, "muxList error: audioPathList.size = ${audioPathList.size}, videoPathList.size=${videoPathList.size}, outPathList.size=${outPathList.size}")
            return
        }
        muxListInner(
            videoPathList,
            audioPathList,
            outPathList,
            audioEncoder,
            callback,
            0
        )
    }

    /**
     * Runs the pair at index and starts index + 1 only from that command's success callback, so at
     * most one mux is in flight. The caller's callback receives a single final result: 0 after the
     * last pair, or the first failure.
     */
    private fun muxListInner(
        videoPathList: List<String>,
        audioPathList: List<String>,
        outPathList: List<String>,
        audioEncoder: String?,
        callback: IVECompileListener,
        index: Int
    ) {
        // Reached after the last pair succeeds, or at once for empty lists.
        if (index == videoPathList.size) {
            callback.onCompileFinished(0, "success")
            return
        }
        val videoFile = videoPathList[index]
        val audioFile = audioPathList[index]
        val outFile = outPathList[index]
        // Both seek offsets keep their default "0". A null audioEncoder throws here on the first
        // pair, but not when the lists are empty.
        val muxCmdList =
            createMuxCmdList(
                videoFile,
                audioFile,
                outFile,
                audioEncoder = audioEncoder!!
            )
        Timber.tag("screenrecord-debug").d("muxList: $muxCmdList")
        // Progress values are forwarded unchanged for each pair, with no scaling over the whole
        // list.
        executeCmd(muxCmdList,
            object : IVECompileListener {
                override fun onCompileFinished(error: Int, msg: String) {
                    if (error == 0) {
                        muxListInner(
                            videoPathList,
                            audioPathList,
                            outPathList,
                            audioEncoder,
                            callback,
                            index + 1
                        )
                    } else {
                        // Later pairs are not started. Outputs already written by earlier pairs
                        // are not removed here.
                        callback.onCompileFinished(error, msg)
                    }
                }

                override fun onCancelVE() {
                    callback.onCancelVE()
                }

                override fun onProgress(progress: Float) {
                    callback.onProgress(progress)
                }
            })

    }

    /**
     * 裁剪音频/视频
     *
     * @param inVideoPath    输入的视频路径
     * @param videoInfoList  裁剪的视频信息
     * @param isAccurateCut  是否需要精准裁剪
     * @param callback       裁剪完成，或出错时的回调
     */
    fun crop(
        inVideoPath: String?,
        videoInfoList: List<CutInfo>,
        inAudioPath: String?,
        audioInfoList: List<CutInfo>?,
        audioEncoder: String?,
        audioListEncoder: String?,
        isAccurateCut: Boolean,
        callback: IVECompileListener
    ) {
        Timber.tag("screenrecord-debug")
            .d("crop() called with: inVideoPath = $inVideoPath, videoInfoList = $videoInfoList, inAudioPath = $inAudioPath, audioInfoList = $audioInfoList, audioEncoder = $audioEncoder, isAccurateCut = $isAccurateCut, callback = $callback")
        // Like mux, bad input is reported to the callback as -1.
        if (inVideoPath.isNullOrEmpty() ||
            videoInfoList.isEmpty()
        ) {
            callback.onCompileFinished(-1, "crop error: invalid argument")
            return
        }
        // Each segment's start is st and its duration is ed - st, both passed through
        // Util.formatFloatTime. For example, st 2.5 and ed 7.0 give a start of 2.5 and a duration
        // of 4.5 before formatting.
        val videoListSize = videoInfoList.size
        val outVideoPaths: MutableList<String> = ArrayList(videoListSize)
        val videoStTimes: MutableList<String> = ArrayList(videoListSize)
        val videoDurations: MutableList<String> = ArrayList(videoListSize)
        for (videoInfo in videoInfoList) {
            outVideoPaths.add(videoInfo.outPath)
            videoStTimes.add(Util.formatFloatTime(videoInfo.st))
            videoDurations.add(Util.formatFloatTime(videoInfo.ed - videoInfo.st))
        }
        // Audio is cut only when both a path and a non-empty list are given.
        val clipAudio =
            (!inAudioPath.isNullOrEmpty()
                    && !audioInfoList.isNullOrEmpty())
        // These lists are filled whenever audioInfoList is non-null, even when clipAudio is false,
        // but they are read only when clipAudio is true. videoListSize is only an initial
        // capacity, so the audio list may have a different length.
        val outputAudioPaths: MutableList<String> = ArrayList(videoListSize)
        val audioStTimes: MutableList<String> = ArrayList(videoListSize)
        val audioDurations: MutableList<String> = ArrayList(videoListSize)
        audioInfoList?.forEach {
            outputAudioPaths.add(it.outPath)
            audioStTimes.add(Util.formatFloatTime(it.st))
            audioDurations.add(Util.formatFloatTime(it.ed - it.st))
        }
        // Non-accurate mode cuts all segments of a file in one ffmpeg run. Accurate mode runs one
        // ffmpeg command per segment with -accurate_seek.
        if (!isAccurateCut) {
            // 先一次性裁剪所有视频片段，成功后再裁剪音频片段
            batchCrop(
                inVideoPath,
                true,
                outVideoPaths,
                videoStTimes,
                videoDurations,
                object : IVECompileListener {
                    override fun onCompileFinished(error: Int, msg: String) {
                        // When the video pass fails, or no audio is to be cut, the video pass
                        // result goes straight to the caller.
                        if (error == 0 && clipAudio) {
                            // clipAudio already required inAudioPath to be non-empty, so the
                            // empty-string fallback only satisfies the type.
                            batchCrop(
                                inAudioPath ?: "",
                                false,
                                outputAudioPaths,
                                audioStTimes,
                                audioDurations,
                                callback,
                                audioListEncoder ?: "copy"
                            )

                        } else {
                            callback.onCompileFinished(error, msg)
                        }
                    }

                    override fun onCancelVE() {
                        callback.onCancelVE()
                    }

                    override fun onProgress(progress: Float) {
                        callback.onProgress(progress)
                    }

                },
                audioEncoder ?: "copy"
            )
        } else {
            // The video pass encodes audio with audioEncoder, while the separate audio pass uses
            // audioListEncoder. Both default to stream copy.
            accurateCrop(
                inVideoPath,
                true,
                outVideoPaths,
                videoStTimes,
                videoDurations,
                0,
                object : IVECompileListener {
                    override fun onCompileFinished(error: Int, msg: String) {
                        // The same chaining as the batch branch. The audio pass starts only after
                        // every video segment has succeeded.
                        if (error == 0 && clipAudio) {
                            accurateCrop(
                                inAudioPath ?: "",
                                false,
                                outputAudioPaths,
                                audioStTimes,
                                audioDurations,
                                0,
                                callback,
                                audioListEncoder ?: "copy"
                            )
                        } else {
                            callback.onCompileFinished(error, msg)
                        }
                    }

                    override fun onCancelVE() {
                        callback.onCancelVE()
                    }

                    override fun onProgress(progress: Float) {
                        callback.onProgress(progress)
                    }

                },
                audioEncoder ?: "copy"
            )

        }
    }

    /**
     * For each segment, -ss comes before -i, so it seeks the input, and -t limits the output to
     * that segment's duration. Example for a video segment from in.mkv to out.mp4 with start S,
     * duration D and encoder E: ffmpeg -y -ss S -accurate_seek -i in.mkv -t D -map 0:v -vcodec
     * copy -acodec E out.mp4.
     */
    private fun accurateCrop(
        inVideoPath: String,
        isVideo: Boolean,
        outPaths: MutableList<String>,
        startTimes: List<String>,
        durations: List<String>,
        index: Int,
        callback: IVECompileListener,
        audioEncoder: String? = "copy",
    ) {
        // Reached after the last segment succeeds, or at once when outPaths is empty. startTimes
        // and durations must be at least as long as outPaths.
        if (index == outPaths.size) {
            callback.onCompileFinished(0, "success")
            return
        }
        var avCmdList = CmdList()
        avCmdList.append("ffmpeg")
            .append("-y")
            .append("-ss").append(startTimes[index])
            .append("-accurate_seek")
            .append("-i").append(inVideoPath)
            .append("-t").append(durations[index])
        if (isVideo) {
            // The check ignores case and looks only at the final three characters. When it holds,
            // -map 0:v selects only the input's video streams for this output.
            if (inVideoPath.endsWith("mkv", true) && !outPaths[index].endsWith("mkv", true)) {
                avCmdList
                    .append("-map").append("0:v")
            }
            avCmdList.append("-vcodec").append("copy")
        }
        avCmdList
            .append("-acodec").append(audioEncoder ?: "copy")
            .append(outPaths[index])


        Timber.tag("screenrecord-debug").d("accurateCrop isVideo :$isVideo, cmd: $avCmdList")
        executeCmd(
            avCmdList,
            object : IVECompileListener {
                override fun onCompileFinished(error: Int, msg: String) {
                    if (error == 0) {
                        //裁剪视频裁剪下一步
                        accurateCrop(
                            inVideoPath,
                            isVideo,
                            outPaths,
                            startTimes,
                            durations,
                            index + 1,
                            callback,
                            audioEncoder,
                        )

                    } else {
                        // msg already holds the command text from executeCmd, so the command
                        // appears twice in the message the caller sees.
                        callback.onCompileFinished(error, "execute: $avCmdList, Failed: $msg")
                    }
                }

                override fun onCancelVE() {
                    callback.onCancelVE()
                }

                // Progress from each segment is dropped, so during accurate cropping the caller
                // only hears onCompileFinished or onCancelVE.
                override fun onProgress(progress: Float) {
                }

            })
    }

    /**
     * Uses one input and one output per segment. The -ss, -t and codec options placed before each
     * output path apply only to that output. Example with two video segments: ffmpeg -y -i in.mp4
     * -ss S0 -t D0 -acodec E -vcodec copy o0.mp4 -ss S1 -t D1 -acodec E -vcodec copy o1.mp4.
     */
    private fun batchCrop(
        inVideoPath: String,
        isVideo: Boolean,
        outPaths: MutableList<String>,
        startTimes: List<String>,
        durations: List<String>,
        callback: IVECompileListener,
        audioEncoder: String?,
    ) {
        val avCmdList = CmdList()
        avCmdList.append("ffmpeg")
        avCmdList.append("-y")
        avCmdList.append("-i").append(inVideoPath)
        // The loop is driven by startTimes, so durations and outPaths must be at least that long.
        for (index in 0 until startTimes.size) {
            avCmdList.append("-ss").append(startTimes[index])
                .append("-t").append(durations[index])
            avCmdList
                .append("-acodec")
                .append(audioEncoder ?: "copy")
            if (isVideo) {
                if (inVideoPath.endsWith("mkv", true) && !outPaths[index].endsWith("mkv", true)) {
                    avCmdList
                        .append("-map").append("0:v")
                }
                avCmdList
                    .append("-vcodec").append("copy")
            }
            avCmdList
                .append(outPaths[index])
        }

        Timber.tag("screenrecord-debug").d("batchCrop isVideo :$isVideo, cmd: $avCmdList")
        // The whole batch is a single command, so the caller gets one result for all segments and
        // sees FFmpegCmd's progress directly.
        executeCmd(
            avCmdList,
            callback
        )
    }

    /**
     * 裁剪后合成视频
     *
     * @param context      Context参数
     * @param cropInfos    裁剪时输出的目录信息
     * @param concatPath   合成输入的视频路径
     * @param callback     完成或出错时的回调
     */
    fun concat(
        context: Context,
        cropInfos: List<CutInfo>,
        concatPath: String,
        callback: IVECompileListener
    ) {
        // Inputs are handed to FFmpegCmd.concat in the order of cropInfos, which is the order the
        // crop outputs are joined in.
        val cropVideoPaths: MutableList<String> = ArrayList()
        for (cropInfo in cropInfos) {
            cropVideoPaths.add(cropInfo.outPath)
        }
        FFmpegCmd.concat(
            context, cropVideoPaths, concatPath, object : FFmpegCmd.OnCmdExecListener {
                override fun onSuccess() {
                    callback.onCompileFinished(0, "execute success")
                }

                override fun onFailure(ret: Int, errorMsg: String?) {
                    // A null error text is replaced with "execute failed". Note that success here
                    // reports "execute success", not the "success" that executeCmd uses.
                    callback.onCompileFinished(ret, errorMsg ?: "execute failed")
                }

                override fun onProgress(progress: Float) {
                    callback.onProgress(progress)
                }
            },
            Log.INFO,
            Log.VERBOSE
        )
    }

    /**
     * Returns duration, width and height, or null when nothing could be read. A missing duration
     * makes the !! throw, which the catch turns into a null result. A missing width or height
     * becomes 0. Errors thrown by release are ignored.
     */
    fun getVideoInfo(videoPath: String): VEVideoInfo? {
        var veVideoInfo: VEVideoInfo? = null
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(videoPath)
            val duration =
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)!!.toInt()
            val width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
                ?.toInt() ?: 0
            val height =
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
                    ?.toInt() ?: 0
            veVideoInfo = VEVideoInfo(duration, width, height)
        } catch (e: Throwable) {
            Timber.tag("screenrecord-debug").d("LightVideoEditorWorker getVideoInfo error")
            Timber.tag("screenrecord-debug").e(e)
        } finally {
            runCatching { retriever.release() }
        }
        // The fallback applies only to mkv paths, matched case-insensitively, and only when the
        // retriever gave nothing or a zero duration. If parseMediaInfo returns null, the
        // retriever's result, which may be null or have zero duration, is returned as is.
        if ((veVideoInfo == null || veVideoInfo.duration == 0) && videoPath.endsWith("mkv", true)) {
            val mediaInfo = FFmpegCmd.parseMediaInfo(videoPath, 1)
            mediaInfo?.apply {
                val rotation = rotate % 360
                var w = width
                var h = height
                // Swaps the reported size for quarter turns. For example, width 1920, height 1080
                // and rotate 450 give rotation 90, so the result is 1080 by 1920.
                if (rotation == 90 || rotation == 270) {
                    w = height
                    h = width
                }
                // durationUs is divided by 1000 and truncated to Int.
                return VEVideoInfo(
                    (durationUs / 1000).toInt(),
                    w,
                    h,
                )
            }
        }
        return veVideoInfo
    }

}
