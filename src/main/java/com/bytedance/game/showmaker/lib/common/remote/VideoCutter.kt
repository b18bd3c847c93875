/*
 * Cuts, muxes, concatenates and mixes media by building ffmpeg argument lists as CmdList and
 * running them through FFmpegCmd, reporting back through ResultCallback with code 0 for success.
 * Multi-step jobs are chained inside callbacks: muxSegment and cutSegment run one command per
 * index and start the next only after a success, stopping at the first failure. crop cuts the
 * video first and starts the audio cut only once the video has succeeded. The object holds no
 * fields, so each call carries all its state in its arguments and callback closures.
 */
package com.bytedance.game.showmaker.lib.common.remote

import android.content.Context
import com.bytedance.game.gffmpeg.CmdList
import com.bytedance.game.gffmpeg.FFmpegCmd
import com.bytedance.game.showmaker.lib.common.helper.MakerGlobals
import com.bytedance.game.showmaker.lib.common.helper.ShowMakerLog
import com.bytedance.game.showmaker.lib.common.model.CutInfo
import java.util.Locale

/**
 * Description: This is for cutting video.
 */
object VideoCutter {

    /**
     * Every CmdList built here runs through this method, which turns the FFmpegCmd listener into a
     * ResultCallback. Success reports 0 with the command text, and failure passes ffmpeg's own ret
     * through. The two trailing integers are the same positional pair that mixAudio names
     * videoThreads and frameThreads.
     */
    private fun executeCmd(cmd: CmdList, callback: ResultCallback) {
        // Uses 2 in debug mode and 4 otherwise; concatVideos, mixAudioWithVideo and mixAudio
        // repeat the same choice.
        val frameThreadCount = if (MakerGlobals.debugMode) {
            2
        } else {
            4
        }
        FFmpegCmd.execCmd(null, cmd, object : FFmpegCmd.OnCmdExecListener {
            override fun onSuccess() {
                // Chained callers treat only code 0 as permission to run the next step.
                callback.onResult(0,"onSuccess cmd: $cmd")
            }

            override fun onFailure(ret: Int, errorMsg: String) {
                callback.onResult(ret,"onFailure ret: " + ret + ", " + "Failed: $errorMsg, cmd: $cmd")
            }

            override fun onProgress(progress: Float) {
                callback.onProgress(progress)
            }

        }, 4, frameThreadCount)
    }

    /**
     * Leaves the command layout to FFmpegCmd.concat instead of building a CmdList, so only the
     * listener-to-callback mapping lives here.
     */
    fun concatVideos(context: Context, videoPathList: List<String>, concatPath: String, callback: ResultCallback) {
        val frameThreadCount =
            if (MakerGlobals.debugMode) {
                2
            } else {
                4
            }

        FFmpegCmd.concat(context, videoPathList, concatPath, object : FFmpegCmd.OnCmdExecListener {
            override fun onSuccess() {
                callback.onResult(0, "execute success")
            }

            override fun onFailure(ret: Int, errorMsg: String) {
                callback.onResult(ret, "onFailure ret: " + ret + ", errorMsg:" + errorMsg)
            }

            override fun onProgress(progress: Float) {
                callback.onProgress(progress)
            }
        }, 4, frameThreadCount)
    }

    /**
     * All five lists must have the same length, because one index selects a video, its offset, an
     * audio, its offset and an output. For example, 3 videos, 3 audios and 2 outputs fail with -1
     * before any command runs. All-empty lists pass the check, and muxSegment then reports success
     * at once without running ffmpeg.
     */
    fun muxVideoAudioLists(
        videoPathList: List<String>,
        videoSsList: List<String>,
        audioPathList: List<String>,
        audioSsList: List<String>,
        outPathList: List<String>,
        audioEncoder: String,
        callback: ResultCallback
    ) {
        val videoSize = videoPathList.size
        val audioSize = audioPathList.size
        val outSize = outPathList.size
        val videoSsSize = videoSsList.size
        val audioSsSize = audioSsList.size
        if (videoSize != outSize || audioSize != outSize || videoSsSize != videoSize || audioSsSize != audioSize) {
            callback.onResult(-1, "doFFmpegMuxList size error: videoSsList.size = $videoSsSize, audioSsList.size = $audioSsSize, "
                    + "audioPathList.size = " + audioPathList.size + ", videoPathList.size=" + videoPathList.size + ", outPathList.size=" + outPathList.size)
            return
        }
        muxSegment(videoPathList, videoSsList, audioPathList, audioSsList, outPathList, audioEncoder, callback, 0)
    }

