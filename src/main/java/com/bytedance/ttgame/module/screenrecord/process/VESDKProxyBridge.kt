/*
 * Runs one VE editing job through the IVEVideoEditorService held by RecordProcessService and turns
 * its integer result into an Rx Observable. startVESDKProcess takes the service lock, calls the
 * service, reports timing to the task's monitor, and maps each nonzero code to an error.
 * stopVeEditor and setProgressCallback pass straight through to the same service.
 */
package com.bytedance.ttgame.module.screenrecord.process

import android.content.Context
import com.bytedance.ttgame.module.screenrecord.IProcessMonitor
import com.bytedance.ttgame.module.screenrecord.IProcessTask
import com.bytedance.ttgame.module.screenrecord.IProgressableInner
import com.bytedance.ttgame.module.screenrecord.PostProcessError
import com.bytedance.ttgame.module.screenrecord.PostProcessException
import com.bytedance.ttgame.module.screenrecord.TaskProcessException
import com.bytedance.ttgame.module.screenrecord.WrapperGSDKError
import com.bytedance.ttgame.module.screenrecord.api.IProgressable
import com.bytedance.ttgame.module.screenrecord.api.IVEVideoEditorService
import io.reactivex.Observable

class VESDKProxyBridge(app: Context) {

    /**
     * Read once when the bridge is built, so a later change to
     * RecordProcessService.veEditorService is not seen by this instance. A null service makes
     * every call here a no-op or a failure.
     */
    val vesdkService: IVEVideoEditorService? = RecordProcessService.veEditorService

    fun startVESDKProcess(
        isVideoEncodeType: Boolean,
        cutInPathList: List<String>,
        extraParams: String?,
        resultVideoPath: String,
        resultThumbPath: String,
        processTask: IProcessTask
    ): Observable<Int> {
        // The service call below returns only when the job ends, so the work happens now and not
        // on subscription. processTask must also implement IProcessMonitor, or the casts throw
        // ClassCastException.
        vesdkService?.acquireLock()
        val currentTime = System.currentTimeMillis()
        (processTask as IProcessMonitor).debugProcessMonitor("process", 0)

        // A missing service gives -1, which takes the failure branch like any other nonzero code.
        val result = vesdkService?.startVESDKProcess(
            isVideoEncodeType, cutInPathList, extraParams, resultVideoPath, resultThumbPath
        ) ?: -1
        val deltaTime = System.currentTimeMillis() - currentTime
        if (result == 0) {
            (processTask as IProcessMonitor).debugProcessMonitor(
                "process",
                2,
                duration = deltaTime
            )
            return Observable.just(result)
        } else {
            val gsdkCode: Int
            val message: String
            val errorCode: Int
            // Each listener code picks a reason code for the monitor and the exception, plus an
            // extra code for the wrapped GSDK error. For example, a timeout gives reason 101 and
            // extra -1000, and any unlisted code gives 102 and -1004.
            when (result) {
                IVECompileListener.CODE_TIMEOUT_ERROR -> {
                    errorCode = 101
                    gsdkCode = -1000
                    message = "vesdk process timeout error"
                }

                IVECompileListener.CODE_VESDK_AUTH_ERROR -> {
                    errorCode = 118
                    gsdkCode = -1010
                    message = "vesdk auth error"
                }

                IVECompileListener.CODE_CANCEL_VE -> {
                    errorCode = 146
                    gsdkCode = 0
                    message = "vesdk process cancel error"
                }

                else -> {
                    errorCode = 102
                    gsdkCode = -1004
                    message = "vesdk process error"
                }
            }
            (processTask as IProcessMonitor).debugProcessMonitor(
                "process",
                2,
                resultCode = errorCode,
                duration = deltaTime,
                extra = message
            )

            // Cancellation is still logged with reason 146, but it surfaces as a
            // TaskProcessException carrying the task's highlight status instead of a
            // PostProcessException.
            if (result == IVECompileListener.CODE_CANCEL_VE) {
                return Observable.error(TaskProcessException(processTask.mTaskHighlightStatus))
            }

            // Every other failure becomes OTHER_ERROR, with the fixed outer GSDK code and the two
            // codes chosen in the when above.
            return Observable.error(
                PostProcessException(
                    error = PostProcessError.OTHER_ERROR,
                    reasonCode = errorCode,
                    gsdkError = WrapperGSDKError(
                        -129999,
                        extraErrorCode = gsdkCode
                    )
                )
            )
        }
    }

    fun stopVeEditor() {
        vesdkService?.stopVESDKProcess()
    }

    /**
     * Registers an adapter even when inner is null, and in that case progress is dropped.
     */
    fun setProgressCallback(inner: IProgressableInner?) {
        vesdkService?.setProgressCallback(object : IProgressable {
            override fun onProgress(progress: Float) {
                inner?.onProgress(progress)
            }

        })
    }
}
