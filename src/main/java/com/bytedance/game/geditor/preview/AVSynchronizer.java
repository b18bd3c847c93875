/*
 * Keeps a set of audio and video previews in step with one renderer clock and drives playback
 * through handler messages. prepare readies each preview with the current seek generation and
 * reports success or failure. start runs the clock and posts MSG_TICK, and each tick syncs the
 * clock, refreshes playing previews and reschedules itself about 10 ms later. seek bumps the
 * generation and repositions every preview, while pause stops the clock, flushes previews and
 * drops pending ticks; status goes to the engine's status listener and progress goes out as
 * MSG_PROGRESS in microseconds.
 */
package com.bytedance.game.geditor.preview;

import android.view.Surface;

import com.bytedance.game.geditor.MediaEditorEngine;
import com.bytedance.game.geditor.MediaEditorEngine.EventHandler;
import com.bytedance.game.geditor.MediaPreviewEngine;
import com.bytedance.game.geditor.api.GMediaPreview;
import com.bytedance.game.geditor.api.ProcessorErrorCode;
import com.bytedance.game.geditor.config.GMediaEditorConfig;
import com.bytedance.game.geditor.util.Clock;
import com.bytedance.game.geditor.util.EditorLog;
import com.bytedance.game.geditor.util.RendererClock;

import java.util.ArrayList;
import java.util.List;

public class AVSynchronizer {
    public static final String TAG ="AVSynchronizer";

    /**
     * Previews in the order they were added; prepare, tick, seek, pause and release all walk this
     * list in that order.
     */
    private final List<Preview> synchronizers = new ArrayList<>();

    /**
     * Last VideoPreview passed to addSynchronizer, or null; it gets an immediate refresh after
     * prepare and after each seek.
     */
    private Preview videoSynchronizer;
    private final EventHandler playerHandler;
    private final RendererClock clock = new RendererClock();

    //Renderer 认为当前的pts
    private long rendererPositionUs;
    /**
     * True from start until pause or completion; seek uses it to pick the status after COMPLETED
     * and to decide whether to restart ticking.
     */
    private boolean playing = false;
    private final MediaPreviewEngine mediaController;

    /**
     * Wall-clock time in microseconds of the last throttled progress report, so tick sends
     * MSG_PROGRESS at most once per 200 ms.
     */
    private long lastUpdateTimeUs;
    private final long durationUs;
    //每次seek加1
    private int seekGeneration = 1;

    public AVSynchronizer(EventHandler playerHandler, long durationUs,MediaPreviewEngine mediaController) {
        this.playerHandler = playerHandler;
        this.mediaController = mediaController;
        this.durationUs = durationUs;
        // Starting the throttle at construction time means the first periodic progress report
        // comes at least 200 ms later.
        lastUpdateTimeUs = Clock.currentTimeMs() * 1000L;
    }

    private GMediaPreview.PlayStatus getPlayStatus() {
        return this.mediaController.getStatusListener().getPlayStatus();
    }

    private void dispatchStatus(GMediaPreview.PlayStatus status) {
        mediaController.getStatusListener().onEvent(status,0,"");
    }


    public void addSynchronizer(Preview synchronizer) {
        synchronizers.add(synchronizer);
        if (synchronizer instanceof VideoPreview) {
            videoSynchronizer = synchronizer;
        }
    }

    /**
     * Prepares previews in list order and stops at the first failure, dispatching FAILED and
     * calling onError, so later previews are not prepared. Each successful preview's output is
     * handed to clock.setMediaClock in turn.
     */
    public void prepare() {
        EditorLog.INSTANCE.info("AVSynchronizer call prepare begin");
        List<Preview> preSyn = synchronizers;
        for (Preview sync : preSyn) {
            if (!sync.prepare(seekGeneration)) {
                dispatchStatus(GMediaPreview.PlayStatus.FAILED);
                mediaController.getPrepareCallback().onError(ProcessorErrorCode.ERROR_OTHER,"",0,"");
                return;
            }
            clock.setMediaClock(sync.getOutput());
        }
        if (videoSynchronizer != null) {
            videoSynchronizer.refreshState(true, 0);
        }
        dispatchStatus(GMediaPreview.PlayStatus.READY_TO_PLAY);
        // The prepare callback gets the duration in seconds, e.g. 12,500,000 us becomes 12.5.
        mediaController.getPrepareCallback().onSuccess(((double)durationUs) / 1000000);//onPrepared
        EditorLog.INSTANCE.info("AVSynchronizer call prepare end");
    }

    public void start() {
        EditorLog.INSTANCE.info("AVSynchronizer call start begin");
        // Ignored when the current status cannot move to PLAYING.
        if (!getPlayStatus().canRoute(GMediaPreview.PlayStatus.PLAYING)) {
            return;
        }
        clock.start();
        List<Preview> preSyn = synchronizers;
        for (Preview sync : preSyn) {
            sync.pause();
        }
        playing = true;
        dispatchStatus(GMediaPreview.PlayStatus.PLAYING);
        playerHandler.sendMessage(MediaPreviewEngine.MSG_TICK, null);
        EditorLog.INSTANCE.info("AVSynchronizer call start end");
    }

