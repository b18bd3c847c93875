/*
 * Adapts an Rx stream of video durations to an ExtractVideoCallback: the first value is reported
 * with code 0, and an error is reported with code -1 and duration 0.
 */
package com.bytedance.ttgame.module.screenrecord.task

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class ExtractVideoDurationObserver(private val callback: HighlightProcessTask.ExtractVideoCallback<Long>) : Observer<Long> {

    var mD: Disposable? = null

    override fun onComplete() {

    }

    override fun onSubscribe(d: Disposable) {
        mD = d
    }

    override fun onNext(t: Long) {
        callback.onResult(0, t, null)
        // Disposing right after the first value stops the subscription, so later values are not
        // delivered.
        if (mD?.isDisposed == false) {
            mD?.dispose()
        }
    }

    override fun onError(e: Throwable) {
        callback.onResult(-1, 0, e)
    }
}
