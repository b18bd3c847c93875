/*
 * Sends floating-player analytics through SdkMonitorReporter, with one event name per action.
 * Every call passes the event name plus three JSONObject slots. The form type, when given, goes in
 * the first slot, the dismiss duration in the second and the slider data in the third; null fills
 * the unused slots. Form types come from FORM_WINDOW and FORM_FULLSCREEN, which the two player
 * views pass from their show and dismiss hooks.
 */
package com.bytedance.gmvideoplayer.core.impl_native.floating

import com.bytedance.gmvideoplayer.core.common.monitor.SdkMonitorReporter
import org.json.JSONObject

internal object FloatingEvents {
    const val FORM_WINDOW = "window"
    const val FORM_FULLSCREEN = "fullscreen"

    private const val EVENT_PAGE_SHOW = "floating_page_show"
    private const val EVENT_PAGE_DISMISS = "floating_page_dismiss"
    private const val EVENT_WINDOW_CLICK = "floating_window_click"
    private const val EVENT_FULLSCREEN_CLICK = "floating_fullscreen_click"
    private const val EVENT_CLOSE_CLICK = "floating_close_click"
    private const val EVENT_PLAY_CLICK = "floating_play_click"
    private const val EVENT_PAUSE_CLICK = "floating_pause_click"
    private const val EVENT_PROGRESS_BAR_SLIDE = "floating_progress_bar_slide"

    /**
     * duration is used both for the page-dismiss slot and inside the slider data.
     */
    private const val KEY_DURATION = "duration"
    private const val KEY_FORM_TYPE = "form_type"

    private const val KEY_START_TIME = "start_time"
    private const val KEY_START_PROGRESS = "start_progress"
    private const val KEY_END_TIME = "end_time"
    private const val KEY_END_PROGRESS = "end_progress"

    fun reportPageShow(formType: String) {
        val formParams = JSONObject().put(KEY_FORM_TYPE, formType)
        SdkMonitorReporter.instance.reportEvent(EVENT_PAGE_SHOW, formParams, null, null)
    }

    /**
     * duration is the on-screen time in milliseconds that BaseFloatingView measures between show
     * and dismiss.
     */
    fun reportPageDismiss(formType: String, duration: Long) {
        val formParams = JSONObject().put(KEY_FORM_TYPE, formType)
        val durationParams = JSONObject().put(KEY_DURATION, duration)
        SdkMonitorReporter.instance.reportEvent(EVENT_PAGE_DISMISS, formParams, durationParams, null)
    }

    /**
     * Window and fullscreen clicks carry no form type, unlike the close, play and pause clicks.
     */
    fun reportWindowClick() {
        SdkMonitorReporter.instance.reportEvent(EVENT_WINDOW_CLICK, null, null, null)
    }

    fun reportFullscreenClick() {
        SdkMonitorReporter.instance.reportEvent(EVENT_FULLSCREEN_CLICK, null, null, null)
    }

    fun reportCloseClick(formType: String) {
        val formParams = JSONObject().put(KEY_FORM_TYPE, formType)
        SdkMonitorReporter.instance.reportEvent(EVENT_CLOSE_CLICK, formParams, null, null)
    }

    fun reportPlayClick(formType: String) {
        val formParams = JSONObject().put(KEY_FORM_TYPE, formType)
        SdkMonitorReporter.instance.reportEvent(EVENT_PLAY_CLICK, formParams, null, null)
    }

    fun reportPauseClick(formType: String) {
        val formParams = JSONObject().put(KEY_FORM_TYPE, formType)
        SdkMonitorReporter.instance.reportEvent(EVENT_PAUSE_CLICK, formParams, null, null)
    }

    /**
     * All five values share the third slot. JSONObject.put rejects NaN and infinite doubles, so
     * such a time or duration throws JSONException before anything is sent.
     */
    fun reportProgressBarSlide(startTime: Double, startProgress: Int, endTime: Double, endProgress: Int, duration: Double) {
        val progressParams = JSONObject()
            .put(KEY_START_TIME, startTime)
            .put(KEY_END_TIME, endTime)
            .put(KEY_START_PROGRESS, startProgress)
            .put(KEY_END_PROGRESS, endProgress)
            .put(KEY_DURATION, duration)
        SdkMonitorReporter.instance.reportEvent(EVENT_PROGRESS_BAR_SLIDE, null, null, progressParams)
    }
}
