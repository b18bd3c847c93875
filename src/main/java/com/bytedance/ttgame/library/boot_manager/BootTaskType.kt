package com.bytedance.ttgame.library.boot_manager

import kotlin.reflect.KClass

/** Names the [BootTask] that starts the annotated service's module. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class BootTaskType(val value: KClass<out BootTask>)
