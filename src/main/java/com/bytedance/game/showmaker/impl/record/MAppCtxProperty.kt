/*
 * Exposes RecordService.mAppCtx as a bound mutable property reference, so reads and writes go to
 * the Context field of the service passed to the constructor.
 */
package com.bytedance.game.showmaker.impl.record

import android.content.Context
import kotlin.jvm.internal.MutablePropertyReference0Impl

/**
 * Bound mutable property reference to [RecordService.mAppCtx].
 */
internal class MAppCtxProperty(service: RecordService) : MutablePropertyReference0Impl(
    service,
    RecordService::class.java,
    "mAppCtx",
    "getMAppCtx()Landroid/content/Context;",
    0
) {
    override fun set(value: Any?) {
        (receiver as RecordService).mAppCtx = value as Context?
    }

    override fun get(): Any? {
        return (receiver as RecordService).mAppCtx
    }
}
