/*
 * Asks the user for screen-capture consent from a remote activity and hands the outcome to the
 * recorder client. handleStart reads the debug flag and the client binder from the launch intent,
 * then opens the system capture consent screen. handleActivityResult only acts on its own request
 * code: it stores a granted result in ScreenRecorderService.sharedIntent, reports to the client
 * through onPrepareResult, and then unregisters itself from the activity. Permission results are
 * ignored.
 */
package com.bytedance.game.showmaker.impl.record.remote

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.projection.MediaProjectionManager
import com.bytedance.game.showmaker.impl.record.IScreenRecorderClient
import com.bytedance.game.showmaker.lib.common.helper.MakerGlobals
import com.bytedance.game.showmaker.lib.common.helper.ShowMakerLog
import com.bytedance.game.showmaker.service.IRemoteActivityCallback
import com.bytedance.game.showmaker.service.ShowMakerRemoteActivity

class ScreenCaptureActivityHandler : IRemoteActivityCallback {
    /**
     * Proxy to the client in the other process, read from the launch intent; while it is null,
     * results are dropped silently.
     */
    private var recorderClient: IScreenRecorderClient? = null
    private var lastIntent: Intent? = null

    init {
        ShowMakerLog.logInfoTagged(TAG, "instance create")
    }

    override fun handleStart(activity: Activity?, intent: Intent, isRestart: Boolean) {
        lastIntent = intent
        val debug = intent.getBooleanExtra(ScreenRecorderService.KEY_DEBUG, false)
        MakerGlobals.debugMode = debug
        // The binder is stored in a Bundle under KEY_CLIENT, and that Bundle sits in the intent
        // under the same key; if either is missing, the client stays null.
        recorderClient = intent.getBundleExtra(ScreenRecorderService.KEY_CLIENT)
            ?.getBinder(ScreenRecorderService.KEY_CLIENT)?.let { binder ->
                IScreenRecorderClient.Stub.asInterface(binder)
            }
        // This requires the host activity, so a null activity throws here before any consent
        // screen is shown.
        requestScreenCapture(activity!!)
    }

    private fun requestScreenCapture(activity: Activity) {
        val mediaProjectionManager =
            activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        activity.startActivityForResult(
            mediaProjectionManager.createScreenCaptureIntent(),
            REQUEST_CODE_MEDIA_PROJECTION
        )
    }

    override fun handleActivityResult(
        activity: Activity?,
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        ShowMakerLog.logInfoTagged(TAG, "onActivityResult: $requestCode, $resultCode")
        // Results for other request codes pass through untouched, and the listener stays
        // registered for them.
        if (requestCode == REQUEST_CODE_MEDIA_PROJECTION) {
            if (resultCode == Activity.RESULT_OK) {
                ShowMakerLog.logInfoTagged(TAG, "Granted permission REQUEST_CODE_MIDEA_PROJECTION_API")
                // The granted data is later turned into a MediaProjection by
                // ScreenRecorderService.start and checked by its reuse probe.
                ScreenRecorderService.sharedIntent = data
                reportPrepareResult(result = true, code = ScreenRecorderService.RESULT_OK)
            } else {
                reportPrepareResult(
                    result = true,
                    code = 12102
                )
            }
            // The listener is removed only after its own request is answered, whether consent was
            // granted or denied.
            ShowMakerRemoteActivity.removeListener(activity!!, this)
        }
    }

    override fun handlePermissionsResult(
        activity: Activity?,
        requestCode: Int,
        permissions: Array<out String?>,
        grantResults: IntArray,
    ) = Unit

    private fun reportPrepareResult(
        result: Boolean,
        code: Int
    ) {
        // main process may be killed
        try {
            // The client lives in another process, so the call can throw if that process is gone;
            // the failure is only logged.
            recorderClient?.onPrepareResult(result, code)
        } catch (e: Exception) {
            ShowMakerLog.logErrorTagged(TAG, "Failed to call back prepare result, maybe main process hes been killed", null)
        }
    }

    companion object {
        const val REQUEST_CODE_MEDIA_PROJECTION = 1683623984

        private val TAG = ShowMakerLog.withTag("ActivityCallbackHandler")
    }
}
