/*
 * Runs video preview by pairing a VideoProducer, which fills the renderer's frame queue from the
 * clips and stickers given to setTimeline, with a VideoRender that draws to a Surface. prepare
 * starts the producer and waits for its start signal before setting up EGL. refreshState asks the
 * renderer to draw for the current serial number, time and clock. seek sends a new position and
 * serial number to the producer. getOutput supplies no MediaClock.
 */
package com.bytedance.game.geditor.preview

import android.view.Surface
import com.bytedance.game.geditor.MediaEditorEngine
import com.bytedance.game.geditor.api.GVideoEncodeSetting
import com.bytedance.game.geditor.model.inner.InnerSticker
import com.bytedance.game.geditor.model.inner.InnerVideoClip
import com.bytedance.game.geditor.util.Clock
import com.bytedance.game.geditor.util.EditorLog
import com.bytedance.game.geditor.util.MediaClock
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit

class VideoPreview(
    private val startTime: Long,
    private val mEventHandler: MediaEditorEngine.EventHandler,
    private val mEncodeSetting: GVideoEncodeSetting,
    private val surface: Surface? = null) : Preview {

    companion object {
        private const val TAG = "VideoPreview"
    }

    private var state: Int = Preview.STATE_READY

    private var released: Boolean = false

    private var serialNumber: Int = 0

    private val renderer: VideoRender
    private val feeder: VideoProducer

    init {
        // surface must be non-null here despite its default; otherwise the !! throws a
        // NullPointerException during construction.
        renderer = VideoRender(this, mEncodeSetting, surface!!)
        // The producer writes into the renderer's own frame queue, and that queue is what links
        // the two.
        feeder = VideoProducer(renderer.getFrameQueue(), startTime, mEventHandler, mEncodeSetting)
    }

    fun setSurface(surface: Surface) {
        renderer.setSurface(surface)
    }

    fun setTimeline(videoClipList: List<InnerVideoClip>, stickerList: List<InnerSticker>) {
        feeder.addClipsAndStickers(videoClipList, stickerList)
    }

    override fun getState(): Int {
        return state
    }

    override fun prepare(serialNumber:Int):Boolean {
        EditorLog.info("$TAG prepare() begin")
        this.serialNumber = serialNumber
        // Starts with no permits. onStarted captures the renderer's current context and then
        // releases the single permit that unblocks prepare.
        val completeLoadingSemaphore = Semaphore(0)
        feeder.setListener(object : VideoProducer.StartListener {
            override fun onStarted() {
                renderer.captureCurrentContext()
                completeLoadingSemaphore.release()
            }
        })
        feeder.start(serialNumber)
        // Waits at most 3 seconds for onStarted. On timeout prepare returns false, and setupEgl
        // never runs.
        if (!completeLoadingSemaphore.tryAcquire(3, TimeUnit.SECONDS)) {
            return false
        };
        renderer.setupEgl()
        EditorLog.info("$TAG prepare() end")
        return true
    }

    override fun pause() {
        state = Preview.STATE_PLAYING
    }

    /**消费队列*/
    override fun refreshState(playing: Boolean, timeUs: Long)  {
        //状态由Render决定
        state = if (renderer.render(playing, serialNumber, timeUs, Clock.now())) {
            Preview.STATE_PLAYING
        } else {
            Preview.STATE_READY
        }
    }

    override fun flush() {

    }

    override fun seek(serialNumber:Int, timeUs: Long) {
        state = Preview.STATE_PLAYING
        this.serialNumber = serialNumber
        feeder.seekTo(serialNumber, timeUs)
    }

    override fun release() {
        // The flag makes later calls do nothing. The renderer is released before the producer is
        // shut down.
        if (!released) {
            released = true
            renderer.release()
            feeder.shutdown()
        }
    }

    override fun getOutput(): MediaClock? {
        return null
    }
}
