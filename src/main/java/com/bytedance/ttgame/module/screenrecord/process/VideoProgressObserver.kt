/*
 * Watches a processed-video stream but reacts only to errors. An error is reported with the last
 * value in the shared FloatRef, so the caller sees the progress reached when it failed.
 */
package com.bytedance.ttgame.module.screenrecord.process

import com.bytedance.ttgame.module.screenrecord.api.IProgressCallback
import com.bytedance.ttgame.module.screenrecord.net.ProcessedVideos

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import kotlin.jvm.internal.Ref

class VideoProgressObserver(
    private val callback: IProgressCallback?,
    private val aliasId: String,
    private val progress: Ref.FloatRef
) :
    Observer<MutableList<ProcessedVideos>> {
    var mD: Disposable? = null;

    override fun onError(e: Throwable) {
        callback?.onResult(
            PostRecordProcessor.getPostProcessGSDKError( e),
            aliasId,
            progress.element
        );

    }

    override fun onSubscribe(d: Disposable) {
        mD = d;
    }

    override fun onNext(t: MutableList<ProcessedVideos>) {
        // The first list received ends the subscription. Its contents are ignored and no success
        // is reported here.
        mD?.dispose();
    }

    override fun onComplete() {
    }
}
