/*
 * Hands a light edit of video clips, background music and stickers to a service and exposes the
 * result as an Observable that emits the output path once. Each subscription takes a permit from
 * the inherited sEditorSemaphore and sends every input by intent. It then blocks for up to 350
 * seconds on waitLatch before reading the inherited resultError and msg. Progress goes to the
 * task's IProcessMonitor as phase 0 at the start and phase 2 at the end. The permit is released
 * right after the wait, or in doOnError when a failure arrives while it is still held.
 * cancelMediaEditor asks WorkerService to cancel a task by id.
 */
package com.bytedance.ttgame.module.screenrecord.process.simple

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.bytedance.ttgame.module.screenrecord.IProcessMonitor
import com.bytedance.ttgame.module.screenrecord.IProcessTask
import com.bytedance.ttgame.module.screenrecord.PostProcessError
import com.bytedance.ttgame.module.screenrecord.PostProcessException
import com.bytedance.ttgame.module.screenrecord.TaskProcessException
import com.bytedance.ttgame.module.screenrecord.Util
import com.bytedance.ttgame.module.screenrecord.WrapperGSDKError
import com.bytedance.ttgame.module.screenrecord.api.ISimpleStickerInfo
import com.bytedance.ttgame.module.screenrecord.api.SimpleBGMInfo
import com.bytedance.ttgame.module.screenrecord.api.SimpleOutputInfo
import com.bytedance.ttgame.module.screenrecord.api.SimpleVideoInfo
import com.bytedance.ttgame.module.screenrecord.process.VideoEditorProxy
import com.bytedance.ttgame.module.screenrecord.process.WorkerService

import io.reactivex.Observable
import io.reactivex.ObservableEmitter

import java.io.Serializable
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

import timber.log.Timber

