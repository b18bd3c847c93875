/*
 * Defines a task that can be paused, resumed and deleted, and that also implements
 * IProcessMonitor. Each implementation exposes mutable ids, counters and two status enums.
 * mTaskStatus tracks the overall lifecycle, and mTaskHighlightStatus names the current stage of
 * highlight processing. ProcessInfo holds an optional source path, a timestamp range and a
 * context.
 */
package com.bytedance.ttgame.module.screenrecord

import android.content.Context

interface IProcessTask : IProcessMonitor {

    var mReplayTraceId : String

    var mProcessTracker: ProcessTracker

    var mGpmBeginEventStatus : Int

    var mProcessType: Int

    var mTaskId: String

    var mPauseTimes: Int

    var mRetryTimes: Int

    var mTaskStatus: TaskStatus

    var mTaskHighlightStatus: TaskHighlightProcessStatus

    var mProcessInfo : ProcessInfo?

    fun pauseProcess(): Boolean

    fun resumeProcess(): Boolean

    fun deleteProcess()

    enum class TaskStatus {
        IDLE,
        CLICK_PROCESS,
        PROCESS,
        CLICK_PAUSE,
        PAUSE,
        CLICK_DELETE,
        DELETE,
        ERROR,
        SUCCESS;

        // Only PROCESS and CLICK_PROCESS count as running; CLICK_PAUSE, PAUSE and every other
        // state do not.
        fun isRunning(): Boolean {
            return this == PROCESS || this == CLICK_PROCESS;
        }
    }

    /**
     * Every field has a default, so ProcessInfo() is valid, with null path and context and zero
     * timestamps.
     */
    data class ProcessInfo (
        var orgMp4Path : String? = null,
        var firstTsUs : Long = 0L,
        var lastTsUs : Long = 0L,
        var mAppContext : Context? = null
    )

    enum class TaskHighlightProcessStatus {
        IDLE,
        CUT_LIST,
        MUX_LIST,
        MUX,
        HAS_PICTURE,
        REQUEST_KEY_MOMENT,
        HL_CUT_LIST,
        HL_MUX_LIST,
        CUT_REMOTE,
        CUT,
        CONCAT,
        DOWNLOAD_LOCAL_EDITOR_RES,
        LOCAL_EDITOR,
        UPLOAD_VIDEOS,
        UPLOAD_PICTURES,
        SYNC_LOCAL_VIDEO,
        UPLOAD_FRAGMENTS,
        UPLOAD_ACTIVITY_INFO,
        NOTIFY_SERVER_PROCESS_VIDEOS,
        LOOP_QUERY,
        DOWNLOAD_VIDEO,
        SUCCESS,
    }
}
