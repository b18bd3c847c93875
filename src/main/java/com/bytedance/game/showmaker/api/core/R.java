package com.bytedance.game.showmaker.api.core;

public final class R {

    private R() {}
}
