/*
 * Runs picture-based highlight processing for one round and answers picture-list and key-moment
 * queries. callProcess builds an interceptor chain and sends the chain's downloaded video list, or
 * its error, to the caller's observer. Both queries go through requestHasPicture. It fetches the
 * pick-pictures response on an IO thread under mNetWorkSemaphore and caches it in
 * mPickPictureResponse, so later queries reuse it without a network call. It then delivers the
 * result on the main thread. Each query wraps its work in start and end calls on mProcessTracker.
 */
package com.bytedance.ttgame.module.screenrecord.task

import com.bytedance.ttgame.base.GSDKError
import com.bytedance.ttgame.module.screenrecord.DownloadedVideo
import com.bytedance.ttgame.module.screenrecord.IProgressableInner
import com.bytedance.ttgame.module.screenrecord.Util
import com.bytedance.ttgame.module.screenrecord.WrapperGSDKError
import com.bytedance.ttgame.module.screenrecord.api.Config
import com.bytedance.ttgame.module.screenrecord.api.ProcessConfig
import com.bytedance.ttgame.module.screenrecord.api.QueryKeyMomentCallback
import com.bytedance.ttgame.module.screenrecord.api.QueryPictureListCallback
import com.bytedance.ttgame.module.screenrecord.api.ReplayRangeInfo
import com.bytedance.ttgame.module.screenrecord.interceptor.ExecuteNextTaskInterceptor
import com.bytedance.ttgame.module.screenrecord.interceptor.LooperQueryInterceptor
import com.bytedance.ttgame.module.screenrecord.interceptor.PickPictureIntercept
import com.bytedance.ttgame.module.screenrecord.interceptor.UploadPictureIdsInterceptor
import com.bytedance.ttgame.module.screenrecord.interceptor.UploadPictureListInterceptor
import com.bytedance.ttgame.module.screenrecord.interceptor.base.RealProcessInterceptorChain
import com.bytedance.ttgame.module.screenrecord.process.PostRecordProcessor

import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import timber.log.Timber

internal class PictureProcessTask(
    config: Config,
    roundId: String,
    processConfig: ProcessConfig
) : HighlightProcessTask(config, roundId, processConfig){

    override fun callProcess(
        subscriber: SingleObserver<List<DownloadedVideo>>,
        progressCallback: IProgressableInner
    ) {
        // The chain gets the interceptors in this order, a start index of 0 and this task, so
        // reordering the list changes the order of the processing steps.
        Single.create<List<DownloadedVideo>> { emitter ->
            val chain = RealProcessInterceptorChain(arrayListOf(
                PickPictureIntercept(),
                UploadPictureListInterceptor(),
                ExecuteNextTaskInterceptor(),
                UploadPictureIdsInterceptor(),
                LooperQueryInterceptor()
            ), 0, this)
            // The chain's success and failure map one-to-one onto the outer emitter, so the
            // caller's subscriber gets exactly one result.
            chain.proceed().subscribe({ response ->
                emitter.onSuccess(response.mDownloadedVideoList!!)
            }, { error ->
                Timber.tag("screenrecord-debug").d("PictureProcessTask process error: ")
                error?.let { Timber.tag("screenrecord-debug").e(it) }
                emitter.onError(error)
            })
        }.subscribe(subscriber)
    }

    fun hasPictureList(callback: QueryPictureListCallback){
        mProcessTracker.checkPictureStart()
        requestHasPicture(object : QueryPictureListCallback{
            override fun onResult(
                gsdkError: GSDKError,
                matchSuccess: Boolean,
                aliasId: String,
                pictureNameList: List<String>
            ) {
                // A match is judged by whether any picture names came back, not by matchSuccess;
                // for example, matchSuccess true with an empty list is still reported as no match.
                val match = pictureNameList.isNotEmpty()
                mProcessTracker.teaHLCollectionResult(if (match) "1" else "0", "picture")
                // The tracker gets code 0 when the error reports success and 135 otherwise, along
                // with the match flag and the error itself.
                mProcessTracker.checkPictureEnd(match, if (gsdkError.isSuccess()) 0 else 135, gsdkError)
                callback.onResult(gsdkError, match, aliasId, pictureNameList)
            }

        })
    }

    override fun hasKeyMoment(functionType: String?, callback: QueryKeyMomentCallback) {
        mProcessTracker.checkStart()
        val innerCallback = object : QueryKeyMomentCallback{
            override fun onResult(
                gsdkError: GSDKError,
                hasKeyMoment: Boolean,
                templateExtras: List<String>,
                coverInfoList: List<String>,
                replayRangeList: List<ReplayRangeInfo>
            ) {
                // Here the code follows hasKeyMoment and not the error, so a successful query that
                // finds no key moment is still recorded with 70.
                mProcessTracker.checkEnd(hasKeyMoment, if (hasKeyMoment) 0 else 70, gsdkError)
                callback.onResult(gsdkError, hasKeyMoment, templateExtras, coverInfoList, replayRangeList)
            }
        }
        requestHasPicture(object : QueryPictureListCallback{
            override fun onResult(
                gsdkError: GSDKError,
                matchSuccess: Boolean,
                aliasId: String,
                pictureNameList: List<String>
            ) {
                // matchSuccess is passed on as hasKeyMoment, and the template, cover and
                // replay-range lists are passed empty for picture tasks.
                innerCallback.onResult(gsdkError, matchSuccess, mutableListOf(), mutableListOf(), mutableListOf())
            }

        })
    }

    private fun requestHasPicture(callback: QueryPictureListCallback) {
         Single.just(0).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                 .flatMap {
                     // The semaphore is taken before the cache check and blocks the IO thread, so
                     // concurrent queries run one at a time. A query that waited finds the
                     // response the previous one cached and skips pickPictures.
                     mNetWorkSemaphore.acquire()
                     mPickPictureResponse?.let { response ->
                         Single.just(response)
                     } ?: mVideoNet.pickPictures(this)
                 }.observeOn(AndroidSchedulers.mainThread())
                 .subscribe({ response ->
                     mPickPictureResponse = response
                     // The response is stored before the semaphore is released, which lets a
                     // waiting query see the cache.
                     mNetWorkSemaphore.release()
                     val res = mPickPictureResponse!!
                     callback.onResult(WrapperGSDKError.toSuccess(), res.matchSuccess, res.aliasId, res.toPictureNameList())
                 }, { error ->
                     mNetWorkSemaphore.release()
                     Util.errorLog("requestHasPicture error: ", error)
                     // On failure the semaphore is released first, so later queries are not
                     // blocked. The caller then gets the error mapped by PostRecordProcessor and a
                     // false match.
                     callback.onResult(PostRecordProcessor.getPostProcessGSDKError(error), false)
                 })
    }
}
