/*
 * Uploads image files in batches and reports one outcome through UploadCallback. Files already
 * keyed in the task's completed map are skipped at construction. startUploadImageList must run
 * first: it creates the HandlerThread and UploadHandler and starts up to the parallel limit of
 * uploaders. Uploaders post progress, per-file keys, errors, logs and completion to UploadHandler,
 * whose handlers run on that thread and start further batches until all files succeed. Error,
 * success or task interruption stops every uploader and ends status observation.
 */
package com.bytedance.ttgame.module.screenrecord.uploader

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message

import androidx.annotation.UiThread

import com.bytedance.ttgame.module.screenrecord.SingleDataObserver
import com.bytedance.ttgame.module.screenrecord.lib.common.ReplayManager
import com.bytedance.ttgame.module.screenrecord.lib.common.settings.ScreenRecordSettings
import com.bytedance.ttgame.module.screenrecord.net.PictureUploadConfigResponseData
import com.bytedance.ttgame.module.screenrecord.task.HighlightProcessTask
import com.bytedance.ttgame.module.screenrecord.uploader.image.V1PictureUploader

import java.util.LinkedList

import kotlin.properties.Delegates

import org.json.JSONException

import timber.log.Timber

/**
 * @description 管理文件上传的类，负责以下工作：
 * 1、创建上传子线程
 * 2、进行上传的⌚️编排，多线程，单线程，上传顺序
 * 3、维护和更新当前上传的进度，并回调外面
 * 4、维护FilePath和Resource Key的map，并回调外面
 * 5、任务中断、出错后回调
 */
