package com.bytedance.ttgame.sdk.module.core.internal

/** Hosts the SDK's modules talk to. */
object ChannelConstants {
    /** The setting that names the game backend's address (ends with '/'). */
    const val SERVER_URL_PROPERTY = "dragonlite.server.url"

    /** The GSDK backend, as the setting gives it at the time of use ("" when unset). */
    val GSDK_SERVER_URL: String
        get() = System.getProperty(SERVER_URL_PROPERTY, "")
}