    /**
     * Turns each CutInfo into ffmpeg time strings and cuts the video. enableSingleCut chooses
     * between one ffmpeg run per segment (cutSegment) and one run that writes every output
     * (batchCrop). Audio is cut only after the video succeeds. A null or empty inVideoPath, or an
     * empty list, fails with -1 and nothing runs.
     */
    fun crop(
        inVideoPath: String?,
        videoInfoList: List<CutInfo>,
        inAudioPath: String?,
        audioInfoList: List<CutInfo>?,
        audioEncoder: String?,
        enableSingleCut: Boolean,
        callback: ResultCallback
    ) {
        ShowMakerLog.logDebug("crop() called with: inVideoPath = $inVideoPath, videoInfoList = $videoInfoList, inAudioPath = $inAudioPath, audioInfoList = $audioInfoList, audioEncoder = $audioEncoder, enableSingleCut = $enableSingleCut, callback = $callback")
        if (inVideoPath.isNullOrEmpty() || videoInfoList.isEmpty()) {
            callback.onResult(-1, "params error: inVideoPath.isNullOrEmpty() = ${inVideoPath.isNullOrEmpty()}, videoInfoList.isNullOrEmpty() = ${videoInfoList.isEmpty()}")
            return
        }
        // size only sets the initial capacity of the audio lists too; audioInfoList can have a
        // different length.
        val size = videoInfoList.size
        val outPathList = ArrayList<String>(size)
        val startList = ArrayList<String>(size)
        val durationList = ArrayList<String>(size)
        videoInfoList.forEach {
            outPathList.add(it.outPath)
            startList.add(formatTime(it.startTimeS))
            // The duration is end minus start; start 2.5 and end 7.0 give "0:00:04.500".
            durationList.add(formatTime(it.endTimeS - it.startTimeS))
        }
        if (!enableSingleCut) { //使用批量切视频
            batchCrop(inVideoPath, true, outPathList, startList, durationList, object : ResultCallback {
                override fun onResult(code: Int, msg: String) {
                    if (code == 0) {
                        // With no audio path or audio segments, the video result is forwarded
                        // unchanged. The caller therefore gets either the audio step's result or
                        // the video step's result, never both.
                        if (!inAudioPath.isNullOrEmpty() && audioInfoList != null && audioInfoList.isNotEmpty()) { // Audio also exists.
                            val audioOutPathList = ArrayList<String>(size)
                            val audioStartList = ArrayList<String>(size)
                            val audioDurationList = ArrayList<String>(size)
                            audioInfoList.forEach {
                                audioOutPathList.add(it.outPath)
                                audioStartList.add(formatTime(it.startTimeS))
                                audioDurationList.add(formatTime(it.endTimeS - it.startTimeS))
                            }
                            // Hands over the outer callback directly, so the audio step's progress
                            // and final result reach the caller without this wrapper. A null
                            // encoder falls back to "copy".
                            batchCrop(inAudioPath, false, audioOutPathList, audioStartList, audioDurationList,
                                callback, audioEncoder ?: "copy")
                        } else {
                            callback.onResult(code, msg)
                        }
                    } else {
                        callback.onResult(code, msg)
                    }
                }

                override fun onProgress(progress: Float) {
                    callback.onProgress(progress)
                }
            }, audioEncoder ?: "copy")
        } else {
            cutSegment(inVideoPath, true, outPathList, startList, durationList, 0, object : ResultCallback {
                override fun onResult(code: Int, msg: String) {
                    if (code == 0) {
                        // As in the batch path, an empty audio list here skips audio cutting
                        // entirely.
                        if (!inAudioPath.isNullOrEmpty() && audioInfoList != null && audioInfoList.isNotEmpty()) { // Audio also exists.
                            val audioOutPathList = ArrayList<String>(size)
                            val audioStartList = ArrayList<String>(size)
                            val audioDurationList = ArrayList<String>(size)
                            audioInfoList.forEach {
                                audioOutPathList.add(it.outPath)
                                audioStartList.add(formatTime(it.startTimeS))
                                audioDurationList.add(formatTime(it.endTimeS - it.startTimeS))
                            }
                            cutSegment(inAudioPath, false, audioOutPathList, audioStartList, audioDurationList,
                                0, callback, audioEncoder ?: "copy") // 将音频根据传入的出点入点分割出来
                        } else {
                            callback.onResult(code, msg)
                        }
                    } else {
                        callback.onResult(code, msg)
                    }
                }

                override fun onProgress(progress: Float) {
                    callback.onProgress(progress)
                }
            }, audioEncoder ?: "copy")
        }
    }