class FileUploadController(
    private val mFileList: List<String>,
    private val mProcessTask: HighlightProcessTask,
    private val mCallBack: UploadCallback
) {
    /**
     * Maps each path to its uploaded key; filled in init and handleFileFinish and passed whole to
     * onSuccess.
     */
    private val mFilePath2TosKeyMap: HashMap<String, String> = HashMap()
    /**
     * Includes pre-completed files; equality with mTotalFileCount is the sole success test.
     */
    private var mUploadSuccessCount = 0
    private val mTotalFileCount: Int = mFileList.size
    private var mTotalProgress: Float = 0F
    /**
     * Pre-completed files start at 1, so they count toward the total from the first progress
     * event.
     */
    private val mFilePath2ProgressMap: HashMap<String, Float> = HashMap()
    private lateinit var mUploadHandler: UploadHandler
    private lateinit var mUploaderThread: HandlerThread
    private val mPendingUploadFileQueue = LinkedList(mFileList)
    private val mUploaderList = mutableListOf<IBaseUploader>()
    private var mUploadStopped = false                                        // guarded by mUploaderList
    /**
     * Both limits are set in startUploadImageList; an earlier read throws IllegalStateException
     * from the notNull delegate.
     */
    private var mTotalConcurrentUploader by Delegates.notNull<Int>()            // 同时处理的上传任务数量
    private var mUploaderImageLimit by Delegates.notNull<Int>()               // 单个Uploader最多处理的图片数量
    private lateinit var mUploaderType: UploaderType
    /**
     * Non-null once a start has got past its early returns; any later start then returns at once.
     */
    private var mPictureConfig: PictureUploadConfigResponseData? = null


    init {
        // Only files with a non-empty stored key leave the queue; the rest are uploaded.
        val it = mPendingUploadFileQueue.iterator()
        while (it.hasNext()) {
            val f = it.next()
            val uploadKey = mProcessTask.mUploadCompletedMap.get(f)
            if (!uploadKey.isNullOrEmpty()) {
                mFilePath2TosKeyMap[f] = uploadKey
                mFilePath2ProgressMap[f] = 1F
                mUploadSuccessCount++
                it.remove()
            }
        }
    }

    /**
     * A true status while the task is no longer processing stops all uploaders and reports an
     * interrupt, returning true; anything else returns false.
     */
    private val mTaskStatusObserver = object :
        SingleDataObserver<Boolean>(mProcessTask.mTaskStatusChangedLiveData, mProcessTask.mMainHandler) {
        override fun handle(data: Boolean): Boolean {
            if (data && !mProcessTask.isProcessStatus()) {
                stopUpload()
                mWrapperUploadCallBack.onInterrupt()
                return true
            }
            return false
        }
    }


    /**
     * Each terminal callback ends status observation first, so a later status change cannot add an
     * onInterrupt.
     */
    internal val mWrapperUploadCallBack: UploadCallback = object : UploadCallback {
        override fun onSuccess(filePath2TosKeyMap: HashMap<String, String>) {
            mTaskStatusObserver.endObserve()
            mCallBack.onSuccess(filePath2TosKeyMap)
        }

        override fun onError(errorCode: Long, errorMsg: String) {
            mTaskStatusObserver.endObserve()
            mCallBack.onError(errorCode, errorMsg)
        }

        override fun onInterrupt() {
            mTaskStatusObserver.endObserve()
            mCallBack.onInterrupt()
        }
    }


    private fun handleProgress(progressEvent: ProgressEvent) {
        // Each file adds its progress divided by the file count: 4 files, one pre-completed and
        // one at 0.5, give 0.25 + 0.125 = 0.375.
        mFilePath2ProgressMap[progressEvent.filePath] = progressEvent.progress
        var total = 0F
        mFilePath2ProgressMap.values.forEach {
            if (it != null) {
                total += it / mTotalFileCount
            }
        }
        // Only rises above 0.05 are sent: after 0.25, a total of 0.375 is reported but a following
        // 0.4 is not.
        if (total - mTotalProgress > 0.05) {
            mTotalProgress = total
            mWrapperUploadCallBack.onProgress(total)
        }
    }

    private fun handleFileFinish(singleFinishEvent: SingleFinishEvent) {
        mUploadSuccessCount++
        mFilePath2TosKeyMap[singleFinishEvent.filePath] = singleFinishEvent.tosKey
        // Also stored on the task, so a new controller for the same task skips this file.
        mProcessTask.mUploadCompletedMap[singleFinishEvent.filePath] = singleFinishEvent.tosKey
    }

    private fun handleError(errorEvent: ErrorEvent) {
        // One uploader's error stops all of them; only the code and message are forwarded.
        stopUpload()
        mWrapperUploadCallBack.onError(errorEvent.errorCode, errorEvent.errorMsg)
    }

    private fun handleLog(logEvent: LogEvent) {
        val logStr = logEvent.toString()
        Timber.tag("screenrecord-debug").d(logStr)
        // V1 events use the fixed key video_upload, and V3 events use each object's event field;
        // errors are caught per element, so the rest still send.
        when (logEvent.logType) {
            LogType.APPLOG_V1 -> {
                if (logEvent.events != null) {
                    for (i in 0 until logEvent.events!!.length()) {
                        try {
                            ReplayManager.sendLogV1("video_upload", logEvent.events!!.getJSONObject(i))
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
            LogType.APPLOG_V3 -> {
                if (logEvent.events != null) {
                    for (i in 0 until (logEvent.events!!.length())) {
                        try {
                            val eventObject = logEvent.events!!.getJSONObject(i)
                            eventObject?.let {
                                val eventKey = it.get("event").toString()
                                ReplayManager.sendLog(eventKey, eventObject)
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                }
            }
            else -> Unit
        }
    }

    private fun handleUploaderFinish(uploaderFinishEvent: UploaderFinishEvent) {
        val uploader = uploaderFinishEvent.uploader
        // Counts come from fileStatusMap, where true marks a successful file.
        val total = uploaderFinishEvent.uploader.fileStatusMap.size
        val success = uploaderFinishEvent.uploader.fileStatusMap.filter { it.value }.size
        mProcessTask.mProcessTracker.pictureUploadResult(
            usePictureUploadSdkV2 = ScreenRecordSettings.isUsePictureUploadSdkV2,
            totalConsume = uploaderFinishEvent.uploader.duration,
            totalFileSize = uploaderFinishEvent.uploader.totalFileSize,
            totalFile = total,
            uploadSuccessFile = success
        )
        // 可能出现uploader上传部分文件成功，部分文件失败的情况，这时应该去取下一组文件上传
        if (mUploadSuccessCount == mTotalFileCount) {
            // The 0.05 step can leave progress below 1, so 1 is sent once before success.
            if (mTotalProgress != 1F) {
                mTotalProgress = 1F
                mWrapperUploadCallBack.onProgress(mTotalProgress)
            }
            stopUpload()
            mWrapperUploadCallBack.onSuccess(mFilePath2TosKeyMap)
        } else {
            // 还有剩余的文件上传，需要继续加入上传队列
            val  hasNext = uploadNext()
            // False means the queue is empty or the upload has stopped; then only a log line is
            // written.
            if (!hasNext) {
                Timber.tag("screenrecord-debug").d("All the files are starting to upload !")
            }
        }
    }

    /**
     * A repeat start returns at once, an empty list reports error -1, and a list fully done in
     * init reports progress 1 and success without starting a thread.
     */
    @UiThread
    fun startUploadImageList(config: PictureUploadConfigResponseData) {
        if (mPictureConfig != null) return
        if (mFileList.isNullOrEmpty()) {
            mWrapperUploadCallBack.onError(-1, "mFileList.isNullOrEmpty() !")
            return
        }
        if (mTotalFileCount == mUploadSuccessCount) {
            mTotalProgress = 1F
            mWrapperUploadCallBack.onProgress(mTotalProgress)
            mWrapperUploadCallBack.onSuccess(mFilePath2TosKeyMap)
            return
        }

        // 创建子线程
        mUploaderThread = HandlerThread("UploaderEvent-Thread")
        mUploaderThread.start()
        // Reading looper after start waits until the thread has prepared it.
        val uploaderLooper: Looper = mUploaderThread.looper
        mUploadHandler = UploadHandler(this, uploaderLooper)

        mPictureConfig = config

        mUploaderType = if (ScreenRecordSettings.isUsePictureUploadSdkV2) {
            UploaderType.V2_PICTURE
        } else {
            UploaderType.V1_PICTURE
        }

        // 获取管控参数
        mTotalConcurrentUploader = ScreenRecordSettings.imageUploadParallelNum()
        mUploaderImageLimit = ScreenRecordSettings.imageUploadCountPerTask()

        var taskCount = 0
        // Starts at most the parallel limit: 25 files, 10 per uploader and parallel 2 start two
        // uploaders of 10 files, and the last 5 start when one finishes.
        while (taskCount < mTotalConcurrentUploader) {
            val hasNext = uploadNext()
            if (hasNext) {
                taskCount++
            } else {
                break
            }
        }

        mTaskStatusObserver.startObserve()
    }


    /**
     * 从待上传的队列里面取出新的任务，加入到上传队列里面去
     * @return false代表已经没有任务可以下发了
     */
    private fun uploadNext(): Boolean {
        if (mPendingUploadFileQueue.isEmpty()) {
            return false
        }
        val fileList = mutableListOf<String>()
        // poll returns null when the queue runs out, ending a short final batch; an empty path
        // also ends it.
        while (fileList.size < mUploaderImageLimit) {
            val peekFile = mPendingUploadFileQueue.poll()
            if (!peekFile.isNullOrEmpty()) {
                fileList.add(peekFile)
            } else {
                break
            }
        }
        // Shares the lock with stopUpload: after a stop no uploader is created, and the files
        // polled above are dropped.
        synchronized(mUploaderList) {
            if (mUploadStopped) {
                return false
            }
            val uploader = createUploader(fileList, mUploaderType)
            mUploaderList.add(uploader)
            uploader.start()
        }
        return true
    }

    // 创建图片上传模块
    private fun createUploader(list: List<String>, uploaderType: UploaderType): IBaseUploader {
        val appId = ReplayManager.appId
        val did = ReplayManager.getDeviceId()
        // Both uploader types get the same params, built from the config region, app id and device
        // id.
        val serverParams = "region=${mPictureConfig!!.toConfig().region}&appid=$appId&did=$did"
        if (uploaderType == UploaderType.V2_PICTURE) {
            // Any Throwable while loading, casting or initializing V2 by reflection falls back to
            // V1.
            try {
                val uploader = Class.forName("com.bytedance.ttgame.module.screenrecord.uploader.image.V2PictureUploader")
                    .newInstance() as IBaseUploader
                uploader.init(mUploadHandler, list, mPictureConfig!!.toConfig(), serverParams)
                return uploader
            } catch (e: Throwable) {
                if (ReplayManager.debug) {
                    e.printStackTrace()
                }
                Timber.tag("screenrecord-debug").d("load v2 pic uploader failed, fallback to v1")
            }
        }

        val uploader = V1PictureUploader()
        uploader.init(mUploadHandler, list, mPictureConfig!!.toConfig(), serverParams)
        return uploader
    }


    /**
     * Quits the handler so uploaders can no longer post, then closes all uploaders under the list
     * lock; calling it before startUploadImageList throws on the lateinit handler.
     */
    fun stopUpload() {
        mUploadHandler.quit()
        synchronized(mUploaderList) {
            mUploadStopped = true
            mUploaderList.forEach { it.close() }
        }
    }


    class UploadHandler(
        val fileUploadController: FileUploadController,
        looper: Looper
    ) : Handler(looper), IUploadHandler {
        /**
         * Pairs the hasQuit check in sendMsg with quit, so nothing is enqueued once quit has run.
         */
        private val mQuitLock = Any()
        private var hasQuit = false

        override fun sendMsg(what: Int, obj: Any?) {
            synchronized(mQuitLock) {
                if (!hasQuit) {
                    obtainMessage(what, obj).sendToTarget()
                }
            }
        }

        fun quit() {
            synchronized(mQuitLock) {
                hasQuit = true
                // Quitting the looper discards queued messages, so events posted before the stop
                // are not handled.
                fileUploadController.mUploaderThread.quit()
            }
        }

        override fun handleMessage(msg: Message) {
            Timber.tag("screenrecord-debug").d("handleMessage() called with: msg = $msg")
            // obj is cast by message code, so each code must carry its own event type; unknown
            // codes are ignored.
            when (msg.what) {
                UploaderMsgCode.MSG_SINGLE_PROGRESS -> fileUploadController.handleProgress(msg.obj as ProgressEvent)
                UploaderMsgCode.MSG_FILE_FINISH -> fileUploadController.handleFileFinish(msg.obj as SingleFinishEvent)
                UploaderMsgCode.MSG_ERROR -> fileUploadController.handleError(msg.obj as ErrorEvent)
                UploaderMsgCode.MSG_LOG -> fileUploadController.handleLog(msg.obj as LogEvent)
                UploaderMsgCode.MSG_UPLOADER_FINISH -> fileUploadController.handleUploaderFinish(msg.obj as UploaderFinishEvent)
            }
        }
    }
}
