package gsdk.impl.pay.toutiao

import android.util.Log
import com.bytedance.pipo.game.api.PipoPayListener
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.log.IGLogService

/** Writes pipo's pay events to the SDK log (the Android log when the SDK log is absent). */
class ToutiaoPayListener : PipoPayListener {
    override fun onPayEvent(event: String?, detail: String?) {
        val line = "pipo $event: $detail"
        ModuleManager.getService(IGLogService::class.java)?.d(TAG, line) ?: Log.d(TAG, line)
    }

    companion object {
        const val TAG = "gsdk_pay_service"
    }
}
