/*
 * A single-method callback that hands back a result of type T.
 */
package com.bytedance.game.showmaker.api.record

interface RecordCallback<T> {
    fun onResult(result: T)
}
