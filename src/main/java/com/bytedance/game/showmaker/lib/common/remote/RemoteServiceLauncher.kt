package com.bytedance.game.showmaker.lib.common.remote

import android.content.Intent
import android.os.Bundle
import android.os.ResultReceiver
import com.bytedance.game.showmaker.api.core.model.MakerError
import com.bytedance.game.showmaker.lib.common.MakerException
import com.bytedance.game.showmaker.lib.common.helper.MakerGlobals
import com.bytedance.game.showmaker.lib.common.model.ErrorCodes
import com.bytedance.game.showmaker.lib.common.model.RemoteResult
import com.bytedance.game.showmaker.service.IRemoteServiceProxy
import com.bytedance.game.showmaker.service.ShowMakerKeys
import com.bytedance.game.showmaker.service.ShowMakerRemoteService
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Runs one command in a BaseRemoteService of the ShowMaker remote process and waits for it.
 */
object RemoteServiceLauncher {

    /**
     * Blocks until the command ends. Returns on code 0; otherwise throws a MakerException whose
     * code is [requestCode] (the remote code goes in extraErrorCode), 10018 after [timeoutS]
     * seconds, or 10022 if the service cannot be started.
     */
    @JvmStatic
    fun launch(
        intent: Intent, tag: String, clazz: Class<out IRemoteServiceProxy>, requestCode: Int, timeoutS: Long
    ) {
        val context = MakerGlobals.context
            ?: throw MakerException(MakerError(ErrorCodes.START_SERVICE_ERROR, "ShowMaker is not initialized"))
        val latch = CountDownLatch(1)
        var result: RemoteResult? = null
        intent.putExtra(ShowMakerKeys.KEY_CLIENT, object : ResultReceiver(null) {
            override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
                result = RemoteResult(resultCode, resultData?.getString(BaseRemoteService.KEY_MSG) ?: "")
                latch.countDown()
            }
        })
        intent.setClass(context, ShowMakerRemoteService::class.java)
        try {
            ShowMakerRemoteService.startService(context, intent, tag, clazz)
        } catch (t: Throwable) {
            throw MakerException(MakerError(ErrorCodes.START_SERVICE_ERROR, "start $tag failed: $t"), t)
        }
        if (!latch.await(timeoutS, TimeUnit.SECONDS)) {
            throw MakerException(MakerError(ErrorCodes.REMOTE_PROCESS_TIMEOUT, "$tag timed out after ${timeoutS}s"))
        }
        val remote = result!!
        if (remote.code != 0) {
            throw MakerException(MakerError(requestCode, ErrorCodes.codeName(requestCode), remote.code, remote.msg))
        }
    }
}