    /**
     * pos is the index being muxed, and each success recurses with pos + 1. Reaching the list size
     * reports success, so with n segments the caller gets exactly one result. A failure ends the
     * chain and later indices are not attempted.
     */
    private fun muxSegment(
        videoPathList: List<String>,
        videoSsList: List<String>,
        audioPathList: List<String>,
        audioSsList: List<String>,
        outPathList: List<String>,
        audioEncoder: String,
        callback: ResultCallback,
        pos: Int
    ) {
        if (pos == videoPathList.size) {
            callback.onResult(0,"success")
            return
        }
        // buildMuxCmd takes audioSs before videoSs, and the arguments here follow that order.
        val cmd = buildMuxCmd(videoPathList[pos], audioPathList[pos], outPathList[pos], audioSsList[pos], videoSsList[pos], audioEncoder)
        ShowMakerLog.logDebug("ffmpeg muxList: $cmd")
        executeCmd(cmd, object : ResultCallback {
            override fun onResult(code: Int, msg: String) {
                if (code == 0) {
                    muxSegment(
                        videoPathList,
                        videoSsList, audioPathList, audioSsList, outPathList, audioEncoder, callback, pos + 1)
                } else {
                    callback.onResult(code, msg)
                }
            }

            override fun onProgress(progress: Float) {
                callback.onProgress(progress)
            }
        })
    }

    /**
     * Input 0 is the video and inputs 1..n are the audio files. Only the audio files are mixed,
     * the video stream is copied, and the mix is encoded as aac. A missing offset counts as 0 and
     * extra offsets are ignored: 3 audios with offsets [500] seek 500ms, 0ms and 0ms.
     */
    fun mixAudioWithVideo(
        videoPath: String?,
        videoOffsetMs: Long,
        audioList: List<String>,
        audioOffsetMs: List<Long>,
        outPath: String?,
        callback: ResultCallback
    ) {
        val cmd = CmdList()
        cmd.append("ffmpeg")

        //for video
        cmd.append("-ss")
        // A -ss placed before -i seeks within that input, so each offset skips the start of its
        // own file.
        cmd.append("${videoOffsetMs}ms")

        cmd.append("-i")
        cmd.append(videoPath.toString())

        //for audio
        val size = audioList.size
        for (i in 0 until size) {
            val audioOffset = if (audioOffsetMs.size > i) {
                audioOffsetMs[i]
            } else {
                0L
            }

            cmd.append("-ss")
            cmd.append("${audioOffset}ms")
            cmd.append("-i")
            cmd.append(audioList[i])
        }

        //afilter
        cmd.append("-filter_complex")
        val sb = StringBuilder()
        for (i in audioList.indices) {
            // Labels start at 1 because input 0 is the video; two audios give
            // "[1:a][2:a]amix=inputs=2:duration=longest[a]".
            sb.append("[" + (i + 1) + ":a]")
        }
        // duration=longest keeps the mix running until the longest input ends, not the shortest.
        sb.append("amix=inputs=" + audioList.size + ":duration=longest[a]")
        val afilter = sb.toString()
        cmd.append(afilter)

        //map
        cmd.append("-map")
        // The output takes its video from input 0 and its audio from the [a] label made by the
        // filter.
        cmd.append("0:v")
        cmd.append("-map")
        cmd.append("[a]")

        //encoding
        cmd.append("-c:v")
        cmd.append("copy")
        cmd.append("-c:a")
        cmd.append("aac")

        cmd.append("-y")
        cmd.append(outPath.toString())
        ShowMakerLog.logDebug("ffmpeg mix: $cmd")

        val frameThreads =
            if (MakerGlobals.debugMode) {
                2
            } else {
                4
            }
        val videoThreads = 4

        FFmpegCmd.execCmd(null, cmd, object : FFmpegCmd.OnCmdExecListener {
            override fun onSuccess() {
                callback.onResult(0, "execute success")
            }

            override fun onFailure(ret: Int, errorMsg: String) {
                // Every failure is reported as 10023, whatever ffmpeg returned; ffmpeg's ret
                // appears only in the message.
                callback.onResult(10023, "onFailure ret: " + ret + ", errorMsg:" + errorMsg)
            }

            override fun onProgress(progress: Float) {
                callback.onProgress(progress)
            }

        }, videoThreads, frameThreads)
    }

