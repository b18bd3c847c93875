package com.bytedance.game.showmaker.api.record;

public final class R {

    private R() {}
}
