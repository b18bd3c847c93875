package com.bytedance.game.showmaker.lib.common

/**
 * Listener for settings update
 */
interface SettingsUpdateListener {
    /**
     * Called when settings data has changed
     *
     * @param isUpdateFromCloud indicate whether it's updated from cloud
     */
    fun onSettingsChanged(isUpdateFromCloud: Boolean)
}