    /**
     * Works like mixAudioWithVideo without a video input, so labels start at 0: two files give
     * "[0:a][1:a]amix=inputs=2:duration=longest[a]". The result is written as 16-bit little-endian
     * PCM, and offsets follow the same default-to-0 rule.
     */
    fun mixAudio(
        audioList: List<String>,
        audioOffsetMs: List<Long>,
        outPath: String,
        callback: ResultCallback
    ) {
        val cmd = CmdList()
        cmd.append("ffmpeg")

        //for audio
        val size = audioList.size
        for (i in 0 until size) {
            val audioOffset = if (audioOffsetMs.size > i) {
                audioOffsetMs[i]
            } else {
                0L
            }

            cmd.append("-ss")
            cmd.append("${audioOffset}ms")
            cmd.append("-i")
            cmd.append(audioList[i])
        }

        //afilter
        cmd.append("-filter_complex")
        val sb = StringBuilder()
        for (i in audioList.indices) {
            sb.append("[" + i + ":a]")
        }
        sb.append("amix=inputs=" + audioList.size + ":duration=longest[a]")
        val afilter = sb.toString()
        cmd.append(afilter)

        //map
        cmd.append("-map")
        cmd.append("[a]")

        //encoding
        cmd.append("-c:a")
        cmd.append("pcm_s16le")

        cmd.append("-y")
        cmd.append(outPath)
        ShowMakerLog.logDebug("ffmpeg mix: $cmd")
        val frameThreads =
            if (MakerGlobals.debugMode) {
                2
            } else {
                4
            }
        val videoThreads = 4

        FFmpegCmd.execCmd(null, cmd, object : FFmpegCmd.OnCmdExecListener {
            override fun onSuccess() {
                callback.onResult(0, "execute success")
            }

            override fun onFailure(ret: Int, errorMsg: String) {
                callback.onResult(10023, "onFailure ret: " + ret + ", errorMsg:" + errorMsg)
            }

            override fun onProgress(progress: Float) {
                callback.onProgress(progress)
            }

        }, videoThreads, frameThreads)
    }

    /**
     * Each -ss comes before its -i and has "ms" appended, so videoSs and audioSs must be bare
     * millisecond numbers: "1500" becomes "1500ms". The video is stream-copied from input 0, the
     * audio of input 1 is encoded with audioEncoder, and -y overwrites outPath.
     */
    private fun buildMuxCmd(
        videoPath: String,
        audioPath: String,
        outPath: String,
        audioSs: String,
        videoSs: String,
        audioEncoder: String
    ): CmdList {
        val cmd = CmdList()
        cmd.append("ffmpeg")
        cmd.append("-ss")
        cmd.append("${videoSs}ms")
        cmd.append("-i")
        cmd.append(videoPath)
        cmd.append("-ss")
        cmd.append("${audioSs}ms")
        cmd.append("-i")
        cmd.append(audioPath)
        cmd.append("-map")
        cmd.append("0:v")
        cmd.append("-map")
        cmd.append("1:a")
        cmd.append("-c:v")
        cmd.append("copy")
        cmd.append("-c:a")
        cmd.append(audioEncoder)
        cmd.append("-y")
        cmd.append(outPath)
        return cmd
    }