    /**
     * 每10ms执行一次tick
     */
    public void tick() {
        // Drops any queued MSG_TICK so that only the one posted at the end of this tick stays
        // pending.
        playerHandler.removeMessages(MediaPreviewEngine.MSG_TICK);
        rendererPositionUs = clock.syncAndGetTime();
        // Uptime in ms, used only to schedule the next tick; the progress throttle below uses
        // wall-clock time instead.
        long now = Clock.uptimeMs();
        if (GMediaEditorConfig.INSTANCE.getFRAME_DEBUG()) {
            EditorLog.INSTANCE.debug(TAG + " mRendererPositionUs = " + rendererPositionUs);
        }
        boolean needUpdateProgress = false;
        boolean isEnd = false;
        long nowUs = Clock.currentTimeMs() * 1000L;
        // With the last update at 1,000,000 us and now at 1,250,000 us the gap of 250,000 exceeds
        // 200,000, so progress is sent and the mark moves to now.
        if (nowUs - lastUpdateTimeUs > 200 * 1000) {
            lastUpdateTimeUs = nowUs;
            needUpdateProgress = true;
        }
        List<Preview> preSyn = synchronizers;
        for (Preview preview : preSyn) {
            // Only playing previews are refreshed; an audio preview in any other state ends
            // playback.
            if (preview.getState() == Preview.STATE_PLAYING) {
                preview.refreshState(false, rendererPositionUs);
            } else {
                if (preview instanceof AudioPreview) {
                    isEnd = true;
                }
            }
        }
        if (isEnd) {//结束时的播放进度时长
            playing = false;
            dispatchStatus(GMediaPreview.PlayStatus.COMPLETED);
            // At completion the full duration is reported as the final progress, and MSG_TICK is
            // not posted again.
            playerHandler.sendMessage(MediaEditorEngine.MSG_PROGRESS, durationUs);
            return;
        }
        //更新进度
        if (needUpdateProgress) {
            playerHandler.sendMessage(MediaEditorEngine.MSG_PROGRESS, rendererPositionUs);
        }
        // The next tick is timed from the uptime read at the start of this tick, so the work done
        // here counts toward the 10 ms.
        playerHandler.sendMessageAtTimeIfAlive(MediaPreviewEngine.MSG_TICK, now + 10, null);
    }

    public void seek(long positionUs) {
        EditorLog.INSTANCE.info("AVSynchronizer call seek begin: " + positionUs);
        // Clamps into [0, durationUs]: -5 becomes 0 and anything past the duration becomes
        // durationUs.
        long position = positionUs > durationUs ? durationUs : Math.max(positionUs, 0);
        if (getPlayStatus() == GMediaPreview.PlayStatus.IDLE ||
                getPlayStatus() == GMediaPreview.PlayStatus.FAILED) {
            return;
        }
        // The generation is bumped before previews seek, so each preview receives the new value
        // with its target position.
        seekGeneration++;
        List<Preview> preSyn = synchronizers;
        for (Preview preview : preSyn) {
            preview.seek(seekGeneration, position);
        }
        playerHandler.sendMessage(MediaEditorEngine.MSG_PROGRESS, position);
        if (videoSynchronizer != null) {
            videoSynchronizer.refreshState(true, position);
        }
        // Leaving COMPLETED by seeking returns to PLAYING if playing is still set, otherwise to
        // READY_TO_PLAY.
        if (getPlayStatus() == GMediaPreview.PlayStatus.COMPLETED) {
            GMediaPreview.PlayStatus status = !playing ? GMediaPreview.PlayStatus.READY_TO_PLAY : GMediaPreview.PlayStatus.PLAYING;
            dispatchStatus(status);
        }
        mediaController.getSeekCallback().onResult(0,"");

        // Restarts the tick loop when playing; tick removes any queued duplicate first.
        if (playing) {
            playerHandler.sendMessage(MediaPreviewEngine.MSG_TICK, null);
        }
        EditorLog.INSTANCE.info("AVSynchronizer call seek end : " +positionUs);

    }

    /**
     * Ignored unless the current status may move to READY_TO_PLAY; removing MSG_TICK stops further
     * ticks.
     */
    public void pause() {
        EditorLog.INSTANCE.info("AVSynchronizer call pause begin");
        if (!getPlayStatus().canRoute(GMediaPreview.PlayStatus.READY_TO_PLAY)) {
            return;
        }
        playing = false;
        dispatchStatus(GMediaPreview.PlayStatus.READY_TO_PLAY);
        clock.stop();
        List<Preview> preSyn = synchronizers;
        for (Preview synchronizer : preSyn) {
            synchronizer.flush();
        }
        playerHandler.removeMessages(MediaPreviewEngine.MSG_TICK);
        EditorLog.INSTANCE.info("AVSynchronizer call pause end");
    }

    /**
     * Forwards the surface to every VideoPreview in the list; other previews are skipped.
     */
    public void setSurface(Surface surface) {
        List<Preview> preSyn = synchronizers;
        for (Preview preview : preSyn) {
            if (preview instanceof VideoPreview) {
                ((VideoPreview)preview).setSurface(surface);
            }
        }
    }

    /**
     * Calls release on each preview in list order; the list itself is left intact.
     */
    public void release() {
        EditorLog.INSTANCE.info("AVSynchronizer call shutdown");
        for (Preview synchronizer : synchronizers) {
            synchronizer.release();
        }
    }

}
