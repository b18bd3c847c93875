package com.bytedance.game.showmaker.api.core.model;

/** Where a MakerTask does its work. */
public enum MakerMode {
    LOCAL,
    CLOUD
}
