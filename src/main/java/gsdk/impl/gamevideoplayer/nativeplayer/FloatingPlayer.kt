/*
 * Adds overlay controls to the base floating player. It inflates a window overlay (type 0) and a
 * fullscreen overlay (type 1), binds their close, switch and play/pause buttons, and drives a
 * fullscreen seek bar with time labels. A main-looper handler polls the player's time every 500 ms
 * and carries every view change the state listener makes. The init block relies on the base init
 * having created floatingWindow and player, and it assigns the lateinit views before the first
 * updater post. Release stops polling before the window is released.
 */
package gsdk.impl.gamevideoplayer.nativeplayer

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.bytedance.gmvideoplayer.core.impl_native.floating.FloatingEvents
import com.bytedance.gmvideoplayer.player.base.api.PlayerStateListener
import com.bytedance.ttgame.module.gamevideoplayer.impl.nativeplayer.R

class FloatingPlayer(activity: Activity, width: Int, height: Int) :
    BaseFloatingPlayer(activity, width, height) {
    /**
     * All view updates in this class are posted through this handler onto the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    private lateinit var windowPlayPauseView: ImageView
    private lateinit var fullscreenPlayPauseView: ImageView
    private lateinit var fullscreenPlayTimeView: TextView
    private lateinit var fullscreenDurationTimeView: TextView
    private lateinit var fullscreenSeekBar: SeekBar

    /**
     * These hold the bar position and player time at touch start, for the slide report sent when
     * the touch ends.
     */
    private var seekProgress: Int = 0
    private var seekTime: Double = 0.0
    /**
     * While true, the updater leaves the seek bar alone so a drag is not overwritten.
     */
    private var isTracking: Boolean = false

    private val progressUpdater = object : Runnable {
        override fun run() {
            val time = player.time
            val duration = player.duration
            fullscreenPlayTimeView.text = TimeFormatter.formatTime(time)
            fullscreenDurationTimeView.text = TimeFormatter.formatTime(duration)
            // Gives a percentage: time 30 with duration 120 gives 25. A zero duration makes the
            // division NaN (0) or infinite (Int.MAX_VALUE).
            val progress = ((time / duration) * 100).toInt()
            if (!isTracking) {
                fullscreenSeekBar.progress = progress
            }
            // Runs every 500 ms from the first post in init until release.
            handler.postDelayed(this, 500)
        }
    }

    private val playerStateListener = object : PlayerStateListener {
        override fun onPlayerStateChanged(state: Int, extra: Int, info: String?) {
            // state 2 shows the pause icon, 3 the play icon, 4 the play icon unless looping
            val windowId = when (state) {
                2 -> R.drawable.gsdk_videoplayer_ic_window_pause
                3 -> R.drawable.gsdk_videoplayer_ic_window_play
                4 -> if (loop) null else R.drawable.gsdk_videoplayer_ic_window_play
                else -> null
            }

            if (windowId != null) {
                handler.post { windowPlayPauseView.setImageResource(windowId) }
            }

            val fullscreenId = when (state) {
                2 -> R.drawable.gsdk_videoplayer_ic_fullscreen_pause
                3 -> R.drawable.gsdk_videoplayer_ic_fullscreen_play
                4 -> if (loop) null else R.drawable.gsdk_videoplayer_ic_fullscreen_play
                else -> null
            }

            if (fullscreenId != null) {
                handler.post {
                    fullscreenPlayPauseView.setImageResource(fullscreenId)
                }
            }
            // On completion without looping, the current overlay is shown and kept open. Entering
            // state 2 turns auto-dismiss back on for every overlay.
            if (!loop && state == 4) {
                handler.post {
                    floatingWindow.showOverlay(floatingWindow.getCurrentType())
                    floatingWindow.setOverlayAutoDismissForAll(false)
                }
            } else if (state == 2) {
                handler.post {
                    floatingWindow.setOverlayAutoDismissForAll(true)
                }
            }
        }
    }

    init {
        val floatingWindowLayout =
            floatingWindow.inflateOverlay(
                0,
                R.layout.gsdk_videoplayer_layout_floating_window
            )
        // The isWindow flag decides which overlay's dismiss timer a click resets and whether
        // events are labelled "window" or "fullscreen".
        floatingWindowLayout.findAndBindView<View>(R.id.iv_close, true)
        floatingWindowLayout.findAndBindView<View>(R.id.iv_change_type, true)
        windowPlayPauseView = floatingWindowLayout.findAndBindView<ImageView>(R.id.iv_play_pause, true)
        val floatingFullscreenLayout = floatingWindow.inflateOverlay(
            1,
            R.layout.gsdk_videoplayer_layout_floating_fullscreen,
        )
        floatingFullscreenLayout.findAndBindView<View>(R.id.iv_close, false)
        floatingFullscreenLayout.findAndBindView<View>(R.id.iv_change_type, false)
        fullscreenPlayPauseView = floatingFullscreenLayout.findAndBindView<ImageView>(R.id.iv_play_pause, false)
        fullscreenPlayTimeView = floatingFullscreenLayout.findViewById(R.id.tv_play_time)
        fullscreenDurationTimeView = floatingFullscreenLayout.findViewById(R.id.tv_duration_time)
        fullscreenSeekBar = floatingFullscreenLayout.findViewById(R.id.seek_bar)
        fullscreenSeekBar.setOnSeekBarChangeListener(
            object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                    // Auto-dismiss is turned off for the fullscreen overlay while the user drags.
                    floatingWindow.setOverlayAutoDismissForView(1, false)
                    seekProgress = seekBar.progress
                    seekTime = player.time
                    isTracking = true
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    val duration = player.duration
                    // Converts the percentage back to seconds: duration 200 with progress 40 seeks
                    // to 80.
                    val seekStartSec = duration * seekBar.progress / 100
                    FloatingEvents.reportProgressBarSlide(seekTime, seekProgress, seekStartSec, seekBar.progress, duration)
                    // Playback is started first when paused, so the seek resumes playing.
                    if (!player.isPlaying()) {
                        player.play()
                    }
                    player.seekTo(seekStartSec)
                    floatingWindow.setOverlayAutoDismissForView(1, true)
                    isTracking = false
                }
            },
        )
        // The listener and polling start last, after every view they touch has been assigned.
        player.addPlayerStateListener(playerStateListener)
        handler.post(progressUpdater)
    }

    override fun release() {
        // The updater re-posts itself, so it must be removed here or it would keep running after
        // release.
        handler.removeCallbacks(progressUpdater)
        super.release()
    }

    /**
     * Finds the view by id, attaches the shared click handler and casts it unchecked to the
     * caller's type.
     */
    private fun <V : View> View.findAndBindView(id: Int, isWindow: Boolean): V {
        return findViewById<View>(id).apply {
            setOnClickListener { handleClick(isWindow, it) }
        } as V
    }

    /**
     * Resets the dismiss timer of the clicked overlay, then acts on the view id and reports the
     * matching event. Close calls this class's release, which also stops polling. The switch
     * button toggles between types 0 and 1 based on the current type.
     */
    private fun handleClick(isWindow: Boolean, view: View) {
        floatingWindow.resetOverlayDismissTimer(
            if (isWindow) 0 else 1,
        )
        val type = if (isWindow) "window" else "fullscreen"
        when (view.id) {
            R.id.iv_close -> {
                FloatingEvents.reportCloseClick(type)
                release()
            }

            R.id.iv_change_type -> {
                if (floatingWindow.getCurrentType() == 0) {
                    FloatingEvents.reportFullscreenClick()
                    floatingWindow.showView(1)
                } else {
                    FloatingEvents.reportWindowClick()
                    floatingWindow.showView(0)
                }
            }

            R.id.iv_play_pause -> {
                if (player.isPlaying()) {
                    FloatingEvents.reportPauseClick(type)
                    player.pause()
                } else {
                    FloatingEvents.reportPlayClick(type)
                    player.play()
                }
            }

            else -> {}
        }
    }
}