    /**
     * Runs one ffmpeg command per output, recursing on success through pos, as muxSegment does.
     * Because -ss and -accurate_seek come before -i, the seek is done on the input. -t then limits
     * the output to the segment's duration.
     */
    private fun cutSegment(
        inPath: String,
        isVideo: Boolean,
        outPathList: List<String>,
        startList: List<String>,
        durationList: List<String>,
        pos: Int,
        callback: ResultCallback,
        audioEncoder: String = "copy"
    ) {
        if (pos == outPathList.size) {
            callback.onResult(0, "success")
            return
        }
        val cmd = CmdList()
        cmd.append("ffmpeg")
        cmd.append("-y")
        cmd.append("-ss")
        cmd.append(startList[pos])
        cmd.append("-accurate_seek")
        cmd.append("-i")
        cmd.append(inPath)
        cmd.append("-t")
        cmd.append(durationList[pos])
        val curAudioEncoder: String
        if (isVideo) {
            // An mkv source cut into a non-mkv output can't copy the audio stream
            curAudioEncoder = if (inPath.endsWith("mkv", true) && !outPathList[pos].endsWith("mkv", true)) {
                if (audioEncoder == "copy") {
                    "aac"
                } else {
                    audioEncoder
                }
            } else {
                audioEncoder
            }
            cmd.append("-vcodec")
            cmd.append("copy")
        } else {
            // For audio-only cuts, mapping 0:a keeps only the input's audio streams in the output.
            cmd.append("-map")
            cmd.append("0:a")
            curAudioEncoder = audioEncoder
        }
        cmd.append("-acodec")
        cmd.append(curAudioEncoder)
        cmd.append(outPathList[pos])
        ShowMakerLog.logDebug("FFmpeg singleCut isVideo :$isVideo, cmd: $cmd")
        executeCmd(cmd, object : ResultCallback {
            override fun onResult(code: Int, msg: String) {
                if (code == 0) {
                    // Passes the original audioEncoder, not curAudioEncoder, so the mkv
                    // substitution is decided again for each segment's output name.
                    cutSegment(inPath, isVideo, outPathList, startList, durationList, pos + 1, callback, audioEncoder)
                } else {
                    // The failure message is prefixed with the command that failed, which
                    // identifies the segment.
                    callback.onResult(code, "execute: $cmd, Failed: $msg")
                }
            }

            override fun onProgress(progress: Float) {

            }
        })
    }

    /**
     * Builds a single ffmpeg run with one input and several outputs. Each -ss/-t/-acodec group
     * applies to the output path that follows it, and because -ss comes after -i it seeks on the
     * output side. The number of segments comes from startList.size, so durationList and
     * outPathList need at least that many entries. Unlike cutSegment, the audio pass adds no -map.
     */
    private fun batchCrop(
        inPath: String,
        isVideo: Boolean,
        outPathList: List<String>,
        startList: List<String>,
        durationList: List<String>,
        callback: ResultCallback,
        audioEncoder: String
    ) {
        val cmd = CmdList()
        cmd.append("ffmpeg")
        cmd.append("-y")
        cmd.append("-i")
        cmd.append(inPath)
        val cutSegSize = startList.size
        for (i in 0 until cutSegSize) {
            cmd.append("-ss")
            cmd.append(startList[i])
            cmd.append("-t")
            cmd.append(durationList[i])
            val curAudioEncoder: String
            if (isVideo) {
                // Applies the same mkv rule as cutSegment, written as a single condition.
                curAudioEncoder = if (inPath.endsWith("mkv", true) && !outPathList[i].endsWith("mkv", true) && audioEncoder == "copy") {
                    "aac"
                } else {
                    audioEncoder
                }
                cmd.append("-vcodec")
                cmd.append("copy")
            } else {
                curAudioEncoder = audioEncoder
            }

            cmd.append("-acodec")
            cmd.append(curAudioEncoder)
            cmd.append(outPathList[i])
        }
        ShowMakerLog.logDebug("batchCrop isVideo :$isVideo, cmd: $cmd")
        // The caller's callback receives a single result covering every output of the batch.
        executeCmd(cmd, callback)
    }

    /**
     * Formats seconds as H:MM:SS.mmm, with the seconds part padded to six characters. For 3725.5,
     * the remainder mod 60 is 5.5, formatted as "05.500"; 3725 / 3600 is 1 hour, and 125 / 60 is 2
     * minutes, giving "1:02:05.500".
     */
    private fun formatTime(seconds: Float): String {
        val formatFloat = String.format(Locale.US, "%06.3f", seconds % 60)
        return String.format(Locale.US, "%d:%02d:%s", seconds.toInt() / 3600, seconds.toInt() % 3600 / 60, formatFloat)
    }
}