class MediaEditorProxy(app: Context) : VideoEditorProxy(app) {
  fun lightProcess(prepare: Boolean, processTask: IProcessTask, videoInfoList: List<SimpleVideoInfo>,
                   bgmInfoList: List<SimpleBGMInfo>,
                   stickerInfoList: List<ISimpleStickerInfo>,
                   outputInfo: SimpleOutputInfo, outputPath: String): Observable<String> {
    // Per-call flag that records whether the permit is held, so only one of the normal release or
    // doOnError gives it back; a task that fails the status check errors out with this still true,
    // and doOnError then frees its permit.
    val permitHeld = AtomicBoolean(false)
    return Observable.create<String> { emitter: ObservableEmitter<String> ->
      Timber.tag("screenrecord-debug").d("taskId: ${processTask.mTaskId} lightProcess before sEditorSemaphore.acquire()")
      // Blocks the subscribing thread until a permit is free, which limits how many editor runs go
      // at once.
      sEditorSemaphore.acquire()
      permitHeld.set(true)
      Timber.tag("screenrecord-debug").d("taskId: ${processTask.mTaskId} lightProcess after sEditorSemaphore.acquire()")
      // Checked after the acquire because the task may leave PROCESS while waiting; returning here
      // leaves permitHeld true for doOnError to release.
      if (processTask.mTaskStatus != IProcessTask.TaskStatus.PROCESS) {
        Timber.tag("screenrecord-debug").d("call lightProcess: cancel")
        emitter.onError(TaskProcessException(IProcessTask.TaskHighlightProcessStatus.LOCAL_EDITOR))
        return@create
      }
      val names = arrayOf<String>("", "")
      guessEventName(videoInfoList, bgmInfoList, stickerInfoList, names)
      val method = names[0]
      val eventName = names[1]
      val startTS = System.currentTimeMillis()
      // processTask must also implement IProcessMonitor; otherwise the cast throws inside create,
      // and that reaches doOnError as an error.
      val monitor = processTask as IProcessMonitor
      monitor.debugProcessMonitor(eventName, 0, extra = "videoInfoList: $videoInfoList, bgmInfoList: $bgmInfoList, stickerInfoList: $stickerInfoList, outputInfo: $outputInfo")
      val intent = createIntent(this, "media_editor_light_process")
      intent.putExtra("task_id", processTask.mTaskId)
      // Lists are copied into ArrayList so the extras are Serializable; outputInfo must likewise
      // implement Serializable, or the cast below throws.
      intent.putExtra("simple_video_info_list", ArrayList(videoInfoList))
      intent.putExtra("simple_bgm_info_list", ArrayList(bgmInfoList))
      intent.putExtra("sticker_info_list", ArrayList(stickerInfoList))
      intent.putExtra("simple_output_info", outputInfo as Serializable)
      intent.putExtra("output_mp4_path", outputPath)
      app.startService(intent)
      // await returns false when 350 seconds pass without the latch opening, and that counts as a
      // timeout.
      val timesOut = !waitLatch.await(350, TimeUnit.SECONDS)
      // Cleared before the release so doOnError, which also runs for the error branches below,
      // does not release a second time.
      permitHeld.set(false)
      sEditorSemaphore.release()
      val duration = System.currentTimeMillis() - startTS
      if (timesOut) {
        val err = WrapperGSDKError(-129999, extraErrorCode = -1000, additionalInfo = "light process err_code: ${resultError}, err_msg: ${msg}")
        monitor.debugProcessMonitor(eventName, 2, resultCode = 144, duration = duration, extra = err.additionalInfo)
        emitter.onError(PostProcessException(error = PostProcessError.OTHER_ERROR, reasonCode = 144, gsdkError = err))
        return@create
      }
      // Zero means success; -1000 maps to the same TaskProcessException as the status check, and
      // any other code becomes OTHER_ERROR with reason 145.
      if (resultError == 0) {
        Util.debugMonitor(method, 0)
        monitor.debugProcessMonitor(eventName, 2, duration = duration, extra = msg ?: "")
        emitter.onNext(outputPath)
        emitter.onComplete()
      } else {
        monitor.debugProcessMonitor(eventName, 2, resultCode = 145, duration = duration, extra = "light process err_code: ${resultError}, err_msg: ${msg}")
        if (resultError == -1000) {
          emitter.onError(TaskProcessException(IProcessTask.TaskHighlightProcessStatus.LOCAL_EDITOR))
        } else {
          emitter.onError(PostProcessException(error = PostProcessError.OTHER_ERROR, reasonCode = 145, gsdkError = WrapperGSDKError.toOther("light process err_code: ${resultError}, err_msg: ${msg}")))
        }
      }
    }.doOnError { e ->
      Timber.tag("screenrecord-debug").d("addBGM doOnError: sEditorSemaphore.availablePermits() = ${sEditorSemaphore.availablePermits()}")
      // Give the permit back if the failing task still holds it
      if (permitHeld.getAndSet(false)) {
        sEditorSemaphore.release()
      }
    }
  }
  
  /**
   * Fills names[0] (method) and names[1] (event name) in place: no BGM with at least one sticker,
   * e.g. 0 BGM and 2 stickers, gives add_sticker; any other mix, such as 1 BGM plus stickers or no
   * stickers, gives light_process. The video list is not consulted.
   */
  private fun guessEventName(videoInfoList: List<SimpleVideoInfo>,
                             bgmInfoList: List<SimpleBGMInfo>,
                             stickerInfoList: List<ISimpleStickerInfo>,
                             names: Array<String>) {
    if (bgmInfoList.isEmpty() && stickerInfoList.isNotEmpty()) {
      names[0] = "add_sticker"
      names[1] = "add_sticker"
    } else {
      names[0] = "light_process"
      names[1] = "light_process"
    }
  }
  
  /**
   * Sends media_editor_cancel for taskId to WorkerService and passes this proxy as the client
   * binder; it does not touch the semaphore or the latch itself.
   */
  fun cancelMediaEditor(taskId: String) {
    val intent = Intent(app, WorkerService::class.java)
    val bundle = Bundle()
    bundle.putBinder("client", this)
    intent.putExtra("client_bundle", bundle)
    intent.putExtra("task_id", taskId)
    intent.putExtra("cmd", "media_editor_cancel")
    app.startService(intent)
  }
}
