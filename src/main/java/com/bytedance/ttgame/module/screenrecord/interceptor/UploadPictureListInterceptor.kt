/*
 * Uploads the task's picked pictures as one step in the highlight processing chain. handle first
 * fetches an upload config on the io scheduler. It then checks that every picked picture name maps
 * to an existing local file. Next it uploads the distinct paths, reporting progress inside this
 * step's slice of chain progress. Finally it stores the upload result on the task and emits the
 * task, and a failure at any stage reaches the emitter as an error.
 */
package com.bytedance.ttgame.module.screenrecord.interceptor

import com.bytedance.ttgame.module.screenrecord.IProcessTask
import com.bytedance.ttgame.module.screenrecord.IProgressableInner
import com.bytedance.ttgame.module.screenrecord.PostProcessException
import com.bytedance.ttgame.module.screenrecord.WrapperGSDKError
import com.bytedance.ttgame.module.screenrecord.interceptor.base.AbsProcessInterceptor
import com.bytedance.ttgame.module.screenrecord.interceptor.base.ChainProgress
import com.bytedance.ttgame.module.screenrecord.task.HighlightProcessTask
import com.bytedance.ttgame.module.screenrecord.task.PictureProgressFactor

import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import java.io.File

class UploadPictureListInterceptor<TASK : HighlightProcessTask>
    :
    AbsProcessInterceptor<TASK>() {

    override var currentTaskStatus: IProcessTask.TaskHighlightProcessStatus = IProcessTask.TaskHighlightProcessStatus.UPLOAD_PICTURES
    /**
     * This step covers the UPLOAD range of overall progress, from its start to start plus its
     * width.
     */
    override var chainProgress: ChainProgress = ChainProgress(PictureProgressFactor.UPLOAD.toStartProgress(), PictureProgressFactor.UPLOAD.toProgressFactor())

    override fun handle(task: TASK): Single<TASK> {
        return Single.create { emitter ->
            task.alignProgress(chainProgress.startProgress)
            task.mVideoNet.fetchPictureUploadConfig(task)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap {
                    // every picked picture must exist locally before uploading
                    task.mPickPictureResponse?.pickedList?.forEach {
                        val path = task.mProcessConfig.picturePathMap?.get(it.picName)
                        if (path.isNullOrEmpty() || !File(path).exists()) {
                            // Throwing inside flatMap becomes an onError on the stream, so handle
                            // fails with reason 141 and no upload starts.
                            throw PostProcessException(
                                reasonCode = 141,
                                gsdkError = WrapperGSDKError(
                                    -129999,
                                    reasonCode = -1013
                                )
                            )
                        }
                    }
                    // A name with no path becomes an empty string, and distinct means two names
                    // sharing one file upload it only once.
                    val checkNotNull =
                        task.mPickPictureResponse!!.toPictureNameList().map { name ->
                            task.mProcessConfig.picturePathMap?.get(name) ?: ""
                        }.distinct()
                    task.mVideoNet.uploadPictures(checkNotNull, it, task, object : IProgressableInner {
                        override fun onProgress(progress: Float) {
                            // Raw upload progress is passed with this step's ChainProgress so the
                            // task can place it within the step's range.
                            task.alignChainProgress(chainProgress, progress)
                        }

                    })
                }.subscribe({
                    task.mPicturePath2TosKeyMap = it
                    // Progress jumps to the step end even if the last reported upload value fell
                    // short.
                    task.alignProgress(chainProgress.endProgress)
                    emitter.onSuccess(task)
                }, {
                    emitter.onError(it)
                })
        }
    }

}
