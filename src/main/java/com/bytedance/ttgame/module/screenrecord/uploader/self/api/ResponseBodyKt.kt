/*
 * Counts a response as successful only when non-null with code 0.
 */
@file:JvmName("ResponseBodyKt")

package com.bytedance.ttgame.module.screenrecord.uploader.self.api

/**
 * 判断返回数据对象是否代表成功
 */
internal fun <T> ResponseBody<T>?.isSuccessful(): Boolean {
    return this?.code == 0
}
