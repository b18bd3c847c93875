/*
 * Drives the editor service through intents and waits for its answer on the calling thread. Each
 * run fetches a licence and packs its inputs and the licence (as Gson JSON) into the intent
 * extras. It then starts the service, blocks on the latch taken from waitLatch, and reads
 * resultError and msg from the inherited state. startVESDKProcess turns failures into
 * IVECompileListener codes, while startCoverProcess throws PostProcessException. stopVESDKProcess
 * only sends a cancel command, and setProgressCallback only swaps the progress callback.
 */
package com.bytedance.ttgame.module.screenrecord.process.local

import android.content.Context
import com.bytedance.ttgame.module.screenrecord.IProgressableInner
import com.bytedance.ttgame.module.screenrecord.PostProcessError
import com.bytedance.ttgame.module.screenrecord.PostProcessException
import com.bytedance.ttgame.module.screenrecord.Util
import com.bytedance.ttgame.module.screenrecord.WrapperGSDKError
import com.bytedance.ttgame.module.screenrecord.api.IProgressable
import com.bytedance.ttgame.module.screenrecord.net.JsonUtil
import com.bytedance.ttgame.module.screenrecord.net.VESDKAuthParamResponseData
import com.bytedance.ttgame.module.screenrecord.net.VideoNet
import com.bytedance.ttgame.module.screenrecord.process.IVECompileListener
import com.bytedance.ttgame.module.screenrecord.process.VideoEditorProxy
import com.bytedance.ttgame.module.screenrecord.process.local.resource.model.CoverEditInfo
import java.util.concurrent.TimeUnit

/**
 * Client side of the local editor (VESDK), which runs in WorkerService's process. Every run first
 * gets the editor licence from the server (gsdk/video_record/ve_token); without it the run ends
 * with IVECompileListener.CODE_VESDK_AUTH_ERROR.
 */
internal class VESDKProxy(app: Context) : VideoEditorProxy(app) {

    /** The licence for one editor run, or null when the server refuses it. */
    private fun fetchLicence(): VESDKAuthParamResponseData? {
        return try {
            // blockingFirst blocks this thread until the first response arrives; a request error
            // is thrown here and caught below.
            val response = VideoNet.getVESDKAuthParam().blockingFirst()
            val data = response.data
            // Only code 0 with data and a non-empty veLicense counts as a licence; any other
            // answer is reported to debugMonitor with its code and message.
            if (response.code == 0 && data != null && data.veLicense.isNotEmpty()) data else {
                Util.debugMonitor("ve_token", 1, reasonCode = response.code, params = response.message)
                null
            }
        } catch (e: Throwable) {
            // Any throwable, including a network failure, is logged and ends as null, so callers
            // see it the same as a refused licence.
            Util.errorLog("ve_token request failed", e)
            null
        }
    }

    /**
     * Joins the cut videos with the edit info (sourcePath: the edit JSON) in the editor process.
     * Answers 0 or an IVECompileListener code.
     */
    fun startVESDKProcess(
        needCutIn: Boolean,
        cutInPathList: List<String>,
        sourcePath: String?,
        resultVideoPath: String,
        resultThumbPath: String
    ): Int {
        // The caller took the editor lock (IVEVideoEditorService.acquireLock): the run gives it back.
        try {
            // This early return, the timeout return and any exception all pass through the finally
            // below, so the semaphore is released on every path.
            val licence = fetchLicence() ?: return IVECompileListener.CODE_VESDK_AUTH_ERROR
            val latch = waitLatch
            val intent = createIntent(this, CMD_PROCESS)
            intent.putExtra(KEY_NEED_CUT_IN, needCutIn)
            // putStringArrayListExtra needs an ArrayList, so the list is copied into one.
            intent.putStringArrayListExtra(KEY_CUT_IN_PATH_LIST, ArrayList(cutInPathList))
            intent.putExtra(KEY_SOURCE, sourcePath)
            intent.putExtra(KEY_RESULT_VIDEO, resultVideoPath)
            intent.putExtra(KEY_RESULT_THUMB, resultThumbPath)
            intent.putExtra(KEY_LICENCE, JsonUtil.gson.toJson(licence))
            app.startService(intent)
            // TIMEOUT is in seconds; an expired wait gives CODE_TIMEOUT_ERROR whatever the service
            // does afterwards.
            if (!latch.await(TIMEOUT, TimeUnit.SECONDS)) {
                return IVECompileListener.CODE_TIMEOUT_ERROR
            }
            // Once the latch opens, resultError is the answer: 0 for success or an
            // IVECompileListener code.
            return resultError
        } finally {
            sEditorSemaphore.release()
        }
    }

    /**
     * Sends the cancel command and returns at once; it neither waits for the run nor releases the
     * semaphore, which the running startVESDKProcess does in its finally.
     */
    fun stopVESDKProcess() {
        app.startService(createIntent(this, CMD_CANCEL))
    }

    /**
     * A null progressable clears the callback; otherwise each progress value is forwarded to it
     * through an IProgressableInner.
     */
    fun setProgressCallback(progressable: IProgressable?) {
        callback = progressable?.let {
            object : IProgressableInner {
                override fun onProgress(progress: Float) {
                    it.onProgress(progress)
                }
            }
        }
    }

    /** Draws the cover the edit info describes over the frame at framePath into coverPath. */
    fun startCoverProcess(info: CoverEditInfo, coverPath: String, framePath: String): String {
        val licence = fetchLicence() ?: throw PostProcessException(
            PostProcessError.VESDK_AUTH_ERROR, 118, "vesdk auth error",
            WrapperGSDKError(-129999, extraErrorCode = -1010)
        )
        val latch = waitLatch
        val intent = createIntent(this, CMD_COVER)
        // Intent.putExtra takes this only as a Parcelable or Serializable, so CoverEditInfo must
        // stay one of those.
        intent.putExtra(KEY_COVER_INFO, info)
        // The cover reuses the process keys: the output path goes in KEY_RESULT_THUMB and the
        // frame path in KEY_SOURCE.
        intent.putExtra(KEY_RESULT_THUMB, coverPath)
        intent.putExtra(KEY_SOURCE, framePath)
        intent.putExtra(KEY_LICENCE, JsonUtil.gson.toJson(licence))
        app.startService(intent)
        // A timeout and a non-zero resultError raise the same error; unlike startVESDKProcess,
        // this path releases no semaphore.
        if (!latch.await(VE_TIMEOUT, TimeUnit.SECONDS) || resultError != 0) {
            throw PostProcessException(
                PostProcessError.VESDK_ERROR, 102, "cover process error: $resultError, $msg",
                WrapperGSDKError(-129999, extraErrorCode = -1004)
            )
        }
        return coverPath
    }

    /**
     * Command names and extra keys of the intents built above; the service reading these intents
     * has to use the same strings.
     */
    companion object {
        const val CMD_PROCESS = "vesdk_process"
        const val CMD_CANCEL = "vesdk_cancel"
        const val CMD_COVER = "vesdk_cover"
        const val KEY_NEED_CUT_IN = "need_cut_in"
        const val KEY_CUT_IN_PATH_LIST = "cut_in_path_list"
        const val KEY_SOURCE = "source_path"
        const val KEY_RESULT_VIDEO = "result_video_path"
        const val KEY_RESULT_THUMB = "result_thumb_path"
        const val KEY_COVER_INFO = "cover_edit_info"
        const val KEY_LICENCE = "ve_licence"
    }
}
