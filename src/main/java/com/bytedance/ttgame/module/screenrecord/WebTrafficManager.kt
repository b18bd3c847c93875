/*
 * Estimates, in MB, the network traffic a save-to-server or processing request would cost, and
 * reports it through a WebTrafficCallback. Sizes known up front, the local editor video or the
 * remote fragments, answer at once. Otherwise the CP JSON is uploaded, the clip spans in the
 * returned build list are summed, and the original MP4's size is scaled by the share of the
 * recording those spans cover. The upload and the arithmetic run on the IO scheduler, the answer
 * comes on the Android main thread, and any error in the chain ends as onResult(false, 0f).
 */
package com.bytedance.ttgame.module.screenrecord

import android.content.Context

import com.bytedance.ttgame.module.screenrecord.api.CutMode
import com.bytedance.ttgame.module.screenrecord.api.FuncType
import com.bytedance.ttgame.module.screenrecord.api.ProcessConfig
import com.bytedance.ttgame.module.screenrecord.api.WebTrafficCallback
import com.bytedance.ttgame.module.screenrecord.net.AiBuildInfoList
import com.bytedance.ttgame.module.screenrecord.net.VideoNet
import com.bytedance.ttgame.module.screenrecord.task.HighlightProcessTask

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

class WebTrafficManager(var userConfig: ProcessConfig,
                        var orgMp4Path: String,
                        var localEditorVideoSize: Long,
                        var remoteFragmentsSize: Long,
                        var processTask: HighlightProcessTask) {

    /**
     * startMs and endMs bound the recording for the scaling below; an endMs of 0 makes the file's
     * own duration the total instead.
     */
    fun getWebTraffic(app: Context, funcType: FuncType, cpJson: String, roundId: String, startMs: Long, endMs: Long,
                      trafficCallback: WebTrafficCallback) {
        if (funcType == FuncType.SAVE_TO_SERVER) {
            // With client cutting, a known local editor video size is itself the answer, converted
            // to MB: 5_242_880 bytes gives 5.0. A size of 0 falls through to the network path.
            if (userConfig.cutMode == CutMode.CLIENT && localEditorVideoSize > 0) {
                trafficCallback.onResult(true, (localEditorVideoSize / (1024*1024).toFloat()))
                return
            }

            // An AI-cut save reports (false, 0f) without contacting the server.
            if (userConfig.cutMode == CutMode.AI) {
                trafficCallback.onResult(false, 0f)
                return;
            }
        } else if (funcType == FuncType.PROCESS) {
            // For AI-cut processing, a known remote fragment size answers directly in MB, as
            // above.
            if (userConfig.cutMode == CutMode.AI && remoteFragmentsSize > 0) {
                trafficCallback.onResult(true, (remoteFragmentsSize / (1024*1024).toFloat()))
                return;
            }

            // Client-cut processing reports success with zero traffic, while on the network path a
            // zero estimate counts as failure.
            if (userConfig.cutMode == CutMode.CLIENT) {
                trafficCallback.onResult(true, 0f)
                return;
            }
        }

        // The first flatMap sets this, and the second reads it for the same emission.
        var aiBuildInfoList: AiBuildInfoList? = null
        VideoNet(userConfig).uploadCpJson(cpJson, orgMp4Path, roundId, processTask.mReplayTraceId, userConfig.bizType)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap {
                    aiBuildInfoList = it
                    Observable.just(File(orgMp4Path))
                }
                .flatMap {
                    // A missing build list gives null and an empty one 0.0; both skip the scaling
                    // below, leaving webTraffic at 0 and so a false result.
                    val duration = when (funcType) {
                        FuncType.PROCESS -> {
                            if (userConfig.cutMode == CutMode.CLIENT) {
                                0
                            } else {
                                aiBuildInfoList?.buildInfoList?.sumOf { (it.endTm - it.startTm).toDouble() }
                            }
                        }
                        FuncType.SAVE_TO_SERVER -> {
                            aiBuildInfoList?.buildInfoList?.sumOf { (it.endTm - it.startTm).toDouble() }
                        }
                    }

                    var webTraffic = 0f
                    if (duration != null && duration != 0.0) {
                        // The file size in MB, or 0 if the original MP4 is gone.
                        webTraffic = if (it.exists()) it.length() / (1024*1024).toFloat() else 0f
                        var totalDuration = endMs - startMs
                        // An endMs of 0 means the whole file: its duration in ms times 1000 gives
                        // microseconds for the formula. A missing file throws here, which the
                        // chain turns into the error handler's false result.
                        if (endMs == 0L) {
                            totalDuration = Util.getLocalVideoDuration((it.absolutePath)) * 1000
                            // A zero reading becomes -1, so a non-empty file with a positive
                            // duration gives a negative estimate, which the check below turns into
                            // an error.
                            if (totalDuration == 0L) {
                                totalDuration = -1
                            }
                        }
                        // totalDuration is in microseconds and becomes float seconds first. A 20 MB
                        // file with totalDuration 10_000_000 and duration 3 gives 20 / 10 * 3 = 6 MB.
                        webTraffic = webTraffic / (totalDuration / 1000f / 1000f) * duration.toFloat()
                    }

                    // Only a negative estimate is an error here; 0 passes on and is rejected at
                    // the subscriber.
                    if (webTraffic < 0f) {
                        Observable.error(Throwable("getLocalVideoDuration return 0!"))
                    } else {
                        Observable.just(webTraffic)
                    }
                }.observeOn(AndroidSchedulers.mainThread())
                .subscribe({

                    // A zero estimate is reported as failure.
                    if (it != 0f && it != null) {
                        trafficCallback.onResult(true, it)
                    } else {
                        trafficCallback.onResult(false, 0f)
                    }
                }, {
                    trafficCallback.onResult(false, 0f)
                })

    }

    companion object {
        const val TAG = "PostRecordProcessor"
    }
}
