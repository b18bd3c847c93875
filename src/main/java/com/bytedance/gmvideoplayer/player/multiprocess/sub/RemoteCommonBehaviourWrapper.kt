/*
 * RemoteCommonBehaviourWrapper is a binder stub that turns remote player commands into functions
 * of Player and hands each one to behaviourAction, which decides when and on which player it runs.
 * isPlaying instead reads the current player from behaviourHolder and answers false when there is
 * none. Remote listener wrappers are mapped to local forwarders in playerMap, guarded by
 * synchronizing on the map. This lets a later remove call find and unregister the same local
 * listener that an earlier add registered.
 */
package com.bytedance.gmvideoplayer.player.multiprocess.sub

import com.bytedance.gmvideoplayer.player.base.api.Player
import com.bytedance.gmvideoplayer.player.base.api.PlayerStateListener
import com.bytedance.gmvideoplayer.player.multiprocess.ICommonPlayerBehaviourWrapper
import com.bytedance.gmvideoplayer.player.multiprocess.IPlayerStateListenerWrapper
import com.bytedance.gmvideoplayer.player.multiprocess.utils.callSafely

class RemoteCommonBehaviourWrapper(
    private val behaviourAction: ((Player) -> Unit) -> Unit,
    private val behaviourHolder: () -> Player?
) : ICommonPlayerBehaviourWrapper.Stub() {

    /**
     * Keys are remote listener wrappers and values are the ListenerForwarder registered on the
     * player for them.
     */
    private val playerMap = HashMap<IPlayerStateListenerWrapper, PlayerStateListener>()

    /**
     * Entries are matched by their underlying binder, not by wrapper object, because separate
     * calls can deliver different proxy objects for the same remote listener. The lookup is a
     * linear scan. It is also called while playerMap is already locked, which works because the
     * monitor is reentrant.
     */
    private fun findKey(listenerWrapper: IPlayerStateListenerWrapper): IPlayerStateListenerWrapper? =
        synchronized(playerMap) {
            playerMap.keys.firstOrNull { it.asBinder() == listenerWrapper.asBinder() }
        }

    override fun setUrl(url: String?) {
        behaviourAction.invoke(SetUrlAction(url)::applySetUrl)
    }

    override fun play() {
        behaviourAction.invoke(PlayAction::applyPlay)
    }

    override fun pause() {
        behaviourAction.invoke(PauseAction::applyPause)
    }

    override fun stop() {
        behaviourAction.invoke(StopAction::applyStop)
    }

    override fun isPlaying() = behaviourHolder.invoke()?.isPlaying() ?: false

    override fun release() {
        behaviourAction.invoke(ReleaseAction::applyRelease)
    }

    /**
     * This check only avoids queuing an obvious duplicate. Because behaviourAction may run the add
     * later, addListenerTo checks again under the lock.
     */
    override fun addPlayerStateListener(listenerWrapper: IPlayerStateListenerWrapper?) {
        if (listenerWrapper != null && findKey(listenerWrapper) == null) {
            behaviourAction.invoke(AddListenerAction(listenerWrapper)::addListenerTo)
        }
    }

    override fun removePlayerStateListener(listenerWrapper: IPlayerStateListenerWrapper?) {
        if (listenerWrapper != null) {
            // The map entry is removed under the lock and the local listener is unregistered
            // outside it. When no matching entry exists, the inner let yields null and the player
            // is not touched.
            behaviourAction.invoke {
                synchronized(playerMap) {
                    findKey(listenerWrapper)?.let { key -> playerMap.remove(key) }
                }?.let { listener ->
                    it.removePlayerStateListener(listener)
                }
            }
        }
    }

    /**
     * Action classes capture the call's arguments, so a bound method reference of type (Player) ->
     * Unit can be passed to behaviourAction.
     */
    private class SetUrlAction(private val url: String?) {

        fun applySetUrl(it: Player) {
            it.setUrl(url)
        }
    }

    private object PlayAction {

        fun applyPlay(it: Player) {
            it.play()
        }
    }

    private object PauseAction {

        fun applyPause(it: Player) {
            it.pause()
        }
    }

    private object StopAction {

        fun applyStop(it: Player) {
            it.stop()
        }
    }

    private object ReleaseAction {

        fun applyRelease(it: Player) {
            it.release()
        }
    }

    private inner class AddListenerAction(
        private val listenerWrapper: IPlayerStateListenerWrapper
    ) {

        fun addListenerTo(behaviour: Player) {
            // The forwarder is built before taking the lock and is simply dropped if another add
            // for the same binder won.
            val forwarder = ListenerForwarder()
            synchronized(playerMap) {
                if (findKey(listenerWrapper) != null) return
                playerMap[listenerWrapper] = forwarder
            }
            // Registration on the player happens outside the lock, after the map already holds the
            // entry.
            behaviour.addPlayerStateListener(forwarder)
        }

        // Forwards local player state changes to the remote listener.
        private inner class ListenerForwarder : PlayerStateListener {

            /**
             * Each state change captures its three values in a new action object and passes that
             * object's method, with the remote listener, to callSafely.
             */
            override fun onPlayerStateChanged(state: Int, subState: Int, msg: String?) {
                callSafely(
                    listenerWrapper,
                    PlayerStateChangedAction(state, subState, msg)::notifyStateChanged
                )
            }

            private inner class PlayerStateChangedAction(
                private val state: Int,
                private val subState: Int,
                private val msg: String?
            ) {

                fun notifyStateChanged(it: IPlayerStateListenerWrapper) {
                    it.onPlayerStateChanged(state, subState, msg)
                }
            }
        }
    }
}
