/*
 * Streams a video from a URL into a local file through RxJava, and copies an input stream to a
 * file for a processing task. downloadVideo builds a cold Observable. On an IO thread it opens the
 * network stream, writes into a timestamped temp file in the target folder, then renames the temp
 * file to parentPath/fileName. Progress, cancellation and completion are all sent as
 * VideoStatusInfo events through onNext, while failures surface as DownloadVideoException via
 * onError. A shared AtomicBoolean set by the caller stops the copy between reads.
 */
package com.bytedance.ttgame.module.screenrecord.download

import com.bytedance.ttgame.module.screenrecord.IProcessTask
import com.bytedance.ttgame.module.screenrecord.InnerVideoFileInfo
import com.bytedance.ttgame.module.screenrecord.TaskProcessException
import com.bytedance.ttgame.module.screenrecord.Util
import com.bytedance.ttgame.module.screenrecord.api.VideoStatusInfo
import com.bytedance.ttgame.module.screenrecord.lib.common.ReplayManager
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.util.concurrent.atomic.AtomicBoolean

class DownloadManager {
    companion object {
        /**
         * Nothing runs until subscription, since the work starts from Observable.just(1) moved
         * onto Schedulers.io(). Status codes sent are 1 for progress, 2 for done and 4 for
         * cancelled.
         */
        fun downloadVideo(fileInfo: InnerVideoFileInfo, cancelDownloadSwitch: AtomicBoolean): Observable<VideoStatusInfo> {

            Util.debugMonitor("download_video", -1, null, "info: $fileInfo")

            //文件保存的逻辑，下载流程如下
            /**
             * 1 准备下载输入流
             * 2 检查保存地址是否合法
             * 3 创建临时文件，写入数据
             * 4 重命名临时文件
             * 5 返回结果
             * 返回结果的方式，是封装 VideoStatusInfo 通过onNext 返回。
             */

            val downloadOb = Observable.just(1).observeOn(Schedulers.io())
                .flatMap {
                    // Throwing inside flatMap turns a missing client or stream wrapper into an
                    // onError with ERROR_NO_CONNECTION instead of a crash.
                    val wrapper = ReplayManager.sNetClient?.getInputStreamWrapper(fileInfo.url)
                        ?: throw DownloadVideoException(
                            TTDownloadErrorCode.ERROR_NO_CONNECTION,
                            "网络接口无法得到Connection或者InputStream"
                        )
                    Observable.create<VideoStatusInfo> { emitter ->
                        wrapper.use {
                            DownloadErrorUtils.checkSavePathValid(fileInfo)
                            val totalLength: Long = wrapper.length
                            // A length of zero or less means the size is unknown, so progress
                            // events and the final length check are both skipped.
                            val canUpdateProgress: Boolean = totalLength > 0
                            // 创建临时文件
                            val tempFile: File = createTempFile(fileInfo)
                            // Progress is reported in tenths: for 1000 bytes the step is 100, so
                            // events fire once downloaded bytes reach 100, 200 and so on. Below 10
                            // bytes the step is 0, so every read emits an event.
                            val deltaLength = totalLength / 10
                            var nextProgressLength = deltaLength
                            val byteArray = ByteArray(1024 * 4)
                            var downloadProgress: Long = 0
                            try {
                            FileOutputStream(tempFile).use {
                                val inputStream = wrapper.getInputStream()
                                while (true) {
                                    //"下载过程中取消, 删除临时文件"
                                    if (cancelDownloadSwitch.get()) {
                                        tempFile.delete()
                                        emitter.onNext(
                                            createVideoStatusInfo(
                                                fileInfo,
                                                4,
                                                downloadProgress,
                                                totalLength
                                            )
                                        )

                                        emitter.onComplete()
                                        Util.debugMonitor(
                                            "download_video",
                                            1,
                                            "user delete downloadTask, videoFileInfo: $fileInfo"
                                        )
                                        return@create
                                    }

                                    // A return of -1 at end of stream, and also a return of 0,
                                    // both end the loop.
                                    val readLength = inputStream.read(byteArray)
                                    if (readLength > 0) {
                                        it.write(byteArray, 0, readLength)
                                        downloadProgress += readLength
                                        if (canUpdateProgress && downloadProgress >= nextProgressLength) {
                                            emitter.onNext(
                                                createVideoStatusInfo(
                                                    fileInfo,
                                                    1,
                                                    downloadProgress,
                                                    totalLength
                                                )
                                            )
                                            nextProgressLength += deltaLength
                                        }
                                    } else {
                                        break
                                    }
                                }
                                // A short body with a known length is rejected here, before the
                                // rename, so a truncated file never replaces the target.
                                if (canUpdateProgress && downloadProgress < totalLength) {
                                    throw DownloadVideoException(TTDownloadErrorCode.ERROR_CUR_NOT_EQUALS_TOTAL)
                                }
                                it.flush()
                            }
                            } catch (e: Exception) {
                                // Any failure while writing removes the temp file and rethrows, so
                                // the subscriber gets onError and no stray .tp file remains.
                                tempFile.delete()
                                throw e
                            }
                            // 下载完成
                            Util.debugMonitor("download_video", 0, "videoFileInfo: $fileInfo")
                            // 重命名临时文件
                            this.renameTempFile(fileInfo, tempFile)
                            // 写入发送完成事件
                            emitter.onNext(
                                createVideoStatusInfo(
                                    fileInfo,
                                    2,
                                    totalLength,
                                    totalLength
                                )
                            )
                            // Completion is emitted only after the rename succeeds; a rename
                            // failure throws first and becomes onError.
                            emitter.onComplete()
                        }
                    }
                }

            return downloadOb

        }

        /**
         * 重命名临时文件
         */
        private fun renameTempFile(info: InnerVideoFileInfo, tempFile: File) {
            // An existing file at the target path is deleted first, because renameTo may not
            // overwrite it.
            val resultFile = File(info.parentPath + "/" + info.fileName)
            if (resultFile.exists() && resultFile.isFile) {
                val result: Boolean = resultFile.delete()
                if (!result) {
                    throw DownloadVideoException(TTDownloadErrorCode.ERROR_TARGET_FILE_DELETE_FAILED)
                }
            }
            // renameTo reports failure by returning false rather than throwing, so the result is
            // turned into an exception here.
            val result: Boolean = tempFile.renameTo(resultFile)
            if (!result) {
                throw DownloadVideoException(TTDownloadErrorCode.ERROR_TEMP_TO_TARGET_FAILED)
            }
        }

        /**
         * 创建临时文件，为下载完成后重命名做准备
         */
        private fun createTempFile(info: InnerVideoFileInfo): File {
            // The temp file is created in the same folder as the final file, so the later rename
            // stays within one directory.
            val parentDir: File = File(info.parentPath.toString())
            var result: Boolean = (parentDir.exists() && parentDir.isDirectory)
            if (!result) {
                result = parentDir.mkdirs()
                if (!result) {
                    throw DownloadVideoException(TTDownloadErrorCode.ERROR_TEMP_FILE_CREATE_FAILED)
                }
            }
            // Prefixing the current milliseconds keeps temp names for the same fileName from
            // colliding, for example 1700000000000_clip.mp4.tp.
            val tempFile: File = File(
                parentDir,
                System.currentTimeMillis().toString() + "_" + info.fileName + ".tp"
            )
            if (tempFile.exists() && tempFile.isFile) {
                tempFile.delete()
            }
            // createNewFile returns false if the file already exists, so a failed delete above is
            // caught here.
            result = tempFile.createNewFile()
            if (!result) {
                throw DownloadVideoException(TTDownloadErrorCode.ERROR_TEMP_FILE_CREATE_FAILED)
            }
            return tempFile
        }

        private fun createVideoStatusInfo(
            fileInfo: InnerVideoFileInfo,
            status: Int,
            downloadLen: Long,
            totalLen: Long
        ): VideoStatusInfo {
            // Progress is the float ratio of downloaded to total bytes. With an unknown length of
            // 0 the cancel event's ratio is NaN for 0 bytes or Infinity otherwise, while the
            // completion event gives NaN.
            return VideoStatusInfo(
                fileInfo.aliasId,
                status,
                downloadLen.toFloat() / totalLen,
                null,
                fileInfo.url,
                fileInfo.parentPath + "/" + fileInfo.fileName, null,
                downloadLen,
                totalLen
            )
        }

        /**
         * Copies input into dstFile in 4 KB chunks. The caller still owns input, because only the
         * output stream is closed here.
         */
        fun writeFile(input: InputStream, dstFile: File, task: IProcessTask? = null) {
            FileOutputStream(dstFile).use { fileOutputStream ->
                val byteArray = ByteArray(1024 * 4)
                while (true) {
                    //check task status
                    if (task != null) {
                        // Before every read the task must still be in PROCESS. Any other status
                        // aborts the copy with a TaskProcessException tagged DOWNLOAD_VIDEO, and
                        // the bytes already written stay in dstFile.
                        if (task.mTaskStatus != IProcessTask.TaskStatus.PROCESS) {
                            throw TaskProcessException(
                                IProcessTask.TaskHighlightProcessStatus.DOWNLOAD_VIDEO
                            )
                        }
                    }
                    val readLength = input.read(byteArray)
                    if (readLength > 0) {
                        fileOutputStream.write(byteArray, 0, readLength)
                    } else {
                        break
                    }
                }
                fileOutputStream.flush()
            }
        }
    }
}
