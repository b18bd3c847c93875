package com.bytedance.gmvideoplayer.core.impl_native.floating

import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import kotlin.math.abs

/**
 * Turns a touch sequence into drags: once the finger has moved beyond the touch slop, each move
 * is handed to [onDragMove] with the total and per-event offsets, and the sequence is taken.
 * A touch that does not move that far is left to the view (a tap stays a click).
 */
abstract class FloatingTouchHandler {
    private var downX = 0f
    private var downY = 0f
    private var lastX = 0f
    private var lastY = 0f
    private var dragging = false

    fun onTouch(view: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.rawX
                downY = event.rawY
                lastX = downX
                lastY = downY
                dragging = false
            }

            MotionEvent.ACTION_MOVE -> {
                val slop = ViewConfiguration.get(view.context).scaledTouchSlop
                if (!dragging && (abs(event.rawX - downX) > slop || abs(event.rawY - downY) > slop)) {
                    dragging = true
                }
                if (dragging) {
                    onDragMove(
                        (event.rawX - downX).toInt(), (event.rawY - downY).toInt(),
                        (event.rawX - lastX).toInt(), (event.rawY - lastY).toInt()
                    )
                    lastX = event.rawX
                    lastY = event.rawY
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val wasDragging = dragging
                dragging = false
                return wasDragging
            }
        }
        return dragging
    }

    abstract fun onDragMove(totalX: Int, totalY: Int, dx: Int, dy: Int)
}
