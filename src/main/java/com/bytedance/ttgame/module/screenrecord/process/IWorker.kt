package com.bytedance.ttgame.module.screenrecord.process

import android.app.Service
import android.content.Intent

/** What WorkerService hands each start intent to (the Worker object, found by name). */
interface IWorker {
    fun onHandleIntent(service: Service, intent: Intent?)
}
