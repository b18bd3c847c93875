package com.bytedance.game.showmaker.api.core.model;

/** Set by the host to hear when the auth token is no longer accepted. */
public interface MakerTokenInvalidCallback {
}
