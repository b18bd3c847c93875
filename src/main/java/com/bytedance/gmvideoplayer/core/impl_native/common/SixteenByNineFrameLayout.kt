package com.bytedance.gmvideoplayer.core.impl_native.common

import android.content.Context
import android.view.View
import android.widget.FrameLayout

/**
 * Holds the player view and its overlay in a 16:9 box: as tall as it may be, as wide as 16:9 of
 * that, and narrowed (with the height following) when that is wider than it may be.
 */
class SixteenByNineFrameLayout(context: Context) : FrameLayout(context) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val maxWidth = View.MeasureSpec.getSize(widthMeasureSpec)
        val maxHeight = View.MeasureSpec.getSize(heightMeasureSpec)
        var height = maxHeight
        var width = height * 16 / 9
        if (View.MeasureSpec.getMode(widthMeasureSpec) != View.MeasureSpec.UNSPECIFIED && width > maxWidth) {
            width = maxWidth
            height = width * 9 / 16
        }
        super.onMeasure(
            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
        )
    }
}
