/*
 * Generic result callback: a typed value on success, or a code and a message.
 */
package com.bytedance.ttgame.module.screenrecord.lib.common

interface IReplayCallback<T> {
    fun onSuccess(did: T?)

    fun onFailed(code: Int, errorMessage: String?)
}
