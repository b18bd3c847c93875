/*
 * Delivers the first user video list map to a FetchMarketingCallback. Errors are turned into a
 * post-process GSDK error for onFail and logged.
 */
package com.bytedance.ttgame.module.screenrecord.process

import com.bytedance.ttgame.module.screenrecord.Util
import com.bytedance.ttgame.module.screenrecord.api.FetchMarketingCallback

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class UserVideoListObserver(
    private val callback: FetchMarketingCallback
) : Observer<HashMap<String, Any>> {
    var mD: Disposable? = null;
    override fun onSubscribe(d: Disposable) {
        mD = d;
    }

    override fun onNext(t: HashMap<String, Any>) {
        callback.onSuccess(t)
        // Disposing after the first item ends the subscription, so later items and onComplete are
        // not handled.
        mD?.dispose();
    }

    override fun onError(e: Throwable) {
        callback.onFail(
            PostRecordProcessor.getPostProcessGSDKError( e)
        )
        Util.errorLog("fetch User Video List while parsing response", e)
    }

    override fun onComplete() {
    }
}
