/*
 * Keeps a process-wide registry of pending cloud tasks keyed by alias id, together with a global
 * pause flag. Each alias id lives in a set plus two maps holding its progress listener and its
 * result callback. Every method synchronizes on the same object lock, so registration, removal and
 * snapshot reads never interleave. Readers get copies of the maps and set, not the live
 * collections.
 */
package com.bytedance.ttgame.module.screenrecord.process.cloud

import com.bytedance.ttgame.module.screenrecord.api.cloudrecord.CloudVideoResultCallback
import com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudProgressable

import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicBoolean

object PendingManager {
    /**
     * A single flag covering every pending task; it is only toggled by pause() and resume() and
     * only read through isPaused().
     */
    private val isPauseAllTask: AtomicBoolean = AtomicBoolean(false)

    /**
     * The set holds the registration order-independent membership of alias ids; getAliasIdList()
     * is the only way to read it.
     */
    private var pendingAliasIdSet: CopyOnWriteArraySet<String> = CopyOnWriteArraySet()
    /**
     * Declared with non-null values, but the add methods cast it to a nullable-value map, so an
     * entry may hold null for an id that was registered without a listener.
     */
    var pendingAliasIdProgressMap: HashMap<String, ICloudProgressable> =
        HashMap()
    var pendingAliasIdResultMap: HashMap<String, CloudVideoResultCallback> =
        HashMap()

    @Synchronized
    fun isPaused(): Boolean {
        return isPauseAllTask.get()
    }

    @Synchronized
    fun pause() {
        isPauseAllTask.set(true)
    }

    @Synchronized
    fun resume() {
        isPauseAllTask.set(false)
    }

    /**
     * Unconditionally overwrites any listener and callback already stored for the same alias id,
     * including replacing them with null.
     */
    @Synchronized
    fun addPending(aliasId: String,progressable: ICloudProgressable?, callback: CloudVideoResultCallback?){
        pendingAliasIdSet.add(aliasId)
        (pendingAliasIdProgressMap as MutableMap<String, ICloudProgressable?>)[aliasId] = progressable
        (pendingAliasIdResultMap as MutableMap<String, CloudVideoResultCallback?>)[aliasId] = callback
    }

    /**
     * Only fills a slot that is absent or currently null, so a listener registered earlier for the
     * same alias id is kept and a later call cannot replace it; the id is still added to the set
     * each time, which has no effect on duplicates.
     */
    @Synchronized
    fun addPendingWhenNonNull(aliasId: String,progressable: ICloudProgressable?, callback: CloudVideoResultCallback?){
        pendingAliasIdSet.add(aliasId)
        if(pendingAliasIdProgressMap[aliasId] == null) {
            (pendingAliasIdProgressMap as MutableMap<String, ICloudProgressable?>)[aliasId] = progressable
        }
        if(pendingAliasIdResultMap[aliasId] == null){
            (pendingAliasIdResultMap as MutableMap<String, CloudVideoResultCallback?>)[aliasId] = callback
        }
    }

    /**
     * Clears the id from all three collections together so they stay consistent; removing an
     * unknown id does nothing.
     */
    @Synchronized
    fun removePending(aliasId: String) {
        pendingAliasIdSet.remove(aliasId)
        pendingAliasIdProgressMap.remove(aliasId)
        pendingAliasIdResultMap.remove(aliasId)
    }

    /**
     * Returns a fresh copy so callers can iterate or modify it without holding the lock or
     * touching the registry.
     */
    @Synchronized
    fun getPendingProgressMap(): HashMap<String, ICloudProgressable> {
        return HashMap(pendingAliasIdProgressMap)
    }

    @Synchronized
    fun getPendingResultMap(): HashMap<String, CloudVideoResultCallback> {
        return HashMap(pendingAliasIdResultMap)
    }

    @Synchronized
    fun getAliasIdList(): List<String> {
        return pendingAliasIdSet.toList()
    }

}
