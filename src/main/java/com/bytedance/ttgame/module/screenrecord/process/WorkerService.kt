/*
 * Runs screen-record work in a background IntentService. Each delivered intent is handed to the
 * Worker singleton, which is found by reflection, cast to IWorker and run on the service's worker
 * thread.
 */
package com.bytedance.ttgame.module.screenrecord.process

import android.app.IntentService
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import com.bytedance.game.showmaker.service.aab.AabUtil

class WorkerService : IntentService("screenrecord") {
    override fun onCreate() {
        super.onCreate()
        // With redelivery off, an intent whose handling is cut short by the process being killed
        // is not delivered again.
        setIntentRedelivery(false)
        AabUtil.installSplitCompat(this)
    }

    override fun onHandleIntent(intent: Intent?) {
        try {
            // Worker 通过反射取单例, 避免直接依赖
            val clazz = Class.forName("com.bytedance.ttgame.module.screenrecord.process.Worker")
            if (clazz != null) {
                val field = clazz.getDeclaredField("INSTANCE").get(clazz)
                if (field == null) {
                    throw NullPointerException("null cannot be cast to non-null type com.bytedance.ttgame.module.screenrecord.process.IWorker")
                } else {
                    (field as IWorker).onHandleIntent(this, intent)
                    return
                }
            } else {
                return
            }
        } catch (throwable: Throwable) {
            // Any failure, including a missing Worker class or INSTANCE field, is only printed,
            // and the intent is dropped.
            throwable.printStackTrace()
            return
        }
    }

    override fun onBind(intent: Intent?): IBinder? {
        return Binder()
    }
}
