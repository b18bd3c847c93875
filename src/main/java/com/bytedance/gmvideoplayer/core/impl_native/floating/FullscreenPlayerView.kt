/*
 * Fills the whole screen with the player and reports its show and dismiss as the fullscreen form.
 */
package com.bytedance.gmvideoplayer.core.impl_native.floating

import android.app.Activity
import android.os.Build
import android.view.ViewGroup
import android.view.WindowManager
import com.bytedance.gmvideoplayer.core.impl_native.core.BaseNativePlayer

internal class FullscreenPlayerView(activity: Activity, player: BaseNativePlayer) :
    BaseFloatingPlayerView(activity, player, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) {

    init {
        // fullscreen view支持cutout区域
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // From Android P, short-edges mode lets the window draw into the display cutout area.
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
    }

    override fun onPageShow() {
        FloatingEvents.reportPageShow(FloatingEvents.FORM_FULLSCREEN)
    }

    override fun onPageDismiss(duration: Long) {
        FloatingEvents.reportPageDismiss(FloatingEvents.FORM_FULLSCREEN, duration)
    }
}
