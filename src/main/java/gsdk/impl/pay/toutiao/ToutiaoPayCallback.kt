/*
 * Receives pay results from pipo and writes one debug line per result, with product, role, server,
 * code and message, to the SDK log service.
 */
package gsdk.impl.pay.toutiao

import android.util.Log
import com.bytedance.pipo.game.api.PayParams
import com.bytedance.pipo.game.api.PipoPayResultCallback
import com.bytedance.pipo.game.api.PipoResult
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.log.IGLogService

/** Writes each pay's result, with its product and role, to the SDK log. */
class ToutiaoPayCallback : PipoPayResultCallback {
    override fun onPayResult(params: PayParams?, result: PipoResult?) {
        // A null params or result prints "null" in place of each missing value.
        val line = "pay ${params?.productId} for ${params?.roleId}@${params?.serverId}: " +
            "${result?.code} ${result?.message}"
        // When no IGLogService is registered, the line goes to the Android log at info level
        // instead.
        ModuleManager.getService(IGLogService::class.java)?.d(TAG, line) ?: Log.i(TAG, line)
    }

    companion object {
        const val TAG = "gsdk_pay_service"
    }
}
