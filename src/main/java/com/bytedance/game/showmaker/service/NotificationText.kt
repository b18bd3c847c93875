package com.bytedance.game.showmaker.service

/** Texts of the ShowMaker notification channel. */
object NotificationText {
    @JvmStatic
    fun notificationName(): String = "Screen recording"

    @JvmStatic
    fun notificationDescription(): String = "Shown while the game screen is being recorded"
}
