package com.bytedance.game.showmaker.api.core.model;

/** Who issued the token the requests carry. */
public enum MakerAuthType {
    AUTH_TYPE_GSDK
}
