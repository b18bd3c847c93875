/*
 * Keeps highlight state: a task map and running flag shared with TaskQueueManager, progress and
 * client video maps, and pending query ids persisted as one string under "pending-query-ids" in
 * the "screenrecord" preferences. Add and remove read that map, change it and write it back whole.
 * Tasks are built by cut mode and queued through TaskQueueManager, and removeHighlightTaskInMap
 * drops a task and deletes its leftover files.
 */
package com.bytedance.ttgame.module.screenrecord

import android.content.Context

import com.bytedance.ttgame.module.screenrecord.api.Config
import com.bytedance.ttgame.module.screenrecord.api.CutMode
import com.bytedance.ttgame.module.screenrecord.api.ProcessConfig
import com.bytedance.ttgame.module.screenrecord.api.VideoInfo
import com.bytedance.ttgame.module.screenrecord.process.PostRecordProcessor
import com.bytedance.ttgame.module.screenrecord.task.ActivityProcessTask
import com.bytedance.ttgame.module.screenrecord.task.HighlightProcessTask
import com.bytedance.ttgame.module.screenrecord.task.IHighlightProcessTask
import com.bytedance.ttgame.module.screenrecord.task.PictureProcessTask

import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

object HighlightManager {

    /**
     * Same map instance as TaskQueueManager's, so removals here change that map too.
     */
    val mProcessTaskMap: ConcurrentHashMap<String, IProcessTask> = TaskQueueManager.mProcessTaskMap
    /**
     * Holds TaskQueueManager's flag object; reassigning this var would stop the two from sharing
     * it.
     */
    var mHasRunningTask: AtomicBoolean = TaskQueueManager.mHasRunningTask
    var videoProgressMap = ConcurrentHashMap<String, ProgressResult>()
    var clientVideoInfoMap = ConcurrentHashMap<String, VideoItem>()

    /**
     * An empty stored string gives an empty map; otherwise StringUtils.stringToMap parses it into
     * a new HashMap.
     */
    fun fetchPendingHighlightQueryIdMap(app: Context): Map<String, String> {
        val sp = app.getSharedPreferences("screenrecord", Context.MODE_PRIVATE)
        val value = sp.getString("pending-query-ids", "")!!
        return if(value.isEmpty()) {
            emptyMap()
        } else {
            StringUtils.stringToMap(value, HashMap())
        }
    }

    /**
     * Reverse lookup: returns the first key whose value equals taskId, or null when nothing is
     * stored or nothing matches; with several matches the pick follows HashMap order.
     */
    fun fetchPendingHighlightQueryId(app: Context, taskId: String): String? {
        val sp = app.getSharedPreferences("screenrecord", Context.MODE_PRIVATE)
        val value = sp.getString("pending-query-ids", "")!!
        return if(value.isEmpty()) {
            null
        } else {
            val map = StringUtils.stringToMap(value, HashMap())
            val iterator = map.keys.iterator()
            var ret:String? = null
            while (iterator.hasNext()) {
                val key = iterator.next()
                val v = map[key]
                if(v == taskId) {
                    ret = key
                    break
                }
            }
            ret
        }
    }

    /**
     * Entries in idMap replace stored ones with the same key; apply() writes in the background.
     */
    fun addPendingHighlightQueryIdMap(app: Context, idMap: Map<String, String>) {
        if(idMap.isEmpty()) {
            return
        }
        val oldMap = fetchPendingHighlightQueryIdMap(app).toMutableMap()
        oldMap.putAll(idMap)
        val sp = app.getSharedPreferences("screenrecord", Context.MODE_PRIVATE)
        sp.edit().putString("pending-query-ids", StringUtils.mapToString(oldMap)).apply()
    }

    /**
     * Ids that are not stored are ignored, but the map is still written back.
     */
    fun removePendingHighlightQueryIdMap(app: Context, ids: List<String>) {
        if(ids.isEmpty()) {
            return
        }
        val oldMap = fetchPendingHighlightQueryIdMap(app).toMutableMap()
        ids.forEach {
            oldMap.remove(it)
        }
        val sp = app.getSharedPreferences("screenrecord", Context.MODE_PRIVATE)
        sp.edit().putString("pending-query-ids", StringUtils.mapToString(oldMap)).apply()
    }

    fun removeHighlightTaskInMap(roundId: String, holder: PostRecordProcessor.DataHolder?) {
        // 移除任务
        mProcessTaskMap.remove(roundId)
        // 删除残留文件
        try {
            // The mux file is kept when it is the original recording itself; a null holder makes
            // both sides null, so nothing is deleted.
            if (holder?.orgMp4Path != holder?.muxFile?.absolutePath) {
                holder?.muxFile?.delete()
            }
            holder?.cutInfoList?.forEach {
                File(it.outPath).delete()
            }
            holder?.remoteCutInfoList?.forEach {
                File(it.outPath).delete()
            }
            holder?.concatPath?.let { File(it).delete() }
        } catch (e: Exception) {
            // An exception here skips the remaining deletions; a missing file only makes delete()
            // return false.
            e.printStackTrace()
        }
    }

    fun putHighlightTaskInQueue(r: Runnable) {
        TaskQueueManager.putHighlightTaskInQueue(r)
    }

    fun executeNextHighlightTask() {
        TaskQueueManager.executeNextHighlightTask()
    }

    fun hasNextHighlightTask(): Boolean {
        return TaskQueueManager.hasNextHighlightTask()
    }

    fun createProcessTask(config: Config, roundId: String, processConfig: ProcessConfig):IHighlightProcessTask {
        // PICTURE and ACTIVITY get their own task classes; any other cut mode falls to
        // HighlightProcessTask.
        val task = when (config.cutMode) {
            CutMode.PICTURE -> {
                PictureProcessTask(config, roundId, processConfig)
            }
            CutMode.ACTIVITY -> {
                ActivityProcessTask(config, roundId, processConfig)
            }
            else -> {
                HighlightProcessTask(config, roundId, processConfig)
            }
        }
        // Set on every task after construction, whichever class was chosen.
        task.mCutMode = config.cutMode
        return task
    }

    fun obtainBaseProcessTask(s: String) : IHighlightProcessTask? {
        // Null when TaskQueueManager has no task for s or the task is not an
        // IHighlightProcessTask.
        return TaskQueueManager.obtainBaseProcessTask(s) as? IHighlightProcessTask?
    }

    /**
     * Value type of clientVideoInfoMap; isShow is a var, so the flag can change without replacing
     * the entry.
     */
    data class VideoItem(
        val info: VideoInfo,
        var isShow: Boolean
    )

}
