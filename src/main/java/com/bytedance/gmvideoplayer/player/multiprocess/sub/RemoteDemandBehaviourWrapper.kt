/*
 * Serves a Binder interface that lets another process drive a local VideoPlayer. Commands such as
 * play, seek and setData are passed as blocks to behaviourAction, which decides when and whether
 * they run on the player. Queries read behaviourHolder directly and return false or 0.0 when it
 * gives no player. setData wraps the remote data source in a local DataSource, and listener
 * registration keeps playerMap so that a remote listener can later be matched to its local
 * listener and removed.
 */
package com.bytedance.gmvideoplayer.player.multiprocess.sub

import com.bytedance.gmvideoplayer.player.base.api.DataSource
import com.bytedance.gmvideoplayer.player.base.api.PlayerStateListener
import com.bytedance.gmvideoplayer.player.base.api.VideoPlayer
import com.bytedance.gmvideoplayer.player.multiprocess.IDemandPlayerBehaviourWrapper
import com.bytedance.gmvideoplayer.player.multiprocess.IInterprocessDataSource
import com.bytedance.gmvideoplayer.player.multiprocess.IPlayerStateListenerWrapper
import com.bytedance.gmvideoplayer.player.multiprocess.utils.callOrDefault
import com.bytedance.gmvideoplayer.player.multiprocess.utils.callSafely

/**
 * behaviourAction receives a block that takes the player and is left to run it; behaviourHolder
 * returns the current player or null.
 */
class RemoteDemandBehaviourWrapper(
    private val behaviourAction: ((behaviour: VideoPlayer) -> Unit) -> Unit,
    private val behaviourHolder: () -> VideoPlayer?
) : IDemandPlayerBehaviourWrapper.Stub() {

    /**
     * Keyed by the remote wrapper; each value is the local listener that was registered on the
     * player for that wrapper.
     */
    private val playerMap = HashMap<IPlayerStateListenerWrapper, PlayerStateListener>()

    override fun setUrl(url: String?) {
        behaviourAction {
            it.setUrl(url)
        }
    }

    override fun setData(dataSource: IInterprocessDataSource?) {
        // A null source is ignored, so the player keeps whatever data it had.
        if (dataSource == null) return
        behaviourAction {
            it.setData(object : DataSource {
                override fun close() {
                    dataSource.callSafely {
                        it.close()
                    }
                }

                override fun read(position: Long, buffer: ByteArray, offset: Int, size: Int): Int {
                    // A non-positive size returns 0 without calling the remote source.
                    if (size <= 0) return 0
                    // The copy goes into the caller's buffer starting at offset. For example, with
                    // offset 16 and a returned size of 100, buffer[16..116) is filled and 100 is
                    // returned. A null result reads as 0 bytes.
                    return dataSource.callOrDefault(null) {
                        // readAt returns the bytes read for this position, together with their
                        // count in size.
                        it.readAt(position, offset, size)
                    }?.also { buf ->
                        buf.bytes?.copyInto(
                            destination = buffer,
                            destinationOffset = offset,
                            startIndex = 0,
                            endIndex = buf.size
                        )
                    }?.size ?: 0
                }

                // Calls go through callOrDefault with 0L as the default.
                override fun getSize(): Long = dataSource.callOrDefault(0L) {
                    it.size
                }
            })
        }
    }

    override fun play() {
        behaviourAction {
            it.play()
        }
    }

    override fun pause() {
        behaviourAction {
            it.pause()
        }
    }

    override fun stop() {
        behaviourAction {
            it.stop()
        }
    }

    override fun release() {
        behaviourAction {
            it.release()
        }
    }

    override fun setLoop(loop: Boolean) {
        behaviourAction {
            it.setLoop(loop)
        }
    }

    override fun seekTo(seconds: Double) {
        behaviourAction {
            it.seekTo(seconds)
        }
    }

    override fun setSpeed(speed: Double) {
        behaviourAction {
            it.setSpeed(speed)
        }
    }

    /**
     * These reads bypass behaviourAction and run on the calling Binder thread.
     */
    override fun isPlaying(): Boolean = behaviourHolder()?.isPlaying() ?: false

    override fun getDuration(): Double = behaviourHolder()?.duration ?: 0.0

    override fun getTime(): Double = behaviourHolder()?.time ?: 0.0

    override fun addPlayerStateListener(listenerWrapper: IPlayerStateListenerWrapper?) {
        if (listenerWrapper != null && !playerMap.containsKey(listenerWrapper)) {
            behaviourAction {
                // Matching on the binder also catches a different proxy object for the same remote
                // listener, which the containsKey check above may not equal.
                if (playerMap.keys.any { k -> k.asBinder() == listenerWrapper.asBinder() }) return@behaviourAction
                object : PlayerStateListener {
                    override fun onPlayerStateChanged(state: Int, subState: Int, msg: String?) {
                        listenerWrapper.callSafely {
                            it.onPlayerStateChanged(state, subState, msg)
                        }
                    }
                }.let { listener ->
                    playerMap[listenerWrapper] = listener
                    // The pair is stored before registration, so removePlayerStateListener can
                    // find this local listener by the wrapper's binder.
                    it.addPlayerStateListener(listener)
                }
            }
        }
    }

    override fun removePlayerStateListener(listenerWrapper: IPlayerStateListenerWrapper?) {
        val binder = listenerWrapper?.asBinder()
        if (binder != null) {
            behaviourAction {
                // If no wrapper matches, the key is null and remove returns null, so the action
                // returns without touching the player.
                val key = playerMap.keys.firstOrNull { k -> k.asBinder() == binder }
                it.removePlayerStateListener(
                    playerMap.remove(key) ?: return@behaviourAction
                )
            }
        }
    }
}
