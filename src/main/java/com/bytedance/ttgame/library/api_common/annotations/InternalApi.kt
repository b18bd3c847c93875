package com.bytedance.ttgame.library.api_common.annotations

/** Marks a module API meant for the SDK's own modules, not for the game. */
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.CLASS, AnnotationTarget.PROPERTY)
annotation class InternalApi
