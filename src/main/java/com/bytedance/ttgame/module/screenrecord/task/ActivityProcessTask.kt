/*
 * Produces the task's downloaded videos by running an interceptor chain over this task: activity
 * info is uploaded first, then results are polled. The chain's outcome is bridged into an Rx
 * Single and handed to the caller's observer. The task reports false from needToAdd. Key-moment
 * queries get an immediate success answer.
 */
package com.bytedance.ttgame.module.screenrecord.task

import com.bytedance.ttgame.module.screenrecord.DownloadedVideo
import com.bytedance.ttgame.module.screenrecord.IProgressableInner
import com.bytedance.ttgame.module.screenrecord.WrapperGSDKError
import com.bytedance.ttgame.module.screenrecord.api.Config
import com.bytedance.ttgame.module.screenrecord.api.ProcessConfig
import com.bytedance.ttgame.module.screenrecord.api.QueryKeyMomentCallback
import com.bytedance.ttgame.module.screenrecord.interceptor.LooperQueryInterceptor
import com.bytedance.ttgame.module.screenrecord.interceptor.UploadActivityInfoInterceptor
import com.bytedance.ttgame.module.screenrecord.interceptor.base.IProcessInterceptor
import com.bytedance.ttgame.module.screenrecord.interceptor.base.RealProcessInterceptorChain

import io.reactivex.Single
import io.reactivex.SingleObserver

class ActivityProcessTask(config: Config, roundId: String, processConfig: ProcessConfig) : HighlightProcessTask(config, roundId, processConfig){


    override fun callProcess(
        subscriber: SingleObserver<List<DownloadedVideo>>,
        progressCallback: IProgressableInner
    ) {
        Single.create<List<DownloadedVideo>> { emitter ->

            // Upload the activity info first, then poll until the result is ready
            val interceptors = ArrayList<IProcessInterceptor<ActivityProcessTask>>()
            interceptors.add(UploadActivityInfoInterceptor())

            interceptors.add(LooperQueryInterceptor())

            // The chain starts at index 0 with this task as shared context, so the interceptors
            // run in the order they were added.
            RealProcessInterceptorChain(interceptors, 0, this).proceed()
                .subscribe({
                    // The chain result's video list is asserted non-null and forwarded as the
                    // task's success value.
                    emitter.onSuccess(it.mDownloadedVideoList!!)
                }, {
                    // A failure from either interceptor goes straight to the outer observer.
                    emitter.onError(it)
                })

        }.subscribe(subscriber)
    }

    override fun needToAdd(): Boolean {
        return false
    }

    override fun hasKeyMoment(
        roundId: String?,
        callback: QueryKeyMomentCallback
    ) {
       // Answers without looking at roundId: success, true, and three empty lists.
       callback.onResult(WrapperGSDKError.toSuccess(),true,ArrayList(),ArrayList(),ArrayList())
    }
}
