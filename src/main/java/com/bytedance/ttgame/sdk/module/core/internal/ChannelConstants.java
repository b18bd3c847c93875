package com.bytedance.ttgame.sdk.module.core.internal;

/** Hosts the SDK's modules talk to. */
public final class ChannelConstants {
    /** The setting that names the game backend's address (ends with '/'). */
    public static final String SERVER_URL_PROPERTY = "dragonlite.server.url";

    /**
     * The GSDK backend, as the setting gives it when this class is first used; tests start the
     * local server stand-in before that.
     */
    public static final String GSDK_SERVER_URL = System.getProperty(SERVER_URL_PROPERTY, "");

    private ChannelConstants() {
    }
}
