/*
 * Runs one download on the shared executor and reports the outcome through a wrapper callback that
 * listeners can attach to or detach from at any time. The task owns a progress record, a stop flag
 * and the callback wrapper, and hands all three to DownloadHelper.download, which does the
 * transfer. Nothing happens until start is called, so the record stays idle before then. delete
 * only raises the stop flag, which is the running helper's one link back to the task.
 */
package com.bytedance.game.showmaker.impl.core.download

import com.bytedance.game.showmaker.api.core.model.IMakerDownloadCallback
import com.bytedance.game.showmaker.api.core.model.IMakerDownloadTask
import com.bytedance.game.showmaker.api.core.model.MakerDownloadInfo
import com.bytedance.game.showmaker.api.core.model.MakerDownloadParam
import com.bytedance.game.showmaker.api.core.model.MakerDownloadStatus
import com.bytedance.game.showmaker.api.core.model.MakerError
import com.bytedance.game.showmaker.lib.common.MakerException
import com.bytedance.game.showmaker.lib.common.MakerExecutors
import com.bytedance.game.showmaker.lib.common.helper.DownloadHelper
import com.bytedance.game.showmaker.lib.common.helper.ShowMakerLog

import java.util.concurrent.atomic.AtomicBoolean

class MakerDownloadTask(private val mDownloadParam : MakerDownloadParam) : IMakerDownloadTask {

    /**
     * This record is seeded from the request and returned by queryDownloadInfo, and the worker
     * thread updates it in place.
     */
    private var mDownloadInfo = MakerDownloadInfo().apply {
        url = mDownloadParam.url
        filePath = mDownloadParam.filePath
        status = MakerDownloadStatus.DOWNLOAD_IDLE
    }

    private var mDownloadCallback = DownloadHelper.WrapperMakerDownloadCallback()

    private var mStopDownloadSignal = AtomicBoolean(false)

    companion object {
        private const val TAG = "MakerDownloadTask"
    }

    override fun start() {
        // The work runs off the caller's thread, so start returns at once and the result arrives
        // only through the callback.
        MakerExecutors.executor.submit(Runnable {
            try {
                mDownloadInfo.status = MakerDownloadStatus.DOWNLOAD_ING
                DownloadHelper.download(mDownloadParam, mDownloadInfo, mStopDownloadSignal, mDownloadCallback)
                mDownloadCallback.onResult(MakerError.SUCCESS, mDownloadInfo)
            } catch (t : Throwable) {
                ShowMakerLog.logErrorThrowable("$TAG download Failed: stopDownloadSignal: $mStopDownloadSignal, " +
                    "$mDownloadParam, $mDownloadInfo", t)
                // Any throwable from the helper is wrapped into an error code and reported along
                // with the record as it stood at the failure.
                mDownloadCallback.onResult(MakerException.wrap(t).error, mDownloadInfo)
            }
        })
    }

    override fun delete() {
        ShowMakerLog.logDebug("$TAG call delete: $mDownloadParam, $mDownloadInfo")
        mStopDownloadSignal.set(true)
    }

    override fun subscribe(downloadCallback: IMakerDownloadCallback?) {
        mDownloadCallback.callback = downloadCallback
    }

    override fun unSubscribe() {
        mDownloadCallback.callback = null
    }

    override fun queryDownloadInfo(): MakerDownloadInfo? {
        return mDownloadInfo
    }

}
